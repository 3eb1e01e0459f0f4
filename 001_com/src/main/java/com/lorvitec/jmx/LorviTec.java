package com.lorvitec.jmx;

import com.lorvitec.administration.property.PropertyEntry;
import com.lorvitec.jmx.ldap.ServiceConfig;
import com.lorvitec.jndi.DirContextMonitor;

import java.util.HashMap;
import java.util.Map;

import javax.management.NotCompliantMBeanException;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * The root of the management beans of the services of this VM: created, it registers the monitor
 * of the VM's directory calls (DirContextMonitor); it finds the configuration MBean
 * (ServiceConfig) of a service in the directory and keeps it registered, so the beans of the
 * service, such as its connection pools, can be attached to it.
 */
public class LorviTec {

    private static final Logger LOG = LogR.getLogger( LorviTec.class.getName() );

    private static final LorviTec INSTANCE = new LorviTec();

    private final Map<String, ServiceConfig> configs = new HashMap<String, ServiceConfig>();

    private LorviTec() {
        try {
            new DirContextMonitor().register( null );
        }
        catch ( NotCompliantMBeanException e ) {
            LOG.error( "cannot create the directory context monitor", e );
        }
    }

    public static LorviTec getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the configuration MBean of the service with the given DN or (runtime) service
     * name, creating and registering it on first use from the service's directory entry.
     * Returns null when the directory holds no such service.
     */
    public synchronized ServiceConfig findServiceConfigByDNorName( String dnOrName ) {
        ServiceConfig config = configs.get( dnOrName );
        if ( config != null ) {
            return config;
        }
        for ( PropertyEntry entry : ServiceConfig.getAllServices() ) {
            if ( dnOrName.equalsIgnoreCase( entry.getDn() ) || dnOrName.equals( entry.getServiceName() )
                 || dnOrName.equals( entry.getRuntimeServiceName() ) ) {
                try {
                    config = new ServiceConfig( entry );
                    config.register( null );
                }
                catch ( NotCompliantMBeanException e ) {
                    LOG.error( "cannot create the configuration MBean of " + dnOrName, e );
                    return null;
                }
                configs.put( dnOrName, config );
                return config;
            }
        }
        return null;
    }
}
