/*
 * Wraps an error of a group webject as an IEException whose localized message starts with the
 * webject's name. Only the constructors given a webject record a name; the one taking just a
 * nested exception leaves the message unprefixed.
 */
package com.lorvitec.procunit.webject;

import com.lorvitec.object.factory.Webject;
import com.lorvitec.util.IEException;

/**
 * An error of a group webject. The message names the webject it came from.
 */
public class GroupWebjectException extends IEException {

    private String webjectName;

    public GroupWebjectException( Throwable nestedException ) {
        super( nestedException );
    }

    public GroupWebjectException( Webject webject, String resourceBundle, String messageKey, Object[] textInserts ) {
        super( resourceBundle, messageKey, textInserts );
        // A null webject leaves the name null, so getLocalizedMessage then returns the superclass
        // message unchanged.
        webjectName = ( webject != null ) ? webject.getName() : null;
    }

    public GroupWebjectException( Webject webject, Throwable nestedException, String resourceBundle, String messageKey, Object[] textInserts ) {
        super( nestedException, resourceBundle, messageKey, textInserts );
        webjectName = ( webject != null ) ? webject.getName() : null;
    }

    public String getLocalizedMessage( java.util.Locale locale, boolean includeCause ) {
        String msg = super.getLocalizedMessage( locale, includeCause );
        // For a webject named Join-Groups and message M the result is "Join-Groups: M".
        return ( webjectName != null ) ? webjectName + ": " + msg : msg;
    }
}
