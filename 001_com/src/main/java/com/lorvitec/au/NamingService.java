package com.lorvitec.au;

import com.lorvitec.administration.property.PropertyDirectory;
import com.lorvitec.administration.property.PropertyEntry;
import com.lorvitec.object.ObjectDestination;
import com.lorvitec.object.ObjectServiceCache;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.util.Url;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/*
 * Naming Service
 * <p>
 * A Naming Service maintains objects of type <code>ObjectDestination</code>
 * that specify the information required to access a service--usually
 * hostname, port, and service name.
 * <p>
 * Service entries may be resolved through an LDAP directory.<br>
 * Alternatively, identical information may be provided statically via system
 * properties.<br>
 * <p>
 * Naming Services are <i>at a minimum</i> VM-specific (hence the
 * <code>protected</code> constructor), and are created using
 * <code>newInstance</code> rather than direct constructor usage.
 * 
 */
public class NamingService implements PropertyListener {

    /** logger */
    private static final Logger LOG = LogR.getLogger(NamingService.class.getName());
    
    private static final String DEFAULT_NS_NAME = "namingService";
    private static final String NS_NS = "com.lorvitec.au.NamingService";
    private static final String RESOURCE = "com.lorvitec.util.IEResource";
    /**
     * Used both as the static reference key and as the system property name for the VM name.
     */
    private static final String VMNAME = "com.lorvitec.vm.name";

    // Instance members (there may be more than one on the JVM)
    private int cacheTTL = 15;
    private String directoryProvider = null;
    private String localHost = null;
    private String propertySource;
    private ObjectServiceCache serviceCache;
    private Vector serviceDNs = null;
    private String serviceDomainBase = null;
    private String serviceSearchBase = null;
    private String serviceName = null;

    // Static members (one per JVM)
    private static Hashtable localServices = new Hashtable(2);

    /**
     * Naming Service constructor. Creates an empty service cache.
     */
    protected NamingService() {
        
        // Create all base IEProperties so that we can fetch the NS
        getIEProperties();
        
        // Create a heap cache
        serviceCache = new ObjectServiceCache();
        
    } // NamingService() 
    
    /*
     * Registers the current thread under the VM name if it is not
     * registered yet. Only logs a warning if no VM name is known.
     */
    private static void _registered() {

        IEProperties props = getIEProperties();
        
        /* Register the current thread with the data structures used to 
         * create a thread local properties environment
         */
        if (props.threadRegistered() == false) {

            String vmName = getVMName();

            // Without a VM name the thread stays unregistered, so every later call repeats this
            // check and the warning.
            if (vmName == null) {
                // cannot auto-register
                LOG.warn("WARNING: improper NamingService initialization!  setVMName has not been called.");
            }
            else {
                
                if (LOG.isDebugEnabled()) {
                    LOG.debug("NamingService initialization registering " +
                              "current thread as \"" + vmName + "\"");
                }
                
                props.registerThread(vmName);
                
                // if the global service name is not set, set it now
                if (props.getGlobalServiceName() == null) {
                    props.setGlobalServiceName(vmName);
                }
                
                //create the Thread Local Properties environment
                props.initializeProperties(vmName);
                
                // reset the VMName property in IEProperties
                setVMName(vmName);               
            }
        }
    }

    /**
     * Obtain the current registered <code>NamingService</code> instance
     * for the current JVM.
     * This method will not create a new instance, as this might cause an
     * attempt to connect to a Naming Service that hasn't been created yet.
     * Returns <code>null</code> if no service exists.
     *
     * @return The service instance.
     */
    private static NamingService _getInstance() {

        return (NamingService) 
            getIEProperties().getStaticObjectReference(NS_NS);
    }

    /**
     * Lazily creates the instance and stores it under NS_NS, so later _getInstance calls in the
     * same environment return it.
     */
    private static NamingService _getInstance(boolean create) {
        
        IEProperties props = getIEProperties();
        
        NamingService ns = (NamingService) 
            props.getStaticObjectReference(NS_NS);
        
        if (ns == null && create) {            
            ns = new NamingService();
            props.setStaticObjectReference(NS_NS, ns);
        }
        
        return ns;
    }

    /**
     * Create a naming service using the current VM name
     */
    public static NamingService newInstance() {
        
        // make sure we are registered
        _registered();

        // Also registers the instance as a property listener on every call.
        NamingService ret = _getInstance(true);
        getIEProperties().registerPropertyListener(ret);
        return ret;
    }
    
    /**
     * Create a new Naming Service using the default service name and a
     * specified locator for the emanating properties. 
     * See {@link #newInstance(String, String)} for details.
     *
     * @param propertiesLocator The location of the <code>LorviTec</code>
     * properties for this Naming Service.
     * @return The <code>NamingService</code> instance.
     *
     * @throws NamingServiceException if there was a service access problem.
     * @throws IOException if an I/O exception occurred.
     * @throws FileNotFoundException if the configuration file(s) were not found.
     * @throws MalformedURLException if a URL lookup was done on a
     *         malformed URL.
     */
    public static NamingService newInstance(String propertiesLocator) 
        throws NamingServiceException, IOException, FileNotFoundException,
        MalformedURLException {

        return newInstance(DEFAULT_NS_NAME, propertiesLocator, null);
    }

    /**
     * Create a new Naming Service using the specified logical service name
     * as defined in the given locator for the property file to be utilized.
     *
     * @param serviceName The NS entry name for this service.
     * @param propertiesLocator The location of the <code>LorviTec</code>
     * properties for this Naming Service.
     * Duplication of service entries (by the same name) from the same
     * properties location is suppressed.<br>
     * The <code>propertiesLocator</code> may be <code>null</code>, in which
     * case a resource named "ie.properties" is assumed.
     * @return The <code>NamingService</code> instance.
     *
     * @throws NamingServiceException if there was a service access problem.
     * @throws IOException if an I/O exception occurred.
     * @throws FileNotFoundException if the configuration file(s) were not found.
     * @throws MalformedURLException if a URL lookup was done on a
     *         malformed URL.
     */
    public static NamingService newInstance(String serviceName,
                                            String propertiesLocator) 
        throws NamingServiceException, IOException, FileNotFoundException,
        MalformedURLException {

        return newInstance(serviceName, propertiesLocator, null);
    }

    /**
     * Create a new Naming Service using the specified logical service name.
     * as defined in the given locator for the property file to be utilized.
     * Any overriding arguments maybe specified. If there was already an
     * instance of this Naming Service from the same serviceName that was
     * initialized with the same propertiesLocator, the previous instance is 
     * returned.
     *
     * @param serviceName The NS entry name for this service.
     * @param propertiesLocator The location of the <code>LorviTec</code>
     * properties for this Naming Service.
     * @param overridingProperties where <code>null</code> if none.
     * @return The <code>NamingService</code> instance.
     *
     * @throws NamingServiceException if there was a service access problem.
     * @throws IOException if an I/O exception occurred.
     * @throws FileNotFoundException if the configuration file(s) were not found.
     * @throws MalformedURLException if a URL lookup was done on a
     *         malformed URL.
     */
    public static NamingService newInstance(String serviceName,
                                            String propertiesLocator, 
                                            String[] overridingProperties) 
        throws NamingServiceException, IOException, FileNotFoundException, 
        MalformedURLException {
        
        // make sure we are registered
        _registered();

        // see if cached locally in this JVM instance.
        NamingService instance = _getInstance(false);
        
        // Any instance already registered in this properties environment is returned as is,
        // whatever serviceName, locator or overrides were passed.
        if (instance == null) {

            // ensure that some value is assigned as a propertiesLocator
            if (propertiesLocator == null) {
                // Resolved relative to this class's package; if that resource is absent, the bare
                // name "ie.properties" is used.
                URL pl = NamingService.class.getResource("ie.properties");
                propertiesLocator = (pl != null) ? pl.toString() : "ie.properties";
            }

            IEProperties props = getIEProperties();

            // scan for a duplicate if there were static entries already there
            Map registered = 
                props.listLocalStaticObjectReferences(NS_NS);
            
            // An existing instance found in the local static references is adopted and registered
            // under NS_NS for this environment, instead of creating a new one.
            if (!registered.isEmpty()) {
                
                Iterator i = registered.keySet().iterator();
                
                while (i.hasNext()) {
                    
                    NamingService ns = 
                        (NamingService) registered.get((String) i.next());
                    
                    if ((serviceName.equals(ns.serviceName)) &&
                        (propertiesLocator.equals(ns.propertySource)))
                    {
                        instance = ns;
                        props.setStaticObjectReference(NS_NS, instance);
                        break;
                    }
                } 
            }

            // nothing left to do
            if (instance == null) {

                // create a new instance
                instance = _getInstance(true);
                // propertySource must be set before initialize, which derives the default
                // directory provider from it.
                instance.propertySource = propertiesLocator;

                // Overrides go into system properties before initialize, because initialize reads
                // all its settings from System.getProperty.
                setProperties(overridingProperties, propertiesLocator);

                // handle the initialization
                instance.initialize(serviceName);

                // tag
                instance.serviceName = serviceName;
                props.registerPropertyListener(instance);
            }
        }
        
        return instance;
    }

    /**
     * Create a new Naming Service using the given service name and a
     * specified property set.
     *
     * @param serviceName The NS entry name for this service.
     * @param customProperties The properties; an existing instance is reused
     * if these are <code>IEProperties</code> holding one.
     * @return The <code>NamingService</code> instance.
     *
     * @throws NamingServiceException if there was a service access problem.
     */
    public static NamingService newInstance(String serviceName,
                                            Properties customProperties)
        throws NamingServiceException {
            
        // make sure we are registered
        _registered();

        NamingService locInstance = null;

        // Only IEProperties can hold a reusable instance. For plain Properties a new, unregistered
        // instance is built every time, and no listener is registered.
        if (customProperties instanceof IEProperties) {

            IEProperties props = (IEProperties) customProperties;
            locInstance = (NamingService) props.getStaticObjectReference(NS_NS);
        }

        // seek to reuse an existing instance
        if (locInstance == null) {
            // create a new instance
            locInstance = new NamingService();
            locInstance.initialize(serviceName);

            // tag
            locInstance.serviceName = serviceName;
        }

        if (customProperties instanceof IEProperties) {

            // reuse local instance if there is one.
            IEProperties props = (IEProperties) customProperties;
            props.registerPropertyListener(locInstance);
        }

        return locInstance;
    }

    /**
     * Sets the assigned name of the current VM.
     *
     * @param name The VM name.
     */
    public static void setVMName(String name) {
        
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("setVMName('%s')", name));
        }
        
        IEProperties props = getIEProperties();

        String current = getVMName();
        
        // Allow to set if not set.
        boolean allowSet = (current == null) ? true : false;

        /*
         * Otherwise the VM name may only be changed to the current
         * service name, so that a global setting can be overridden
         * to match the current thread.
         */
        if (allowSet == false) {
            String globalServiceName = props.getCurrentServiceName();
            allowSet = (globalServiceName != null) && 
                globalServiceName.equals(name) && !name.equals(current);
        }
        
        if (allowSet) {
            // Stored both as a static reference and as a property, under the same key.
            props.setStaticObjectReference(VMNAME, name);
            props.setProperty(VMNAME, name);
        }
        else if (!current.equals(name)) {
            LOG.warn(String.format(
                         "An attempt was made to change the VMName from " +
                         "'%s' to '%s'.  Not allowing.", current, name), new Exception());
        }
    }
    
    /**
     * Obtain the assigned name of the current VM.
     * Some applications set a VM name in the VM, especially when this is a
     * multiple service application.
     *
     * @return The VM name hosting the naming service, or null.
     */
    public static String getVMName() {
        
        IEProperties props = getIEProperties();

        // Lookup order is the static reference, then the system property com.lorvitec.vm.name,
        // then the system property "myName"; otherwise null.
        String ret = 
            (String) props.getStaticObjectReference(VMNAME);

        if (ret == null) {
            // Try to find the name in system properties
            ret= 
                System.getProperty(VMNAME,
                                   System.getProperty("myName"));
        }

        return ret;
    }

    /**
     * Obtain the current registered <code>NamingService</code> instance
     * for the current JVM.
     * This method will not create a new instance, as this might cause an
     * attempt to connect to a Naming Service that hasn't been created yet.
     *
     * @return The registered instance, or <code>null</code> if none.
     */
    public static NamingService getInstance() {
        return _getInstance();
    }

    /**
     * Returns the service directory provider for this VM. This is usually
     * an <code>ldap://</code> URL.
     *
     * @return The directory service provider URL.
     */
    public static String getDirectoryProvider() {

        NamingService ns = _getInstance();
        return (ns == null) ? null : ns.directoryProvider;
    }

    /**
     * Returns the service search base for this VM. This is a
     * Distinguished Name representing the top of the search tree for
     * services.
     *
     * @return The directory service search base.
     */
    public static String getSearchBase() {

        NamingService ns = _getInstance();
        return (ns == null) ? null : ns.serviceSearchBase;
    }

    /**
     * Returns the current NS entry name
     *
     * @return Name of the naming service in this VM, or null if none.
     */
    public static String getServiceName() {

        NamingService ns = _getInstance();
        return (ns != null) ? ns.serviceName : null;
    }

    /**
     * Returns the service domain base for this VM. This is the default
     * '@' domain, like 'example.com', from the serviceDomainBase
     * property.
     *
     * @return The domain base. May be <code>null</code>.
     */
    public static String getDomainBase() {

        NamingService ns = _getInstance();
        return (ns == null) ? null : ns.serviceDomainBase;
    }

    /**
     * Returns the property source locator of the current IE properties.
     *
     * @return The property locator. May be <code>null</code>.
     */
    public static String getPropertySource() {
        return getIEProperties().getPropertySource();
    }
    
    /** Return all properties for a given service */
    public static Enumeration getServicePropertyNames(String service) {
        // The dot is part of the prefix, so "svc" matches "svc.cacheTTL" but not "svc2.cacheTTL".
        // Only system properties are scanned.
        String prefix = service + '.';
        Enumeration e = System.getProperties().propertyNames();
        Vector matches = new Vector();
        
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            if (name.startsWith(prefix)) {
                matches.addElement(name);
            }
        }
        
        return matches.elements();
    }
    
    /**
     * Get an <code>ObjectDestination</code> for the given service. 
     * The destination may be located locally via Naming Service entries.
     * In this case the unique VMName set in this VM is used.<br>
     * Otherwise the Directory Service running at the location specified
     * by either an entry from the set of IE Property files or by System
     * properties, is used to resolve a host/port for a corresponding
     * service with a matching name and EIS class.
     *
     * @param serviceKey May not be <code>null</code>.
     * This must correspond to a VM Name <code>String</code>,
     * an attribute=value where the attribute is any LDAP entry attribute
     * and the value a String value, or a service@domain of the form
     * serviceName@domainName for a fully-qualified name.
     *
     * @return The <code>ObjectDestination</code>.
     *
     * @throws NoSuchServiceException
     * @throws NamingServiceException
     */
    
    public static ObjectDestination getService(String serviceKey) 
        throws NamingServiceException {
            
        boolean debug = LOG.isDebugEnabled();
        NamingService instance = _getInstance();            
        
        if (debug) {        
            LOG.debug("NamingService.getService ('" + serviceKey + "')");
        }

        // Without a registered instance, nothing can be resolved, and the lookup fails with code
        // 49.
        if (instance == null) {
            
            throw new ServiceUnavailableException(RESOURCE, "49", 
                                                 new Object[] {serviceKey});
        }

        // Check cache to see if we can satisfy the request from there.
        ObjectDestination ent = instance.serviceCache.getAddress(serviceKey);
        
        if (ent != null) {

            if (debug) {
                LOG.debug("found cached service.");
            }

            return ent;
        }

        // First, forge a service locator
        Url url = new Url(instance.directoryProvider);

        // Then set the search tree top.
        url.setDn(instance.serviceSearchBase);

        PropertyDirectory pd = new PropertyDirectory(url.toString());

        PropertyEntry[] entries = null;

        // Determine what kind of search to perform by the form of the argument
        boolean isFilter = (serviceKey.indexOf('=') != -1);

        if (isFilter) {

            // Fetch the entry named by the key directly
            entries = new PropertyEntry[] {
                pd.fetchPropertyEntry(serviceKey) };

        } 
        else {

            // A service@domain?
            int idx = serviceKey.indexOf('@');
            
            if (idx != -1) {

                // There is an @ delimiter
                String dn = "ptcServiceName=" + 
                    serviceKey.substring(0, idx).trim();
                
                StringTokenizer st = new StringTokenizer(serviceKey.substring(idx + 1), ".");
                while (st.hasMoreTokens()) {
                    dn+= (",dc=" + st.nextToken().trim());
                }

                // Append default domain base
                if (instance.serviceDomainBase != null) {
                    dn+= (',' + instance.serviceDomainBase);
                }

                entries = new PropertyEntry[] { pd.fetchPropertyEntry(dn) };
            } 
            else if (instance.serviceSearchBase != null) {

                // Search the directory for entries by service name
                entries = pd.getPropertyEntries(serviceKey);
                
            } else {
                // This is a pre-defined entry that is missed.
                throw new NoSuchServiceException(RESOURCE, 
                                                 "48", 
                                                 new Object[] {serviceKey});
            }
        }   

        // Merge all of them into the cache!
        if (entries != null && entries.length != 0 && 
            pd.getLastException() == null) {

            try {

                for (int ci = 0; ci < entries.length; ci++)
                {

                    String dn = entries[ci].getDn();
                    List names = new ArrayList();
                    names.add(DirectoryService.normalizeDN(dn));
                    
                    String[] localVMs = entries[ci].getCoresidentServices();
                    if (localVMs != null) {
                        for (String s : localVMs) {
                            names.add(DirectoryService.normalizeDN(s));
                        }
                    }

                    String clazzName = entries[ci].getServiceClassName();
                    String rtName = entries[ci].getRuntimeServiceName();

                    // Falls back to the service name so that the destination never receives a null
                    // runtime name from this branch.
                    if (rtName == null) {
                        
                        // Just in case. Don't pass a null
                        rtName = entries[ci].getServiceName();
                    }

                    PropertyEntry.SerializationType serType = 
                        entries[ci].getSerializationType();

                    String mime = null;

                    // DEFAULT is stored with the Java serialization content type; every other type
                    // supplies its own content type.
                    if (serType == PropertyEntry.SerializationType.DEFAULT) {

                        // We assume that these serialized objects were
                        // persisted as Java objects.
                        mime = PropertyEntry.SerializationType.JAVA.getContentType();
                    } else {
                        mime = serType.getContentType();
                    }

                    // Check to ensure that we have a valid co-resident VM
                    if (clazzName != null && 
                        entries[ci].getServiceAddresses() != null)
                    {

                        // serviceDNs is filled on first need; see getServiceDNs for when it can
                        // stay null.
                        if (instance.serviceDNs == null) {
                            
                            // Lazy retrieval
                            getServiceDNs();
                        }

                        // create ordered list of matching services

                        // first priority is local VM services
                        List vmList = new ArrayList();
                        for (String localDN : (Vector<String>) getLocalServiceDNs()) {
                            vmList.add(localDN);
                        }
                        
                        // second priority is the services of this VM,
                        // unless the key is an attribute filter
                        if (!isFilter && instance.serviceDNs != null) {
                            for (String serviceDN : (Vector<String>) instance.serviceDNs) {
                                vmList.add(serviceDN);
                            }
                        }

                        String commonVMName = null;
                        // The first entry of vmList that matches any name of the entry wins, so
                        // locally registered services take precedence over this VM's own service
                        // DNs. The comparison is case-insensitive on normalized DNs. commonVMName
                        // is used only for logging; what matters is whether any match exists.
                        outer: for (String a : (List<String>) vmList) {
                            for (String b : (List<String>) names) {
                                if (a.equalsIgnoreCase(b)) {
                                    commonVMName = b;
                                    break outer;
                                }
                            }
                        }

                        // When no co-resident match is found, the class name is cleared. The
                        // addresses are still cached below, with a null class.
                        if (commonVMName == null) {
                            if (debug) {
                                LOG.debug("No valid co-resident service found for '" + 
                                          dn + "' (vmName:" + getVMName() + ")");
                            }
                            // Did not find a valid host
                            clazzName = null;
                        }
                        else if (debug) {
                            LOG.debug("Valid co-resident service '" + commonVMName + 
                                      "' found for '" + dn + "' (vmName:" + getVMName() + ")");
                        }
                    }

                    // Walk through list of addresses.
                    String[] addresses = entries[ci].getServiceAddresses();

                    if (addresses != null && addresses.length > 0) {
                        
                        // expand address list
                        List l = new ArrayList();
                        
                        for (String a : addresses) {
                        
                            // find host portion of address (must have host:port)
                            int hostDelim = a.indexOf(':');
                            // Every address needs a colon. The first colon splits host from port,
                            // and host and port are both trimmed.
                            if (hostDelim == -1) {
                                throw new NamingServiceException(
                                                                 RESOURCE, "196", new Object[] {a});
                            }

                            String host = a.substring(0, hostDelim).trim();
                            String port = a.substring(hostDelim + 1).trim();
                            
                            // is there a port range?
                            int dash = port.indexOf('-');
                            if (dash == -1) {
                                // nope, single port
                                l.add(a);
                            } else {
                                // expand into unique entries
                                try {
                                    int firstPort = Integer.parseInt(port.substring(
                                                                                    0, dash));
                                    int lastPort = Integer.parseInt(port.substring(dash + 1));
                                    // A range must strictly increase. "h:8000-8000" and
                                    // "h:8002-8000" are rejected with code 196, just like a
                                    // non-numeric bound.
                                    if (lastPort < firstPort || lastPort == firstPort) {
                                        throw new NamingServiceException(RESOURCE, "196",
                                                                         new Object[] { a });
                                    }
                                    
                                    if (debug) {
                                        LOG.debug(String.format("Expanding '%s' into multiple addresses.", a));
                                    }
                                    
                                    // A range expands inclusively. For example, "h:8000-8002"
                                    // becomes h:8000, h:8001 and h:8002, and each is cached as its
                                    // own destination.
                                    for (int i = firstPort; i <= lastPort; i++) {
                                        l.add(host + ":" + i);
                                    }
                                } catch (NumberFormatException e) {
                                    throw new NamingServiceException(RESOURCE, "196",
                                                                     new Object[] { a });
                                }
                            }
                        }

                        // convert back to array
                        addresses = new String[l.size()];
                        addresses = (String[]) l.toArray(addresses);

                        // This second pass parses the expanded list, so every range has already
                        // become single host:port strings here.
                        for (String addr : addresses) {

                            // find host portion of address (must have host:port)
                            int hostDelim = addr.indexOf(':');
                            if (hostDelim == -1) {
                                throw new NamingServiceException(RESOURCE, "196",
                                                                 new Object[] { addr });
                            }

                            String host = addr.substring(0, hostDelim).trim();
                            String port = addr.substring(hostDelim + 1).trim();

                            // setup ObjectDestination

                            try {
                                ObjectDestination ce = 
                                    new ObjectDestination(host, 
                                                          Integer.parseInt(port), 
                                                          clazzName,
                                                          dn,
                                                          rtName,                        
                                                          instance.cacheTTL,
                                                          mime);
                                
                                // Redundancy is judged after range expansion. A single
                                // "h:8000-8001" entry therefore yields two destinations, both
                                // marked redundant.
                                ce.setRedundant(addresses.length > 1);
                                
                                instance.serviceCache.addAddress(ce, serviceKey);

                                if (LOG.isInfoEnabled()) {
                                    LOG.info(ce);
                                }

                            } catch (NumberFormatException e) {
                                throw new NamingServiceException(RESOURCE, "196",
                                                                 new Object[] { addr });
                            }   
                        }
                    } 
                    else if (clazzName != null) {
                        
                        //For queue-based RequestServer
                        ObjectDestination ce = 
                            new ObjectDestination(null, 0, clazzName, 
                                                  dn,
                                                  rtName,
                                                  instance.cacheTTL);
                        
                        instance.serviceCache.addAddress(ce, serviceKey);
                        
                        if (LOG.isInfoEnabled()) {
                            LOG.info(ce);
                        }
                    }
                }
                
                // The cache is read again after merging. If no entry produced a destination (no
                // addresses and no class), the result is code 198 rather than 48.
                ent = instance.serviceCache.getAddress(serviceKey);
                if (ent == null) {
                    throw new NoSuchServiceException(RESOURCE, 
                                                     "198", 
                                                     new Object[] {serviceKey});
                }
                return ent;
            }
            catch(Exception e) {
                // NamingServiceException instances pass through unchanged; any other exception is
                // wrapped so that callers only see NamingServiceException.
                if (e instanceof NamingServiceException) {
                    throw (NamingServiceException) e;
                } else {
                    throw new NamingServiceException(e);
                }
            }
        }

        Exception ldapEx = pd.getLastException();

        if (ldapEx != null) {
            LOG.error("Error performing query for services.", ldapEx);
        }

        throw new NoSuchServiceException(RESOURCE, 
                                         "48", 
                                         new Object[] {serviceKey});
    }

    /**
     * Register a local service destination. 
     * If public local "services" are to be properly resolved by the Naming
     * Service, call this method with <code>serviceDN</code> set to the
     * <code>NamespaceName</code> attribute of the <code>LorviTec</code>
     * service entry.
     *
     * @param serviceKey The logical service key.
     * @param serviceDN The DN of the service.
     */
    public static void registerLocalService(String serviceKey, 
                                            String serviceDN) {
        
        // localServices is static, so registrations are shared by every instance in the JVM. A
        // repeated key replaces the earlier DN. DNs are normalized when stored, so later
        // comparisons use normalized forms.
        localServices.put(serviceKey, 
                          DirectoryService.normalizeDN(serviceDN));
        
        if (LOG.isInfoEnabled()) {
            LOG.info("registered local service " + serviceKey + ": " + 
                     serviceDN);
        }
    }

    /**
     * Resolve the local DN for a named service if one exists.
     * @param serviceKey The name of the service.
     * @return The DN, or <code>null</code>
     */
    public static String getLocalServiceDN(String serviceKey) {
        
        return (String) localServices.get(serviceKey);
    }

    /**
     * Get all local DNs.
     * @return The vector of locally-registered service DNs, which may be of
     * zero length.
     */
    public static Vector getLocalServiceDNs() {
        // Returns a copy taken from a Hashtable, so iteration order, and with it the priority
        // among local services in getService, is unspecified.
        return new Vector(localServices.values());
    }

    /**
     * Determine if a DN corresponds to a local service previously registered 
     * via local service registration.
     *
     * @param serviceDN
     *
     * @return <code>True</code> if this DN corresponds to a local service.
     *
     * @throws NamingServiceException
     */
    public static boolean isLocalService(String serviceDN) 
        throws NamingServiceException {
            
        // The argument is normalized the same way as stored DNs, then compared case-insensitively.
        String normalizedDN = DirectoryService.normalizeDN(serviceDN);

        Enumeration e = localServices.elements();
        boolean ret = false;

        while (e.hasMoreElements()) {
            if (normalizedDN.equalsIgnoreCase((String) e.nextElement())) {
                ret = true;
                break;
            }
        }

        if (LOG.isInfoEnabled()) {
            LOG.info("service \"" + serviceDN + "\" is " + 
                     ((ret) ? "" : "NOT ") + "a local service");
        }

        return ret;
    }

    /* Query LorviTec for ptcRuntimeServiceNumbers.
         * NB - the AU-registered ptcRuntimeServiceNumbers and ptcServiceNames
         * are distinct but may not have distinct alphabetic ranges - e.g. 
         * 'MgWeb' versus '6.3.5.3'. We use one or the other and make this side 
         * transparent to other components.
         */
    private static void getServiceDNs() throws NamingServiceException {

        NamingService instance = _getInstance();
            
        if (instance == null) {
            return;
        }
        else if (instance.serviceDNs != null) {
            return;
        }

        Vector v = new Vector();

        // With no provider or no search base, no query runs and serviceDNs stays null.
        if (instance.directoryProvider != null && 
            instance.serviceSearchBase != null) {

            // Without a VM name, the local host name is reversed label by label with ".default"
            // appended. For example, "web1.corp.local" becomes "local.corp.web1.default". That
            // value is then stored as the VM name.
            String myId = getVMName();
            
            if (myId == null) {
                
                // In lieu of a setVMName call, drop back to the FQDN
                StringTokenizer st = 
                    new StringTokenizer(getLocalHost(), ".");

                Vector components = new Vector();

                while (st.hasMoreTokens()) {
                    components.addElement(st.nextToken());
                }

                String search = "";
                int n = components.size();

                for (int i=n - 1;i >= 0;i--) {
                        
                    String element = (String) components.elementAt(i);
                    search+= element + ".";
                }
        
                search+= "default";

                myId = search;

                setVMName(myId);   
            }
   
            // This is an LDAP URL with subtree scope that matches application services whose
            // runtime name or service name equals myId.
            String filterQuery = instance.directoryProvider + 
                instance.serviceSearchBase + 
                "??sub?(&(objectclass=ptcApplicationService)" +
                "(|(ptcRuntimeServiceName=" + myId + ")" +
                "(ptcServiceName=" + myId + ")))";
            
            Group group = null;
            
            try {
                
                // Use local direct query, since we may not 
                // have a properly configured naming service yet
                group = new DirectoryService().queryObjects(filterQuery);
            } 
            catch(Exception e) {                                
                if (e instanceof NamingServiceException) {
                    throw (NamingServiceException) e;
                } else {
                    throw new NamingServiceException(e);
                }
            }
            
            // Only status 0 counts as success; any other status throws code 48 naming myId.
            // Elements without a dn are skipped.
            if (group != null && group.getStatus() == 0) {

                Enumeration ge = group.getElements();

                while (ge.hasMoreElements()) {
                    
                    Element ee = (Element) ge.nextElement();
                    String mappedDN = (String) ee.getValue("dn");
                    
                    if (mappedDN != null) {

                        v.addElement(DirectoryService.normalizeDN(mappedDN));
                        if (LOG.isInfoEnabled()) {
                            LOG.info("VM name: " + mappedDN);
                        }
                    }
                }

                // serviceDNs is set only here, so after one successful query, later calls return
                // early at the top.
                instance.serviceDNs = v;
            } 
            else {
                throw new NoSuchServiceException(RESOURCE, 
                                                 "48", 
                                                 new Object[] {myId});
            }
        }
    }

    /**
     * Get all resolved addresses for a given service.
     * This resolves and caches all potential candidate adapter destinations
     * for a given service and returns them from the service cache.
     *
     * @param serviceName Service name.
     *
     * @return Enumeration of zero, one or more ObjectDestination objects,
     * or <code>null</code> if there is no naming service instance.
     * @throws NamingServiceException
     */
    public static Enumeration getAllAddresses(String serviceName) 
        throws NamingServiceException {
            
        // Called for its side effect of resolving and caching candidates; its exceptions propagate
        // before the cache is read.
        getService(serviceName);      
        NamingService instance = _getInstance();
        return (instance == null) ? null : 
            instance.serviceCache.getAllAddresses(serviceName, Boolean.valueOf(true));
    }
    
    public static void addService(String serviceName, 
                                  ObjectDestination newDestination) {
        NamingService instance = _getInstance();        
        
        // Without an instance, the destination is silently dropped.
        if (instance == null) {
            return;
        }
        
        instance.serviceCache.addAddress(newDestination, 
                                         serviceName);
    }

    /**
     * Initialize global properties for the current VM name.
     * Currently this does nothing.
     */
    public static void setGlobalProperties() {
        
        setGlobalProperties(getVMName());
    }

    /**
     * Initialize global properties. Currently this does nothing.
     * 
     * @param vmName The VM
     */
    public static void setGlobalProperties(String vmName) {
    }
    
    public void reinitialize() throws NamingServiceException {
        // Rereads system properties into this instance. The cached serviceDNs and localHost are
        // kept.
        initialize(serviceName);
    }
    
    protected void initialize(String serviceName) 
        throws NamingServiceException {
        
        // Handle local directory provider. If not found (outside of 
        // an LorviTec context) assume LDAP.
        directoryProvider = System.getProperty(serviceName + 
                                               ".directoryProvider");

        if (directoryProvider == null) {
                
            int idx;
                
            if (propertySource != null && 
                (idx = propertySource.indexOf("://")) != -1 && 
                (propertySource.substring(0, idx).equalsIgnoreCase("ldap") || 
                 propertySource.substring(0, idx).equalsIgnoreCase("ldaps"))) 
            {
                if ((idx = propertySource.indexOf('/', idx + 3)) == -1) {  
                    directoryProvider = propertySource; // there wasn't a path
                } else {
                    directoryProvider = propertySource.substring(0, idx + 1);  
                }
            } else {
                directoryProvider = "ldap://localhost/";
            }
        }
        // A trailing slash is guaranteed because getServiceDNs appends the search base directly to
        // this URL.
        if (directoryProvider.endsWith("/") == false) {
            directoryProvider+= '/';
        }
            
        serviceSearchBase = System.getProperty(serviceName + 
                                               ".serviceSearchBase");
        serviceDomainBase = System.getProperty(serviceName + 
                                               ".serviceDomainBase");
            
        // Default to search base if not set; an empty value means none.
        if (serviceDomainBase == null) {
            serviceDomainBase = serviceSearchBase;
        }   

        if (serviceDomainBase != null && serviceDomainBase.equals("")) {
            serviceDomainBase = null;
        }   

        //Update the server cache TTL
        cacheTTL = Integer.parseInt(
            System.getProperty(serviceName + ".cacheTTL", "15")
            );

        {                        
            // Handle local entries defined as <serviceName>.service<n>.*
            String entryName;
            int idx = 1;
         
            while (true) {
                    
                // Entries are read as <serviceName>.service1, .service2 and so on, and reading
                // stops at the first index whose serviceName is missing or empty. With service1,
                // service2 and service4 defined, service4 is never read. idx is incremented after
                // use, so it ends two past the last entry that was found.
                String entry = serviceName + ".service" + idx++;
                            
                entryName = entry + ".serviceName";
                            
                String ename = entry + ".serviceAddress";
                String pname = entry + ".portNum";
                String snname = entry + ".objectSerializationType";
                String cname = entry + ".serviceClass";
                String sname = entry + ".serviceHosts";
                            
                String regName;
                String inetName = null;
                int port = 0;
                String className = null;
                String hosts = null;
                String snType = null;
                            
                regName = System.getProperty(entryName);
                            
                if (regName != null && !regName.equals("")) {
                        
                    // Register this one
                    inetName = System.getProperty(ename);
                    String portName = System.getProperty(pname);
                    className = System.getProperty(cname);
                    hosts = System.getProperty(sname);
                    snType = System.getProperty(snname, null);
                            
                    // Interpret port
                    if (portName != null) {
                        // A non-numeric portNum throws NumberFormatException out of initialize.
                        port = Integer.parseInt(portName);
                    }
                            
                    // Check for restrictive filter on this node
                    if (className != null && hosts != null) {
                                
                        String localhost = getLocalHost();
                                
                        // Something wants to be filtered by host
                        StringTokenizer st = 
                            new StringTokenizer(hosts, ", ");
                                
                        String allowed = null;
                                
                        while (st.hasMoreTokens()) {
                                    
                            allowed = st.nextToken().trim();
                            if (allowed.equalsIgnoreCase(localhost)) {
                                break;
                            }
                                    
                            allowed = null;
                        }
                                
                        // If the local host is not in serviceHosts, the class name is dropped, but
                        // the entry is still added to the cache below. The match is
                        // case-insensitive, and the list may be separated by commas or spaces.
                        if (allowed == null) {
                            className = null;
                        }       
                    }
                            
                    // With neither a class nor a port, the serviceAddress value is treated as the
                    // class name and the host is left null. This also applies when the host filter
                    // above has just cleared the class and no port was given.
                    if (className == null && port == 0) {
                        // No real entry, assume top-level is class name
                        className = inetName;
                        inetName = null;
                    }
                            
                    ObjectDestination destination = 
                        new ObjectDestination(inetName, 
                                              port, 
                                              className, 
                                              null, 
                                              0,
                                              snType);
                    serviceCache.addAddress(destination, regName);
                            
                    if (LOG.isInfoEnabled()) {
                        LOG.info("Preregistering service " + regName + 
                                 ", host=" + inetName + 
                                 ", port=" + port + 
                                 ", class=" + className);
                    }
                }
                else {
                    break; // Stop at first non-entry
                }                   
            }

            // Worked count: with service1 to service3 present, the loop breaks while reading
            // service4 with idx already 5, so idx - 2 = 3. With no entries, idx is 2 and nothing
            // is logged.
            if (idx > 2 && LOG.isInfoEnabled()) {
                LOG.info("Number of services predefined by properties: " + 
                         (idx - 2));
            }

            // Check for properties everywhere (local scope not allowed)
            if (!getServicePropertyNames(serviceName).hasMoreElements()) {

                Object[] args = new Object[] {serviceName, propertySource};
                throw new NamingServiceException(
                                                 RESOURCE, "166", args);
            }
        }
    }
    
    private static String getLocalHost() {
        
        String localhost = null;
        NamingService instance = _getInstance();
        
        // Returns null when there is no instance, even though a host name could be resolved.
        if (instance == null) {
            return null;
        }
        else {
            localhost = instance.localHost;
        }
            
        // The host name is resolved once and kept on the instance. On failure, "localhost" is used
        // and also kept.
        if (localhost == null) {
                
            try {
                localhost = InetAddress.getLocalHost().getHostName();
            } 
            catch (Exception e) {
                LOG.error("Failed to discover local host name, " +
                          "using \"localhost\"", e);
                localhost = "localhost";
            }   
        }

        if (instance != null) {
            instance.localHost = localhost;
        }

        return localhost;
    }
    
    private static void setProperties(String[] overrides, 
                                      String propertyLocator) 
    
        throws IOException { try {

            IEProperties props = getIEProperties();
            // The source is set and the properties are reset before overrides are applied, so the
            // reset cannot discard the overrides.
            props.setPropertySource(propertyLocator);
            props.resetProperties();
            
            Properties p = System.getProperties();
            
            if (overrides != null)
            {
                for (int i = 0 ; i < overrides.length ; i++ ) {
                    // Overrides are "name=value". Entries that do not split into exactly two
                    // tokens, such as "a=b=c" or "a=", are skipped. StringTokenizer merges
                    // adjacent delimiters, so "a==b" sets a to b. Values go into JVM-wide system
                    // properties.
                    StringTokenizer st = new StringTokenizer(overrides[i], "=");
                    if (st.countTokens() != 2) {
                        continue;
                    }
                    
                    String name = st.nextToken();
                    String value = st.nextToken();
                    
                    p.setProperty(name, value);      
                }
            }        
        }
        catch (Exception e) { 
            // Every failure surfaces as IOException; anything else is converted using its toString
            // text.
            if (e instanceof IOException) {
                throw (IOException) e;
            } else {
                throw new IOException(e.toString());
            }
        }
    }
    
    /**
     * Returns the current base system properties associated with this
     * Naming Service.
     *
     * @return The base <code>Properties</code>.
     */
    public Properties getProperties() {
        return System.getProperties();
    }
    
    /**
     * Gets the effective IEProperties for the CURRENT vmName.
     * @return IEProperties
     */
    public static IEProperties getIEProperties() {
        // Which properties environment this returns, and so which instance the static accessors
        // see, depends on IEProperties.getInstance for the current thread.
        return IEProperties.getInstance();
    }
    
    @Override
    public void refreshProperties() {

        IEProperties props = getIEProperties();
        
        String vmName =
          (String) props.getStaticObjectReference(VMNAME);

        // Copies the VM name back into the system property, since reloaded properties may not
        // carry it.
        if (vmName != null) {            
            System.setProperty(VMNAME,vmName);
        }
    }
    
    /**
     * Sets the cache lifetime for resolved ObjectDestinations on the
     * current naming service instance, if there is one.
     * @param seconds
     */
    public static void setServiceCacheTimeToLive(int seconds) {
        NamingService instance = _getInstance();        

        if (instance != null) {
            // The TTL is copied into each destination when it is built, so only destinations
            // resolved afterwards use the new value.
            instance.cacheTTL = seconds;
        }
    }

    /**
     * Gets the cacheTTL property.
     * 
     * @return time to live, or -1 if there is no instance
     */
    public static int getServiceCacheTimeToLive() {
        NamingService instance = _getInstance();        
        return (instance != null) ? instance.cacheTTL : -1;
    }
    
    /** Get the resolved services cache */
    public static ObjectServiceCache getServiceCache() {
        NamingService instance = _getInstance();        
        return (instance != null) ? instance.serviceCache : null;
    }
}
