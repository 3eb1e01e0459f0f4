package com.lorvitec.procunit;

import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Request;

import java.util.Locale;

/**
 * Keeps the locale of the request the current thread handles, so messages can be produced in
 * the language of the client.
 */
public class IELocaleFinder {

    private static final ThreadLocal<Locale> LOCALE = new ThreadLocal<Locale>();

    /** Returns the locale of the current request, or the default locale of the VM. */
    public static Locale getLocale() {
        Locale locale = LOCALE.get();
        return ( locale != null ) ? locale : Locale.getDefault();
    }

    /**
     * Takes the locale of the request from the first language of the Accept-Language value
     * of its SERVER context; without one the thread uses the default locale.
     */
    public static void setLocale( Request request ) {
        Locale locale = null;
        Group server = request.getContextGroup( "SERVER" );
        Object accept = ( server != null ) ? server.getAttributeValue( 0, "Accept-Language" ) : null;
        if ( accept != null ) {
            String tag = accept.toString().split( "[,;]" )[0].trim();
            if ( tag.length() > 0 && !tag.equals( "*" ) )
                locale = Locale.forLanguageTag( tag );
        }
        if ( locale != null )
            LOCALE.set( locale );
        else
            LOCALE.remove();
    }
}
