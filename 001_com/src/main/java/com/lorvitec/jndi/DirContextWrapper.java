package com.lorvitec.jndi;

import com.lorvitec.jmx.ipc.IeCallRegistrar;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

import wt.jmx.core.MBeanUtilities;
import wt.jmx.core.StandardMBean;
import wt.util.CallInfo;

//
// InitialLdapContext wrapper instrumented.
//
public final class DirContextWrapper extends InitialLdapContext
{
    /**
     * CallInfo callKey type.
     */
    public static final String CALLINFO_TYPE = "JNDI";

    //--------------------------------------------------------------------
    static final double NANOS_PER_SECOND = 1000000000.0d;

    /**
     * Per-service statistics keyed by service name. Every read and write of the map and of the
     * lists in it happens while holding this map's monitor. Nothing in this class removes an
     * entry, so a service's list lasts as long as the class.
     */
    private static Map<String, DirContextServiceList> contexts = new HashMap<String, DirContextServiceList> (4);

    //-------------------------------------------------------------------------
    //
    // Optional monitor notified on register and unregister of each call.
    //
    private static DirContextMonitor monitor = null;

    //-------------------------------------------------------------------------
    //
    // Global error count across all wrappers.
    //
    private static final LongAdder ERROR_COUNT = new LongAdder ();

    //--------------------------------------------------------------------
    //
    // Instance fields
    private final String provider;
    /**
     * True only when the initial context factory is exactly the JDK LDAP factory class name; any
     * other factory, or none, gives false.
     */
    private final boolean usingLdap;

    /**
     * Null when the MBean support classes could not be loaded; otherwise exposes this wrapper's
     * most recent call.
     */
    final MBean mbean;

    /**
     * Per-call state, overwritten by register and read by the MBean. It describes only one call at
     * a time, so a wrapper should not run two instrumented calls at once.
     */
    private long id;
    private String service;
    private String action;
    private String object;
    private String description;
    private Throwable throwable;
    private long start;
    private long startNanos;
    private long end;
    private long endNanos;
    private long elapsed;

    //
    // CallInfo entry for the current call.
    //
    private CallInfo callInfo;

    //-----------------------------------------------------------------
    //
    // Constructors
    //
    public DirContextWrapper (Hashtable<?, ?> env) throws NamingException
    {
        // No connection request controls are passed to the LDAP context.
        super (env, null);
        this.provider = (String) env.get (Context.PROVIDER_URL);

        usingLdap = "com.sun.jndi.ldap.LdapCtxFactory".equals (env.get (Context.INITIAL_CONTEXT_FACTORY));

        MBean mbean = null;

        try
        {
            // A NoClassDefFoundError here leaves the wrapper usable without its MBean. A
            // NotCompliantMBeanException arrives as IllegalArgumentException and is not caught, so
            // it fails construction.
            mbean = MBean.newMBean (this);
        }
        catch (NoClassDefFoundError e)
        {
            mbean = null;
        }

        this.mbean = mbean;
    }

    //-----------------------------------------------------------------
    static void setMonitor (DirContextMonitor monitor)
    {
        DirContextWrapper.monitor = monitor;
    }

    //
    // getServiceName - name of the service associated with this wrapper.
    //
    public String getServiceName ()
    {
        return service;
    }

    public String getProvider ()
    {
        return provider;
    }

    public boolean usingLdap ()
    {
        return usingLdap;
    }

    //-------------------------------------------------------------------------
    //
    public void setService (String service)
    {
        this.service = service;
    }

    /**
     * Returns list of currently defined services based only on those service
     * names defined in the contexts map. Each time a wrapper is registered with a
     * new service associated with it, the service name is defined and stored in
     * this map.
     *
     * @return A String array containing defined services. If there are no
     *         services, then a zero length array is returned.
     */
    static String[] activeServiceNames ()
    {
        String[] serviceList;

        synchronized (contexts)
        {
            Set<String> services = contexts.keySet ();

            // The array is a copy made under the lock, so later changes to the map do not affect
            // it. An empty map gives a zero length array.
            serviceList = services.toArray (new String[services.size ()]);
        }

        return serviceList;
    }

    //-------------------------------------------------------------------------
    //
    // getContextList - get the DirContextServiceList for the service and
    // return it, creating it if needed.
    //
    // Synchronizes on contexts map.
    //
    static DirContextServiceList getContextList (String service)
    {
        DirContextServiceList ls;

        synchronized (contexts)
        {
            ls = contexts.get (service);
            if (ls == null)
            {
                // A null service is a valid HashMap key, so calls made before setService are
                // counted under a null service entry.
                ls = new DirContextServiceList (service, 10);
                contexts.put (service, ls);
            }
        }

        return ls;
    }

    //--------------------------------------------------------------------
    private static final AtomicLong idSequence = new AtomicLong ();

    //--------------------------------------------------------------------
    //
    // register - register LDAP call for tracking.
    // Update monitoring statistics. Register LDAP call with monitor if
    // enabled.
    //
    // Synchronizes on contexts map.
    //
    private void register (String action, String object, String desc)
    {
        // Ids start at 1 and are unique across all wrappers in this class loader.
        this.id = idSequence.incrementAndGet ();
        this.throwable = null;
        this.action = action;
        this.object = object;
        this.description = desc;

        // end of -1 marks the call as in progress until unregister sets it; see isCompleted.
        end = -1L;
        elapsed = 0L;
        start = System.currentTimeMillis ();
        startNanos = IeCallRegistrar.startJNDINanos ();

        //
        // Record usage statistics
        //
        synchronized (contexts)
        {
            // Monitor locks are reentrant, so the nested lock on contexts in getContextList does
            // not block here.
            DirContextServiceList ls = getContextList (service);

            //
            // Record total context nanos for the last period of known
            // context executions
            //
            ls.calculateLastActiveContextNanos (startNanos);

            //
            // Maintain active context count for this service.
            //
            ls.activeContexts++;

            // The same maximum check runs again in unregister before the decrement.
            if (ls.activeContexts > ls.summaryMaxActiveContexts)
            {
                ls.summaryMaxActiveContexts = ls.activeContexts;
            }

            //
            // Add to active contexts list
            //
            ls.add (this);
        }

        //
        // Register with monitor if enabled
        //
        if (monitor != null)
        {
            monitor.register (this);
        }

        // Pushed last and popped first in unregister, so the CallInfo entry stays nested inside
        // the statistics bookkeeping.
        callInfo = CallInfo.push (CALLINFO_TYPE, startNanos, id, desc);
    }

    //--------------------------------------------------------------------
    //
    // unregister - unregister LDAP call from tracking.
    //
    // Synchronizes on contexts map.
    //
    private void unregister ()
    {
        // Every register is paired with exactly one unregister through the finally blocks of the
        // instrumented methods.
        callInfo.pop ();

        end = System.currentTimeMillis ();
        endNanos = System.nanoTime ();
        elapsed = IeCallRegistrar.endJNDINanos (startNanos);

        //
        // Increment the error count
        //
        if (throwable != null)
        {
            // Global count is a LongAdder updated outside the lock; the per-service count below is
            // updated under it.
            ERROR_COUNT.increment ();
        }

        //
        // Record usage statistics
        //
        synchronized (contexts)
        {
            DirContextServiceList ls = getContextList (service);

            //
            // Record total context nanos for the last period of known
            // context executions
            //
            ls.calculateLastActiveContextNanos (endNanos);

            // Checked again before the decrement so the since-last-measurement maximum still
            // counts this call if that summary was lowered after register.
            if (ls.activeContexts > ls.summaryMaxActiveContexts)
            {
                ls.summaryMaxActiveContexts = ls.activeContexts;
            }

            //
            // Decrement active context count and increment total contexts
            //
            ls.activeContexts--;
            // Completed calls, failed ones included.
            ls.totalContexts++;

            if (throwable != null)
            {
                ls.totalErrorCount++;
            }

            //
            // Set the elapsed context execution time
            //
            ls.totalContextNanos += elapsed;

            // longestContextTime is cumulative; summaryLongestContextNanos covers only the period
            // since the last measurement.
            if (elapsed > ls.longestContextTime)
            {
                ls.longestContextTime = elapsed;
            }

            if (elapsed > ls.summaryLongestContextNanos)
            {
                ls.summaryLongestContextNanos = elapsed;
            }

            //
            // Remove from context list
            //
            ls.remove (this);
        }

        //
        // Unregister with monitor if enabled
        //
        if (monitor != null)
        {
            monitor.unregister (this);
        }
    }

    //--------------------------------------------------------------------
    //
    // Total number of active contexts accessible across wrappers.
    //
    static int getTotalActiveContexts ()
    {
        return IeCallRegistrar.getActiveJNDICalls ();
    }

    static long getTotalElapsedNanos ()
    {
        return IeCallRegistrar.getTotalElapsedJNDINanos ();
    }

    //--------------------------------------------------------------------
    //
    // Total number of context completed.
    //
    static long getTotalContexts ()
    {
        return IeCallRegistrar.getTotalJNDICalls ();
    }

    //-----------------------------------------------------------------
    //
    // Total contexts for currently executing thread.
    //
    public static long getContextsForThread ()
    {
        return IeCallRegistrar.getJNDICallsForThread ();
    }

    //-----------------------------------------------------------------
    //
    // Total contexts for specified thread.
    //
    public static long getContextsForThread (Thread thread)
    {
        return IeCallRegistrar.getJNDICallsForThread (thread);
    }

    //-----------------------------------------------------------------
    //
    // Total elapsed nanos for currently executing thread.
    //
    public static long getElapsedNanosForThread ()
    {
        return IeCallRegistrar.getElapsedJNDINanosForThread ();
    }

    //-----------------------------------------------------------------
    //
    // Total elapsed nanos for specified thread.
    //
    public static long getElapsedNanosForThread (Thread thread)
    {
        return IeCallRegistrar.getElapsedJNDINanosForThread (thread);
    }

    public static long getTotalErrorCount ()
    {
        return ERROR_COUNT.longValue ();
    }

    //-----------------------------------------------------------------
    //
    // Helper to join returning attribute names to a comma separated
    // String.
    //
    private String _attList (String[] attrs)
    {
        // Null or empty input gives an empty string. Example: {"cn","mail"} gives "cn,mail".
        String result = "";

        if (attrs != null && attrs.length > 0)
        {
            StringBuilder sb = new StringBuilder ();

            for (int i = 0; i < attrs.length; ++i)
            {
                sb.append (attrs[i]).append ((i < (attrs.length - 1)) ? "," : "");
            }

            result = sb.toString ();
        }

        return result;
    }

    //-----------------------------------------------------------------
    //
    // Helper to extract attribute IDs from attributes to comma
    // separated String.
    //
    private String _attList (Attributes attrs) throws NamingException
    {
        String result = "";

        // Null or an empty attribute set both give an empty string. This runs before register, so
        // a NamingException from getIDs leaves the call unrecorded.
        if (attrs != null)
        {
            StringBuilder sb = new StringBuilder ();
            NamingEnumeration<String> ne = attrs.getIDs ();

            while (ne.hasMore ())
            {
                sb.append (ne.next ()).append (ne.hasMore () ? "," : "");
            }

            result = sb.toString ();
        }

        return result;
    }

    //-------------------------------------------------------------------------
    //
    // InitialLdapContext override - instrument search(3)
    //
    @Override
    public NamingEnumeration<SearchResult> search (String name, String filterExpr, SearchControls searchControls)
            throws NamingException
    {
        // CompositeName.add adds the string as one component without parsing it, so a '/' in it is
        // not a separator.
        return search (new CompositeName ().add (name), filterExpr, searchControls);
    }

    //-------------------------------------------------------------------------
    //
    // InitialLdapContext override - instrument search(3)
    //
    @Override
    public NamingEnumeration<SearchResult> search (Name name, String filterExpr, SearchControls searchControls)
            throws NamingException
    {
        // A null searchControls fails here, before register, so the call is not recorded.
        int ldapScope = searchControls.getSearchScope ();

        // Any scope other than subtree or one-level is reported as "base".
        String ldapScopeStr = ldapScope == SearchControls.SUBTREE_SCOPE
                ? "sub"
                : ldapScope == SearchControls.ONELEVEL_SCOPE ? "one" : "base";

        String ldapAttrs = _attList (searchControls.getReturningAttributes ());

        // Description format is "search provider/name?attrs?scope?filter". The attrs are empty
        // when all attributes are returned.
        register ("search", name.toString (),
                "search " + provider + '/' + name + '?' + ldapAttrs + '?' + ldapScopeStr + '?' + filterExpr);

        try
        {
            // Timing stops when this returns. Reading the returned enumeration afterwards is not
            // included in elapsed or in the active count.
            return super.search (name, filterExpr, searchControls);
        }
        catch (Throwable t)
        {
            // Recorded before the finally block runs, so unregister counts the error. Rethrowing a
            // Throwable compiles because the try body throws only NamingException or unchecked
            // types.
            this.throwable = t;
            throw t;
        }
        finally
        {
            // Runs on success and failure alike, keeping activeContexts balanced.
            unregister ();
        }
    }

    //-----------------------------------------------------------------
    //
    // InitialLdapContext override - instrument createSubContext (1)
    //
    @Override
    public Context createSubcontext (Name name) throws NamingException
    {
        register ("createSubContext", name.toString (), "createSubContext " + provider + '/' + name);

        try
        {
            return super.createSubcontext (name);
        }
        catch (Throwable t)
        {
            this.throwable = t;
            throw t;
        }
        finally
        {
            unregister ();
        }
    }

    //-----------------------------------------------------------------
    //
    // InitialLdapContext override - instrument createSubContext (2)
    //
    @Override
    public DirContext createSubcontext (Name name, Attributes attributes) throws NamingException
    {
        // Built before register, so a failure listing the attribute IDs leaves no active call
        // behind.
        String ldapAttrs = _attList (attributes);

        //
        // Register the initial information for the LDAP call.
        //
        register ("createSubContext", name.toString (), "createSubContext " + provider + '/' + name + '?' + ldapAttrs);

        try
        {
            //
            // Call the inherited createSubContext method
            //
            return super.createSubcontext (name, attributes);
        }
        catch (Throwable t)
        {
            //
            // Call still failed - throw the error
            //
            this.throwable = t;
            throw t;
        }
        finally
        {
            unregister ();
        }
    }

    //-----------------------------------------------------------------
    //
    // InitialLdapContext override - instrument destroySubContext (1)
    //
    @Override
    public void destroySubcontext (Name name) throws NamingException
    {
        register ("destroySubContext", name.toString (), "destroySubContext " + provider + '/' + name);

        try
        {
            super.destroySubcontext (name);
        }
        catch (Throwable t)
        {
            this.throwable = t;
            throw t;
        }
        finally
        {
            unregister ();
        }
    }

    //-----------------------------------------------------------------
    //
    // InitialLdapContext override - instrument lookup (1).
    //
    @Override
    public Object lookup (String name) throws NamingException
    {
        //
        // Register the initial information for the LDAP call.
        //
        register ("lookup", name, "lookup " + provider + '/' + name);

        try
        {
            return super.lookup (name);
        }
        catch (Throwable t)
        {
            //
            // Call still failed - throw the error
            //
            this.throwable = t;
            throw t;
        }
        finally
        {
            unregister ();
        }
    }

    //-----------------------------------------------------------------
    //
    // InitialLdapContext override - instrument getAttributes (2)
    //
    @Override
    public Attributes getAttributes (String name, String[] attrs) throws NamingException
    {
        return getAttributes (new CompositeName ().add (name), attrs);
    }

    //-----------------------------------------------------------------
    //
    // InitialLdapContext override - instrument getAttributes (2)
    //
    @Override
    public Attributes getAttributes (Name name, String[] attrs) throws NamingException
    {
        String ldapAttrs = _attList (attrs);

        //
        // Register the initial information for the LDAP call.
        //
        register ("getAttributes", name.toString (), "getAttributes " + provider + '/' + name + '?' + ldapAttrs);

        try
        {
            //
            // Call the getAttrs method inherited
            //
            return super.getAttributes (name, attrs);
        }
        catch (Throwable t)
        {
            //
            // Call still failed - throw the error
            //
            this.throwable = t;
            throw t;
        }
        finally
        {
            unregister ();
        }
    }

    //-----------------------------------------------------------------
    //
    // InitialLdapContext override - instrument modifyAttributes (3)
    //
    @Override
    public void modifyAttributes (String name, int modOp, Attributes attrs) throws NamingException
    {
        modifyAttributes (new CompositeName ().add (name), modOp, attrs);
    }

    //-----------------------------------------------------------------
    //
    // InitialLdapContext override - instrument modifyAttributes (3)
    //
    @Override
    public void modifyAttributes (Name name, int modOp, Attributes attrs) throws NamingException
    {
        String ldapAttrs = _attList (attrs);
        // Any modOp other than add or remove is reported as "replace".
        String modOpStr = modOp == DirContext.ADD_ATTRIBUTE
                ? "add"
                : modOp == DirContext.REMOVE_ATTRIBUTE ? "remove" : "replace";

        //
        // Register the initial information for the LDAP call.
        //
        register ("modifyAttributes", name.toString (),
                "modifyAttributes/" + modOpStr + ' ' + provider + '/' + name + '?' + ldapAttrs);

        try
        {
            //
            // Call the modifyAttributes method inherited
            //
            super.modifyAttributes (name, modOp, attrs);
        }
        catch (Throwable t)
        {
            //
            // Call still failed - throw the error
            //
            this.throwable = t;
            throw t;
        }
        finally
        {
            unregister ();
        }
    }

    //-----------------------------------------------------------------
    //
    // InitialLdapContext override - instrument list (1).
    //
    @Override
    public NamingEnumeration<NameClassPair> list (String name) throws NamingException
    {
        //
        // Register the initial information for the LDAP call.
        //
        register ("list", name, "list " + provider + '/' + name);

        try
        {
            return super.list (name);
        }
        catch (Throwable t)
        {
            //
            // Call still failed - throw the error
            //
            this.throwable = t;
            throw t;
        }
        finally
        {
            unregister ();
        }
    }

    //-----------------------------------------------------------------
    //
    // InitialLdapContext override - instrument rename (2)
    //
    @Override
    public void rename (Name oldName, Name newName) throws NamingException
    {
        register ("rename", oldName.toString (), "rename " + provider + '/' + oldName + " to " + newName);

        try
        {
            super.rename (oldName, newName);
        }
        catch (Throwable t)
        {
            this.throwable = t;
            throw t;
        }
        finally
        {
            unregister ();
        }
    }

    //-----------------------------------------------------------------
    //
    // InitialLdapContext override - instrument modifyAttributes (2)
    //
    @Override
    public void modifyAttributes (Name name, ModificationItem[] mods) throws NamingException
    {
        // Null mods give an empty list. A null element or attribute fails here, before register.
        // Example: mods for cn and mail give "cn,mail".
        String ldapAttrs = "";

        if (mods != null)
        {
            StringBuilder sb = new StringBuilder ();

            for (int i = 0; i < mods.length; ++i)
            {
                sb.append (mods[i].getAttribute ().getID ());

                if (i < (mods.length - 1))
                {
                    sb.append (',');
                }
            }
            ldapAttrs = sb.toString ();
        }
        //
        // Register the initial information for the LDAP call.
        //
        register ("modifyAttributes", name.toString (), "modifyAttributes " + provider + '/' + name + '?' + ldapAttrs);

        try
        {
            //
            // Call the modifyAttributes method inherited
            //
            super.modifyAttributes (name, mods);
        }
        catch (Throwable t)
        {
            //
            // Call still failed - throw the error
            //
            this.throwable = t;
            throw t;
        }
        finally
        {
            unregister ();
        }
    }

    //-----------------------------------------------------------------
    //
    // DirContextWrapper MBean
    //
    static final class MBean extends StandardMBean implements DirContextWrapperMBean
    {
        ObjectName objectName;
        DirContextWrapper wrapper;

        //----------------------------------------------
        //
        // Constructor
        //
        MBean (DirContextWrapper wrapper) throws NotCompliantMBeanException
        {
            // Attributes are exposed through the DirContextWrapperMBean interface, not through
            // this class.
            super (DirContextWrapperMBean.class);
            this.wrapper = wrapper;
        }

        static MBean newMBean (DirContextWrapper wrapper)
        {
            MBean rv;

            try
            {
                rv = new MBean (wrapper);
            }
            catch (NotCompliantMBeanException e)
            {
                //
                // Convert to IllegalArgumentException
                //
                throw new IllegalArgumentException (e);
            }

            return rv;
        }

        //----------------------------------------------
        //
        // DirContextWrapperMBean
        //
        public long getId ()
        {
            // Getters read the wrapper's fields without locking and reflect its most recent call.
            return wrapper.id;
        }

        public String getServiceName ()
        {
            return wrapper.service;
        }

        public String getAction ()
        {
            return wrapper.action;
        }

        public String getObject ()
        {
            return wrapper.object;
        }

        public String getDescription ()
        {
            return wrapper.description;
        }

        public boolean isError ()
        {
            return (wrapper.throwable != null);
        }

        Throwable getException ()
        {
            return wrapper.throwable;
        }

        public String getExceptionClass ()
        {
            return wrapper.throwable != null ? wrapper.throwable.getClass ().getName () : null;
        }

        public String getExceptionMessage ()
        {
            return wrapper.throwable != null ? wrapper.throwable.getMessage () : null;
        }

        public String[] getExceptionStackTrace ()
        {
            return MBeanUtilities.getExceptionStackTrace (wrapper.throwable);
        }

        public boolean isCompleted ()
        {
            // 0 before any call, -1 while a call runs, and a wall-clock time once it ends.
            return wrapper.end > 0L;
        }

        public Timestamp getStartTime ()
        {
            // Before the first call start is 0, giving the epoch.
            return new Timestamp (wrapper.start);
        }

        long getElapsedTotalNanos ()
        {
            // 0 while a call is in progress.
            return wrapper.elapsed;
        }

        public double getElapsedTotalSeconds ()
        {
            // Example: 1,500,000,000 ns gives 1.5 seconds.
            return (getElapsedTotalNanos () / NANOS_PER_SECOND);
        }
    }

    //
    // DirContextServiceList - This just extends ArrayList where the services
    // name is a field - we tack gathered system health stats to it each time
    // we execute.
    //
    static class DirContextServiceList extends ArrayList<DirContextWrapper>
    {
        //-------------------------------------------------------------------------
        //
        // Usage statistics
        //
        String service;
        /**
         * All counters here are changed only while holding the contexts map lock.
         */
        int activeContexts = 0;
        //
        // Cumulative
        long totalContexts = 0L;
        long totalErrorCount = 0L;
        long totalContextNanos = 0L;
        long longestContextTime = 0L;
        //
        // Since the last measurement
        long summaryLongestContextNanos = 0L;
        int summaryMaxActiveContexts = 0;
        /**
         * Sum of list size times nanoseconds, i.e. active-call time across overlapping calls.
         */
        long totalActiveContextNanos = 0L; // cumulative
        /**
         * Start of the current interval for totalActiveContextNanos; set when the list is created.
         */
        long lastActiveContextChange = System.nanoTime ();
        long lastTime = System.currentTimeMillis ();
        long lastTotalCompletedContexts = 0L;
        long lastTotalErrorCount = 0L;
        long lastTotalContextNanos = 0L;
        long lastTotalActiveContextNanos = 0L;

        DirContextServiceList (String service)
        {
            // Capacity 0 here; getContextList uses the other constructor with 10.
            super (0);

            this.service = service;
        }

        DirContextServiceList (String service, int capacity)
        {
            super (capacity);

            this.service = service;
        }

        //---------------------------------------------
        //
        // calculateLastActiveContextNanos - calculate the amount of time for the
        // last period before the call to this and change the
        // lastActiveContextChange flag to match the time passed as a parameter.
        //
        // Is the 'synchronized' here meaningful?  All calls to this method are
        // already locked via the contexts map.
        //
        synchronized void calculateLastActiveContextNanos (long newChangeTime)
        {
            // Equal or earlier times are ignored, so the total never moves backwards and the
            // marker only advances.
            if (newChangeTime > lastActiveContextChange)
            {
                int size = size ();
                if (size != 0)
                {
                    // size is widened to long before multiplying. Example: 3 active calls over
                    // 4,000 ns add 12,000.
                    totalActiveContextNanos += (size * (newChangeTime - lastActiveContextChange));
                }

                lastActiveContextChange = newChangeTime;
            }
        }
    }
}
