package com.lorvitec.util;

import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * A distinguished name of a directory entry. Its name components are numbered from the right:
 * component 0 is the one nearest the root, and appending a component names a child entry.
 */
public class LdapDn {

    private final LdapName name;

    /**
     * @throws IEException (an IEMalformedLdapDnException) if the text is no distinguished name
     */
    public LdapDn( String dn ) throws IEException {
        try {
            name = new LdapName( ( dn != null ) ? dn : "" );
        }
        catch ( InvalidNameException | IllegalArgumentException e ) {
            throw new com.lorvitec.exception.fatal.IEMalformedLdapDnException( dn );
        }
    }

    /** The number of name components. */
    public int size() {
        return name.size();
    }

    /** The name component at the index, counted from the right (the root). */
    public LdapDnNameComponent getNameComponentAt( int index ) {
        return new LdapDnNameComponent( name.getRdn( index ) );
    }

    /** Appends the component on the left, so the name becomes that of a child entry. */
    public void appendNameComponent( LdapDnNameComponent component ) {
        name.add( component.getRdn() );
    }

    /** Removes the name component at the index, counted from the right. */
    public void removeNameComponent( int index ) {
        try {
            name.remove( index );
        }
        catch ( InvalidNameException e ) {
            throw new IllegalArgumentException( e );
        }
    }

    /** The name in its normalized form: components joined by "," without spaces. */
    public String toString() {
        List<Rdn> rdns = name.getRdns();
        StringBuffer sb = new StringBuffer();
        for ( int i = rdns.size() - 1; i >= 0; i-- ) {
            if ( sb.length() > 0 )
                sb.append( ',' );
            sb.append( rdns.get( i ).toString() );
        }
        return sb.toString();
    }
}
