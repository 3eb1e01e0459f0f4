package com.lorvitec.util;

import javax.naming.InvalidNameException;
import javax.naming.ldap.Rdn;

/**
 * One name component (relative distinguished name) of a distinguished name, such as "ou=people".
 */
public class LdapDnNameComponent {

    private final Rdn rdn;

    /**
     * @throws IEException (an IEMalformedLdapDnException) if the text is no name component
     */
    public LdapDnNameComponent( String component ) throws IEException {
        try {
            rdn = new Rdn( component );
        }
        catch ( InvalidNameException | IllegalArgumentException e ) {
            throw new com.lorvitec.exception.fatal.IEMalformedLdapDnException( component );
        }
    }

    LdapDnNameComponent( Rdn rdn ) {
        this.rdn = rdn;
    }

    Rdn getRdn() {
        return rdn;
    }

    /** The component as "type=value", with the value escaped where LDAP requires it. */
    public String toString() {
        return rdn.toString();
    }
}
