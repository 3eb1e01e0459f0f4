/*
 * Exposes one directory-stored service configuration as a JMX management bean and keeps a set of
 * child beans under it. A ServiceConfig is built from a service name or from a property entry. On
 * start, refresh loads the entry if needed, drops any existing children, and attaches the log file
 * viewers, connection pools and object caches that belong to the service. Getters and property
 * setters work through the loaded entry; until one is loaded they return null or do nothing. One
 * static lock shared by every instance serializes changes to the child list, and because it is
 * reentrant, refresh can call addChildren and addChild while holding it.
 */
package com.lorvitec.jmx.ldap;

import com.lorvitec.administration.property.PropertyDirectory;
import com.lorvitec.administration.property.PropertyEntry;
import com.lorvitec.au.NamingService;
import com.lorvitec.object.ObjectCache;
import com.lorvitec.procunit.adapter.ConnectionPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.NotCompliantMBeanException;

import wt.jmx.core.SelfAwareMBean;
import wt.jmx.core.mbeans.FileViewer;

public class ServiceConfig
        extends SelfAwareMBean
        implements ServiceConfigMBean {
    /**
     * Static, so refreshes and child changes on different ServiceConfig instances also wait on
     * each other, not only calls on the same instance.
     */
    private static final Object lock = new Object();
    /**
     * Key and value pairs appended to this bean's JMX object name; the array is built once, in the
     * constructor.
     */
    private String[][] suffix;
    /**
     * Used only by refresh to find the entry when none was given. getServiceName reports the
     * entry's own name instead, so it returns null until an entry is loaded.
     */
    private String serviceName;
    private PropertyEntry entry;
    private List<SelfAwareMBean> children;
    
    
    public ServiceConfig( String service, Class mbeanInterface )
    throws NotCompliantMBeanException {
        super( mbeanInterface );
        this.serviceName = service;
        // Colons in the service name become hyphens because an unquoted JMX ObjectName property
        // value may not contain ':'. For example, "a:b" becomes "a-b".
        this.suffix = new String[][] {
                { "ie.subsystem", "Services" },
                { "ptcService",
                  service.replace( ':', '-' ) } };
        this.children = new ArrayList<SelfAwareMBean>( 5 );
    }

    public ServiceConfig( String service )
    throws NotCompliantMBeanException {
        this( service, ServiceConfigMBean.class );
    }

    /**
     * The entry's service name sets the object name suffix, and the entry is stored directly so
     * refresh does not look it up again.
     */
    public ServiceConfig( PropertyEntry e )
    throws NotCompliantMBeanException {
        this( e.getServiceName() );
        this.entry = e;
    }
    
    /**
     * Wraps the checked JMX exception in IllegalArgumentException so callers need no throws
     * clause; the entry stays null until refresh loads it.
     */
    public static ServiceConfig newServiceConfigByServiceName( String serviceName ) {
        ServiceConfig rtn = null;
        try {
            rtn = new ServiceConfig( serviceName );
        } catch( NotCompliantMBeanException e ) {
            throw new IllegalArgumentException( e );
        }
        return rtn;
    }

    /**
     * Fetches the entry by distinguished name first, so the returned bean already has its entry
     * before any refresh.
     */
    public static ServiceConfig newServiceConfigByDn( String dn ) {
        ServiceConfig rtn = null;
        try {
            rtn = new ServiceConfig( PropertyDirectory.defaultPropertyDirectory().
                                     fetchPropertyEntry( dn ) );
        } catch( NotCompliantMBeanException e ) {
            throw new IllegalArgumentException( e );
        }
        return rtn;
    }
    
    public String[][] getObjectNameSuffix() {
        return this.suffix;
    }
    
    public String getServiceName() {
        return this.entry != null ? this.entry.getServiceName() : null;
    }
    
    public String getServiceClassName() {
        return this.entry != null ? this.entry.getServiceClassName() : null;
    }
    
    public String getRuntimeServiceName() {
        return this.entry != null ? this.entry.getRuntimeServiceName() : null;
    }
    
    public String[] getServiceAddresses() {
        return this.entry != null ? this.entry.getServiceAddresses() : null;
    }
    
    public String[] getProperties() {
        return this.entry != null ? this.entry.getAttributeValues( "ptcProperty" ) : null;
    }

    public String getDn() {
        return this.entry != null ? this.entry.getDn() : null;
    }

    /**
     * No-op without an entry. An update failure restores the previous in-memory value and is
     * thrown to the caller as an unchecked exception.
     */
    public void setProperty( String name, String value ) {
        if( this.entry != null ) {
            String previous = this.entry.getProperty( name );
            this.entry.setProperty( name, value );
            try {
                this.entry.update();
            } catch( Exception e ) {
                e.printStackTrace();
                // Restores the previous value so that later getProperty calls do not report a
                // value whose update failed.
                this.entry.setProperty( name, previous );
                throw new RuntimeException( e );
            }
        }
    }
    
    public String getProperty( String name ) {
        return this.entry != null ? this.entry.getProperty( name ) : null;
    }
    
    /**
     * Delegates to setProperty with a null value, so it likewise does nothing without an entry and
     * rolls back the same way on failure.
     */
    public void unsetProperty( String name ) {
        this.setProperty( name, null );
    }

    public void refresh() {
        synchronized( lock ) {
            // Children are dropped first so that repeated refresh calls never leave duplicate
            // registrations, and so the bean ends up with no children when the directory provider
            // is missing.
            this.removeChildren();
            
            if( NamingService.getDirectoryProvider() == null ) {
                return;
            }
            
            // The entry is looked up only when absent, so an entry given at construction or loaded
            // by an earlier refresh is kept as it is.
            if( this.entry == null ) {
                this.entry = PropertyDirectory.defaultPropertyDirectory().
                             getPropertyEntry( this.serviceName );
            }
            this.addChildren();
        }
    }

    private void addChildren() {
        // This guard is the precondition for getLogFile, which reads properties from the entry
        // without a null check.
        if( this.entry == null ) {
            return;
        }
        synchronized( lock ) {
            List<File> logFiles = getLogFiles();
            Iterator<File> i = logFiles.iterator();
            while( i.hasNext() ) {
                File nextFile = i.next();
                this.addChild( FileViewer.newFileViewer( nextFile ) );
            }
            
            String addrs[] = this.entry.getServiceAddresses();
            // Connection pools are attached only for entries that list at least one service
            // address, and they are matched by the entry's distinguished name.
            if( addrs != null && addrs.length > 0 ) {
                ConnectionPool[] c = ConnectionPool.findConnectionPoolsByDn( this.entry.getDn() ).toArray( new ConnectionPool[0] );
                for( int index = 0; index < c.length; index++ ) {
                    this.addChild( c[index] );
                }
            }

            //Find the Caches.
            String serviceName = this.getServiceName();
            String runtimeName = this.getRuntimeServiceName();
            ObjectCache[] caches = ObjectCache.getCaches();
            for( int index = 0; index < caches.length; index++ ) {
                ObjectCache nextCache = caches[index];
                
                String vmName = nextCache.getServiceName();
                // A cache with no service name of its own is treated as belonging to the current
                // VM name. For example, a cache with a null name in VM "X" is attached to the bean
                // whose service name or runtime name is "X". A null service or runtime name never
                // matches, since equals returns false for null.
                vmName = vmName == null ? NamingService.getVMName() : vmName;
                //Test by VM Name if possible.
                
                if( ( vmName != null && ( vmName.equals( serviceName ) ||
                                          vmName.equals( runtimeName ) ) ) ) {
                    this.addChild( nextCache );
                }
            }
        }
    }
    

    
    /**
     * Null children are ignored. Each child is registered under this bean before it is stored in
     * the list that removeChildren later walks.
     */
    public void addChild( SelfAwareMBean child ) {
        if( child == null ) {
            return;
        }
        synchronized( lock ) {
            child.register( this );
            this.children.add( child );
        }
    }
  
    private void removeChildren() {
        synchronized( lock ) {
            Iterator<SelfAwareMBean> i = this.children.iterator();
            while( i.hasNext() ) {
                SelfAwareMBean next = i.next();
                // Each child is deregistered before it is destroyed, and the list is then cleared
                // so the next addChildren starts empty.
                next.deregister();
                next.destroy();
            }
            this.children.clear();
        }
    }


    /**
     * Children are built only after the superclass start logic has run.
     */
    protected void onStart() {
        super.onStart();
        this.refresh();
    }

    /**
     * This is the reverse order of onStart: children are removed before the superclass stop logic
     * runs.
     */
    protected void onStop() {
        this.removeChildren();
        super.onStop();
    }

    
    private List<File> getLogFiles() {
        // Checks six log levels in a fixed order. Because contains uses File.equals, which
        // compares paths, two levels that name the same file yield a single viewer. For example,
        // if "error" and "debug" both resolve to logs/x.log, one entry is added, at the "error"
        // position.
        List<File> rtn = new ArrayList<File>( 5 );
        File f = null;
        
        f = getLogFile( "audit" );
        if( f != null && ! rtn.contains( f ) ) {
            rtn.add( f );
        }
        f = getLogFile( "error" );
        if( f != null && ! rtn.contains( f ) ) {
            rtn.add( f );
        }
        f = getLogFile( "debug" );
        if( f != null && ! rtn.contains( f ) ) {
            rtn.add( f );
        }
        f = getLogFile( "stat" );
        if( f != null && ! rtn.contains( f ) ) {
            rtn.add( f );
        }
        f = getLogFile( "info" );
        if( f != null && ! rtn.contains( f ) ) {
            rtn.add( f );
        }
        f = getLogFile( "transaction" );
        if( f != null && ! rtn.contains( f ) ) {
            rtn.add( f );
        }
        return rtn;
    }
    
    private File getLogFile( String level ) {
        File rtn = null;
        // The property names contain the literal text "<service>", for example
        // "<service>.log.error.fileLogging.directory" for level "error".
        String logDir = this.entry.getProperty( "<service>.log." + level +
                                                ".fileLogging.directory" );
        String logName = this.entry.getProperty( "<service>.log." + level +
                                                 ".fileLogging.filename" );
        // The result stays null unless both the directory and the filename are set and the file
        // exists on disk.
        if( logDir != null && logName != null ) {
            rtn = new File( logDir, logName );
            rtn = rtn.exists() ? rtn : null;
        }
        return rtn;
    }

    
    public static PropertyEntry[] getAllServices() {
        // With no directory provider an empty array is returned instead of null, so callers can
        // loop over the result without a check.
        if( NamingService.getDirectoryProvider() == null ) {
            return new PropertyEntry[0];
        }
        return PropertyDirectory.defaultPropertyDirectory().listAllPropertyEntries();
    }

    
    public static List<PropertyEntry> getInprocessAdapters() {
        List<PropertyEntry> rtn = new ArrayList<PropertyEntry>( 10 );
        PropertyEntry[] serviceEntries = ServiceConfig.getAllServices();
        for( int i = 0; i < serviceEntries.length; i++ ) {
            PropertyEntry nextEntry = serviceEntries[i];
            // Only entries that name a service class are kept; entries whose class name is null
            // are left out.
            if( nextEntry.getServiceClassName() != null ) {
                rtn.add( nextEntry );
            }
        }
        
        return rtn;
    }
}
