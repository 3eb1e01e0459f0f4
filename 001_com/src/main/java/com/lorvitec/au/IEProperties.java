package com.lorvitec.au;

import com.lorvitec.jndi.DirContextWrapper;
import com.lorvitec.util.Url;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * The properties environment of the services of this VM. The properties are read from a property
 * source (a file, a URL, a class path resource or an <code>ldap://</code> URL whose entries carry
 * <code>ptcProperty</code> values) into the system properties; a <code>seeAlso</code> property in a
 * file names a further source. Each thread is registered under the name of the service it works
 * for, and each service name has its own set of static object references.
 */
public class IEProperties extends Properties {

    private static final Logger LOG = LogR.getLogger( IEProperties.class.getName() );

    private static final String SEE_ALSO = "seeAlso";

    private static final IEProperties INSTANCE = new IEProperties();

    private final ThreadLocal<String> threadServiceName = new ThreadLocal<String>();
    private final Map<String, Map<String, Object>> staticReferences = new Hashtable<String, Map<String, Object>>();
    private final List<PropertyListener> listeners = new ArrayList<PropertyListener>();
    private String globalServiceName;
    private String propertySource;

    private IEProperties() {
    }

    /**
     * The properties environment of this VM.
     */
    public static IEProperties getInstance() {
        return INSTANCE;
    }

    /**
     * The installation root, where the key store of encrypted secrets lives: the system property
     * <code>wt.home</code>, else the working directory.
     */
    public static String getProductRoot() {
        return System.getProperty( "wt.home", System.getProperty( "user.dir" ) );
    }

    public boolean threadRegistered() {
        return threadServiceName.get() != null;
    }

    /**
     * Registers the current thread as working for the named service.
     */
    public void registerThread( String serviceName ) {
        threadServiceName.set( serviceName );
    }

    public void unregisterThread() {
        threadServiceName.remove();
    }

    public synchronized String getGlobalServiceName() {
        return globalServiceName;
    }

    public synchronized void setGlobalServiceName( String name ) {
        globalServiceName = name;
    }

    /**
     * The service the current thread is registered for, else the global service name.
     */
    public String getCurrentServiceName() {
        String name = threadServiceName.get();
        return name != null ? name : getGlobalServiceName();
    }

    /**
     * Creates the environment of the current service.
     */
    public void initializeProperties() {
        initializeProperties( getCurrentServiceName() );
    }

    /**
     * Creates the environment of the named service.
     */
    public void initializeProperties( String serviceName ) {
        references( serviceName );
    }

    private Map<String, Object> references( String serviceName ) {
        String key = serviceName != null ? serviceName : "";
        synchronized ( staticReferences ) {
            Map<String, Object> refs = staticReferences.get( key );
            if ( refs == null ) {
                refs = new Hashtable<String, Object>();
                staticReferences.put( key, refs );
            }
            return refs;
        }
    }

    /**
     * The object stored under the key for the current service, or null.
     */
    public Object getStaticObjectReference( String key ) {
        return references( getCurrentServiceName() ).get( key );
    }

    /**
     * Stores the object under the key for the current service; null removes it.
     */
    public void setStaticObjectReference( String key, Object value ) {
        if ( value == null )
            references( getCurrentServiceName() ).remove( key );
        else
            references( getCurrentServiceName() ).put( key, value );
    }

    /**
     * The objects stored under the key by any service of this VM, by service name.
     */
    public Map listLocalStaticObjectReferences( String key ) {
        Map<String, Object> found = new HashMap<String, Object>();
        synchronized ( staticReferences ) {
            for ( Map.Entry<String, Map<String, Object>> e : staticReferences.entrySet() ) {
                Object value = e.getValue().get( key );
                if ( value != null )
                    found.put( e.getKey(), value );
            }
        }
        return found;
    }

    /**
     * The listener is told when the properties are reset; a listener is kept once.
     */
    public void registerPropertyListener( PropertyListener listener ) {
        synchronized ( listeners ) {
            if ( !listeners.contains( listener ) )
                listeners.add( listener );
        }
    }

    /**
     * Sets the property here and in the system properties.
     */
    public synchronized Object setProperty( String key, String value ) {
        System.setProperty( key, value );
        return super.setProperty( key, value );
    }

    public synchronized String getPropertySource() {
        return propertySource;
    }

    public synchronized void setPropertySource( String source ) {
        propertySource = source;
    }

    /**
     * Reads the property source (and the sources its <code>seeAlso</code> names) again and tells
     * the listeners.
     */
    public void resetProperties() throws IOException {
        String source = getPropertySource();
        if ( source != null )
            load( source );
        List<PropertyListener> copy;
        synchronized ( listeners ) {
            copy = new ArrayList<PropertyListener>( listeners );
        }
        for ( PropertyListener l : copy )
            l.refreshProperties();
    }

    /**
     * Sets the <code>ptcProperty</code> values (<code>name=value</code>) of the entries at and below
     * the URL's DN.
     */
    private void loadFromDirectory( Url url ) throws IOException {
        Hashtable<String, String> env = new Hashtable<String, String>();
        env.put( Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory" );
        env.put( Context.PROVIDER_URL, url.getProviderUrl() );
        if ( url.getPrincipal() != null && url.getSecret() != null ) {
            env.put( Context.SECURITY_PRINCIPAL, url.getPrincipal() );
            env.put( Context.SECURITY_CREDENTIALS, url.getSecret() );
        }
        try {
            DirContextWrapper ctx = new DirContextWrapper( env );
            ctx.setService( url.getProviderUrl() );
            try {
                SearchControls sc = new SearchControls();
                sc.setSearchScope( SearchControls.SUBTREE_SCOPE );
                sc.setReturningAttributes( new String[] { "ptcProperty" } );
                NamingEnumeration<SearchResult> results =
                    ctx.search( url.getDn() != null ? url.getDn() : "", "(ptcProperty=*)", sc );
                while ( results.hasMore() ) {
                    Attribute values = results.next().getAttributes().get( "ptcProperty" );
                    for ( int i = 0; i < values.size(); i++ ) {
                        String line = String.valueOf( values.get( i ) );
                        int eq = line.indexOf( '=' );
                        if ( eq > 0 )
                            setProperty( line.substring( 0, eq ).trim(), line.substring( eq + 1 ).trim() );
                    }
                }
            }
            finally {
                ctx.close();
            }
        }
        catch ( NamingException e ) {
            throw new IOException( "cannot read properties from " + url.toDisplayString(), e );
        }
    }

    private void load( String source ) throws IOException {
        String lower = source.toLowerCase();
        if ( lower.startsWith( "ldap://" ) || lower.startsWith( "ldaps://" ) ) {
            Url url = new Url( source );
            if ( LOG.isDebugEnabled() )
                LOG.debug( "loading properties from " + url.toDisplayString() );
            loadFromDirectory( url );
            return;
        }
        if ( LOG.isDebugEnabled() )
            LOG.debug( "loading properties from " + source );
        Properties p = new Properties();
        InputStream in;
        if ( new File( source ).isFile() )
            in = new FileInputStream( source );
        else if ( source.indexOf( ':' ) > 1 )
            in = new URL( source ).openStream();
        else {
            in = IEProperties.class.getClassLoader().getResourceAsStream( source );
            if ( in == null )
                throw new IOException( "property source not found: " + source );
        }
        try {
            p.load( in );
        }
        finally {
            in.close();
        }
        for ( String name : p.stringPropertyNames() )
            setProperty( name, p.getProperty( name ) );
        String seeAlso = p.getProperty( SEE_ALSO );
        if ( seeAlso != null && seeAlso.trim().length() > 0 )
            load( seeAlso.trim() );
    }
}
