package com.lorvitec.procunit;

import com.lorvitec.util.IEException;

/**
 * Renders an exception as an HTML page for a template client.
 */
public class ExceptionToHtml {

    /**
     * Returns an HTML page naming the service, the exception class and its localized message.
     */
    public static String render( IEException e, String serviceName ) {
        return "<html><head><title>" + escape( serviceName ) + " error</title></head><body>\n"
            + "<h2>" + escape( e.getClass().getName() ) + "</h2>\n"
            + "<p>" + escape( e.getLocalizedMessage( IELocaleFinder.getLocale(), true ) ) + "</p>\n"
            + "</body></html>";
    }


    private static String escape( String text ) {
        if ( text == null )
            return "";
        return text.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
    }
}
