package com.lorvitec.administration.property;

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
import javax.naming.ldap.Rdn;

/**
 * The directory entry of a service (<code>ptcApplicationService</code>) with its properties: each
 * <code>ptcProperty</code> value is a line <code>&lt;service&gt;.&lt;name&gt;=&lt;value&gt;</code>.
 * Property names given as <code>&lt;service&gt;.&lt;name&gt;</code> stand for any of the entry's
 * service names.
 */
public class PropertyEntry {

    /** The prefix that stands for the entry's own service name in a property name. */
    private static final String SERVICE_PREFIX = "<service>";

    private static final String PROPERTY = "ptcProperty";

    /**
     * How objects sent to a service are serialized, from its <code>objectSerializationType</code>
     * property.
     */
    public enum SerializationType {
        DEFAULT( null ),
        JAVA( "application/java-serialized-object" ),
        XML( "text/xml" );

        private final String contentType;

        SerializationType( String contentType ) {
            this.contentType = contentType;
        }

        public String getContentType() {
            return contentType;
        }
    }

    private final PropertyDirectory directory;
    private final String dn;
    /** attribute values by lower-case attribute name */
    private final Map<String, List<String>> attributes = new LinkedHashMap<String, List<String>>();

    PropertyEntry( PropertyDirectory directory, String dn, Attributes attrs ) throws NamingException {
        this.directory = directory;
        this.dn = dn;
        NamingEnumeration<? extends Attribute> e = attrs.getAll();
        while ( e.hasMore() ) {
            Attribute a = e.next();
            List<String> values = new ArrayList<String>();
            for ( int i = 0; i < a.size(); i++ )
                values.add( String.valueOf( a.get( i ) ) );
            attributes.put( a.getID().toLowerCase( Locale.ENGLISH ), values );
        }
    }

    public String getDn() {
        return dn;
    }

    /**
     * The service name that names the entry (its <code>ptcServiceName</code> component), else its
     * first <code>ptcServiceName</code>.
     */
    public String getServiceName() {
        try {
            LdapName name = new LdapName( dn );
            Rdn rdn = name.getRdn( name.size() - 1 );
            if ( rdn.getType().equalsIgnoreCase( "ptcServiceName" ) )
                return rdn.getValue().toString();
        }
        catch ( Exception e ) {
            // fall back to the attribute
        }
        return getAttributeValue( "ptcServiceName" );
    }

    public String getRuntimeServiceName() {
        return getAttributeValue( "ptcRuntimeServiceName" );
    }

    public String getServiceClassName() {
        return getAttributeValue( "ptcServiceClassName" );
    }

    /**
     * The <code>host:port</code> addresses the service listens on, or null.
     */
    public String[] getServiceAddresses() {
        return getAttributeValues( "ptcServiceAddress" );
    }

    /**
     * The DNs of the services that run in the same VM as this one, or null.
     */
    public String[] getCoresidentServices() {
        return getAttributeValues( "ptcCoresidentService" );
    }

    public SerializationType getSerializationType() {
        String type = getProperty( SERVICE_PREFIX + ".objectSerializationType" );
        if ( type != null ) {
            for ( SerializationType t : SerializationType.values() )
                if ( t.name().equalsIgnoreCase( type.trim() ) )
                    return t;
        }
        return SerializationType.DEFAULT;
    }

    /**
     * The value of the property, or null.
     */
    public String getProperty( String name ) {
        List<String> values = attributes.get( PROPERTY.toLowerCase( Locale.ENGLISH ) );
        if ( values == null )
            return null;
        for ( String key : keys( name ) ) {
            for ( String line : values ) {
                int eq = line.indexOf( '=' );
                if ( eq > 0 && line.substring( 0, eq ).trim().equals( key ) )
                    return line.substring( eq + 1 ).trim();
            }
        }
        return null;
    }

    /**
     * Sets the property (null removes it); {@link #update} writes it to the directory.
     */
    public void setProperty( String name, String value ) {
        String propertyAttr = PROPERTY.toLowerCase( Locale.ENGLISH );
        List<String> values = attributes.get( propertyAttr );
        if ( values == null ) {
            values = new ArrayList<String>();
            attributes.put( propertyAttr, values );
        }
        List<String> keys = keys( name );
        for ( int i = values.size() - 1; i >= 0; i-- ) {
            String line = values.get( i );
            int eq = line.indexOf( '=' );
            if ( eq > 0 && keys.contains( line.substring( 0, eq ).trim() ) )
                values.remove( i );
        }
        if ( value != null )
            values.add( keys.get( 0 ) + "=" + value );
    }

    /**
     * Writes the entry's properties to the directory.
     */
    public void update() throws Exception {
        List<String> values = attributes.get( PROPERTY.toLowerCase( Locale.ENGLISH ) );
        BasicAttribute attr = new BasicAttribute( PROPERTY );
        for ( int i = 0; values != null && i < values.size(); i++ )
            attr.add( values.get( i ) );
        DirContext ctx = directory.getContext();
        try {
            ctx.modifyAttributes( new LdapName( dn ),
                                  new ModificationItem[] { new ModificationItem( DirContext.REPLACE_ATTRIBUTE, attr ) } );
        }
        finally {
            ctx.close();
        }
    }

    /**
     * The first value of the attribute, or null.
     */
    public String getAttributeValue( String name ) {
        List<String> values = attributes.get( name.toLowerCase( Locale.ENGLISH ) );
        return values == null || values.isEmpty() ? null : values.get( 0 );
    }

    /**
     * The values of the attribute, or null.
     */
    public String[] getAttributeValues( String name ) {
        List<String> values = attributes.get( name.toLowerCase( Locale.ENGLISH ) );
        return values == null || values.isEmpty() ? null : values.toArray( new String[values.size()] );
    }

    public boolean hasAttributeValue( String name ) {
        return getAttributeValues( name ) != null;
    }

    public boolean hasAttributeValue( String name, String value, boolean caseSensitive ) {
        String[] values = getAttributeValues( name );
        for ( int i = 0; values != null && i < values.length; i++ )
            if ( caseSensitive ? values[i].equals( value ) : values[i].equalsIgnoreCase( value ) )
                return true;
        return false;
    }

    /**
     * The full property names a name stands for: with the <code>&lt;service&gt;</code> prefix,
     * one per service name of the entry (runtime name first); else the name itself.
     */
    private List<String> keys( String name ) {
        List<String> keys = new ArrayList<String>();
        if ( name.startsWith( SERVICE_PREFIX ) ) {
            String rest = name.substring( SERVICE_PREFIX.length() );
            String runtime = getRuntimeServiceName();
            if ( runtime != null )
                keys.add( runtime + rest );
            String[] names = getAttributeValues( "ptcServiceName" );
            for ( int i = 0; names != null && i < names.length; i++ )
                if ( !keys.contains( names[i] + rest ) )
                    keys.add( names[i] + rest );
            if ( keys.isEmpty() && getServiceName() != null )
                keys.add( getServiceName() + rest );
        }
        if ( keys.isEmpty() )
            keys.add( name );
        return keys;
    }
}
