/*
 * Keeps a local copy of one directory entry's attributes and writes changes back to it. The
 * constructor copies the values, keyed by lower-cased name. The setters replace an attribute with
 * a single value and record its name as changed. update() sends those changes through the owning
 * DelegateDirectory's context and then clears the record. Changes stay local until update()
 * succeeds, and type lookups go back to the same directory.
 */
package com.lorvitec.administration.delegate;

import com.lorvitec.util.IEException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapName;

/**
 * A repository definition (<code>ptcRepositoryDefinition</code>): its type, the adapters that
 * support it and the task processors that serve it.
 */
public class Repository {

    private final DelegateDirectory directory;
    private final String dn;
    /** attribute values by lower-case attribute name */
    private final Map<String, List<String>> attributes = new LinkedHashMap<String, List<String>>();
    /** attributes changed since the entry was read */
    private final List<String> changed = new ArrayList<String>();

    /**
     * Each value is stored as a string; a NamingException thrown while enumerating or reading the
     * attributes propagates to the caller.
     */
    Repository( DelegateDirectory directory, String dn, Attributes attrs ) throws NamingException {
        this.directory = directory;
        this.dn = dn;
        NamingEnumeration<? extends Attribute> e = attrs.getAll();
        while ( e.hasMore() ) {
            Attribute a = e.next();
            List<String> values = new ArrayList<String>();
            for ( int i = 0; i < a.size(); i++ )
                values.add( String.valueOf( a.get( i ) ) );
            // Lower-casing lets getAttributeValues("PTCREPOSITORYTYPE") find ptcRepositoryType;
            // two IDs that differ only in case would share one key, the later replacing the
            // earlier.
            attributes.put( a.getID().toLowerCase( Locale.ENGLISH ), values );
        }
    }

    public String getDn() {
        return dn;
    }

    public String getRepositoryType() {
        String[] values = getAttributeValues( "ptcRepositoryType" );
        // When the attribute has several values, only the first one is used as the type.
        return values != null ? values[0] : null;
    }

    /**
     * The entry that defines this repository's type, or null when there is none.
     */
    public Object getRepositoryTypeEntry() {
        String type = getRepositoryType();
        return type != null ? directory.findRepositoryType( type ) : null;
    }

    /**
     * The values of the attribute, or null.
     */
    public String[] getAttributeValues( String name ) {
        List<String> values = attributes.get( name.toLowerCase( Locale.ENGLISH ) );
        // An empty list is returned as null, so getRepositoryType can take values[0] without a
        // length check.
        return values == null || values.isEmpty() ? null : values.toArray( new String[values.size()] );
    }

    public void setTaskProcessor( String dn ) {
        set( "ptcTaskProcessor", dn );
    }

    public void setSupportingAdapter( String dn ) {
        set( "ptcSupportingAdapter", dn );
    }

    private void set( String name, String value ) {
        List<String> values = new ArrayList<String>();
        values.add( value );
        attributes.put( name.toLowerCase( Locale.ENGLISH ), values );
        // Names are recorded in the spelling given here, which update uses as the attribute ID;
        // the check is case-sensitive.
        if ( !changed.contains( name ) )
            changed.add( name );
    }

    /**
     * Writes the changed attributes to the directory.
     */
    public void update() throws IEException {
        // When nothing was set since reading or the last update, the array is empty and is still
        // sent to the directory.
        ModificationItem[] mods = new ModificationItem[changed.size()];
        for ( int i = 0; i < mods.length; i++ ) {
            BasicAttribute attr = new BasicAttribute( changed.get( i ) );
            for ( String v : attributes.get( changed.get( i ).toLowerCase( Locale.ENGLISH ) ) )
                attr.add( v );
            mods[i] = new ModificationItem( DirContext.REPLACE_ATTRIBUTE, attr );
        }
        try {
            DirContext ctx = directory.getContext();
            try {
                // A dn that does not parse throws InvalidNameException, a NamingException, so it
                // is wrapped below like a server error.
                ctx.modifyAttributes( new LdapName( dn ), mods );
            }
            finally {
                ctx.close();
            }
        }
        catch ( NamingException e ) {
            throw new IEException( e );
        }
        // The list is cleared only after the write succeeds, so a failed update leaves the changes
        // pending for the next call.
        changed.clear();
    }
}
