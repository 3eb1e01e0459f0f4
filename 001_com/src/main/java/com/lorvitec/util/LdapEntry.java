package com.lorvitec.util;

import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;

import javax.naming.ldap.Rdn;

/**
 * Describes the directory entries that can be created for a name component alone.
 */
public class LdapEntry {

    /** Naming attribute types and the object class of the entry each names. */
    private static final String[][] ENTRY_CLASSES = {
        { "dc", "domain" },
        { "o", "organization" },
        { "ou", "organizationalUnit" },
        { "c", "country" },
        { "l", "locality" },
    };

    /**
     * Returns the element holding the attributes of an entry named by the name component: its
     * objectClass values and the naming attribute with its value. Returns null when the
     * component's attribute type names no such entry.
     * @throws IEException if the text is no name component
     */
    public static Element dn2element( String rdn ) throws IEException {
        Rdn component = new LdapDnNameComponent( rdn ).getRdn();
        String type = component.getType();
        for ( String[] entry : ENTRY_CLASSES ) {
            if ( entry[0].equalsIgnoreCase( type ) ) {
                Element element = new Element();
                Att objectClass = new Att( "objectClass", "top" );
                objectClass.addValue( entry[1] );
                element.addAtt( objectClass );
                element.addAtt( new Att( entry[0], component.getValue().toString() ) );
                return element;
            }
        }
        return null;
    }
}
