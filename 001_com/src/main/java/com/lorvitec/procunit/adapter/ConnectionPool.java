package com.lorvitec.procunit.adapter;

import com.lorvitec.jmx.LorviTec;
import com.lorvitec.jmx.ldap.ServiceConfig;
import com.lorvitec.object.ObjectDestination;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.NotCompliantMBeanException;

import org.apache.log4j.Logger;

import wt.jmx.core.SelfAwareMBean;
import wt.log4j.LogR;

/**
 * Rough and ready connection pool for IPRs.
 */
public class ConnectionPool extends SelfAwareMBean implements ConnectionPoolMBean {

    private static final Logger LOG = LogR.getLogger(ConnectionPool.class.getName());

    /**
     * Guards creation and registration in POOLS, so two callers asking for the same destination
     * end up sharing one pool.
     */
    private static final Object lock = new Object();

    /**
     * One pool per destination.
     */
    private static  Map<ObjectDestination, ConnectionPool> POOLS =
        new HashMap<ObjectDestination, ConnectionPool>();

    /**
     * Every SocketWrapper draws an id from here, including the short-lived ones built only for
     * equals lookups, so ids are unique but not consecutive.
     */
    private AtomicInteger seq = new AtomicInteger();

    /**
     * This is for constructing MBean's objectnames.
     */
    private String[][] suffix;

    /**
     * host_port is the host:port of the target RSD server.
     */
    private String host_port;

    /**
     * Name identifying this pool (dn/host:port).
     */
    private String name;

    /**
     * Per-pool lock for the free and busy lists. It is separate from the static lock, so work on
     * one pool never blocks pool creation.
     */
    private final Object instance_lock;
    {
        instance_lock = new Object();
    }

    /**
     * 'free' and 'busy' lists are guarded by instance_lock. 'free' is a list of individual
     * SocketWrapper instances that are not busy.
     */
    private List<SocketWrapper> busy = new ArrayList<SocketWrapper>(10);

    private List<SocketWrapper> free = new ArrayList<SocketWrapper>(10);

    /**
     * The expirator periodically runs through the free list and closes connections
     * that have been idle for too long.
     */
    private Timer expirator;

    /**
     * tracked statistics
     */
    private long longestRequestTime = 0;
    private long shortestRequestTime = 0;
    private long totalRequestTime = 0;
    private long totalRequests = 0;

    static {
        // Stop the expirator timers when the JVM shuts down.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                ConnectionPool.shutdown();
            }
        });
    }


    /**
     * Construction requires knowledge of the RsdService (host/port) targeted.
     *
     * @param dest ObjectDestination for which a pool will be established.
     */
    private ConnectionPool(ObjectDestination dest) throws NotCompliantMBeanException {
        super(ConnectionPoolMBean.class);
        this.host_port = dest.getHost() + ":" + dest.getPort();
        name = dest.getDn() + '/' + host_port;

        if (LOG.isDebugEnabled()) {
            LOG.debug("New ConnectionPool " + name);
        }
        // The key is ie.pool and the value is ConnectionPool-host:port. For host h and port 4000
        // the value is ConnectionPool-h:4000.
        suffix = new String[][]{{"ie.pool", "ConnectionPool-" + host_port}};

        // The expiry timer starts with the pool. If the configured age is zero or negative, no
        // timer is created.
        resetExpirator();
    }

    public String[][] getObjectNameSuffix() {
        return suffix;
    }

    public static ConnectionPool findConnectionPool(ObjectDestination dest) {
        synchronized (lock) {
            return POOLS.get(dest);
        }
    }

    public static List<ConnectionPool> findConnectionPoolsByDn(String dn) {
        List<ConnectionPool> l = new ArrayList<ConnectionPool>();
        synchronized (lock) {
            for (ObjectDestination d : POOLS.keySet()) {
                if (dn.equals(d.getDn())) {
                    l.add(POOLS.get(d));
                }
            }
        }
        return l;
    }

    /**
     * This is how connections are retrieved.  One looks up the pool by destination, which
     * returns an instance of a ConnectionPool.  Once this is retrieved, you can get an IE-specific
     * connection from this.
     *
     * @param dest The ObjectDestination or RSD server to be connected to.
     * @return The ConnectionPool instance representing the pool for this server.
     */
    public static ConnectionPool getConnectionPool(ObjectDestination dest) {
        // Lookup and insert happen under one lock, so only one pool is ever built per destination.
        synchronized (lock) {
            ConnectionPool cp = findConnectionPool(dest);
            if (cp != null) {
                return cp;
            }
            try {
                cp = new ConnectionPool(dest);

                // The pool is attached to its service config only when LorviTec and a matching
                // config both exist. Otherwise it is still cached, just not attached.
                LorviTec ie = LorviTec.getInstance();
                if (ie != null) {
                    ServiceConfig sc = ie.findServiceConfigByDNorName(dest.getRuntimeName());
                    if (sc != null) {
                        sc.addChild(cp);
                    }
                }

                // A pool is cached only after its construction has succeeded.
                POOLS.put(dest, cp);
                return cp;
            } catch (NotCompliantMBeanException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }


    /**
     * Returns an unused pooled connection, or null if there are none.
     *
     * @return The Socket connection to a target RSD server
     */
    public Socket getConnection() {
        synchronized (instance_lock) {
            // A new socket is never opened here. A null result tells the caller to open one itself
            // and register it with makeBusy.
            if (getFreeConnections() == 0) {
                return null;
            }
            // Takes the oldest idle entry, since poolConnection appends to the end.
            SocketWrapper wrapper = free.remove(0);
            if (wrapper != null) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace("Found existing connection to " + host_port);
                }
                // A fresh wrapper is created, so the busy stamp is the hand-out time that
                // updateStatistics uses to time the request.
                makeBusy(wrapper.socket);
                return wrapper.socket;
            }
        }
        return null;
    }

    /**
     * Records the socket as busy.
     *
     * @param socket The socket under consideration.
     */
    public void makeBusy(Socket socket) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Marking socket as busy " + host_port);
        }
        synchronized (instance_lock) {
            // Callers must register sockets they opened themselves here too, or poolConnection
            // will not time them.
            busy.add(new SocketWrapper(socket));
        }
    }

    /**
     * Return a connection to the pool, if allowed.
     *
     * @param socket
     */
    public void poolConnection(Socket socket) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Pooling connection to " + host_port);
        }
        synchronized (instance_lock) {
            // This must run before the busy entry is removed, because the request duration comes
            // from that entry's stamp.
            updateStatistics(socket);
            // The match is by socket identity. A socket that was never marked busy is simply
            // skipped.
            busy.remove(new SocketWrapper(socket));
            // If we have too many connections already, go ahead
            // and actually close this one.
            if (getFreeConnections() >= getMaximumFreeConnections()) {
                close(socket);
            } else {
                // A new wrapper is stored, so the stamp marks when the socket went idle; expire()
                // measures age from it.
                free.add(new SocketWrapper(socket));
            }
        }
    }

    private void updateStatistics(Socket socket) {
        // Only the first busy entry for the socket is timed.
        for (SocketWrapper wrapper : busy) {
            if (wrapper.socket == socket) {
                long totalTime;

                totalRequests++;
                totalTime = System.currentTimeMillis() - wrapper.stamp;
                totalRequestTime += totalTime;

                // The first sample sets both bounds.
                if (totalRequests == 1) {
                    shortestRequestTime = longestRequestTime = totalTime;
                } else if (totalTime < shortestRequestTime) {
                    shortestRequestTime = totalTime;
                } else if (totalTime > longestRequestTime) {
                    longestRequestTime = totalTime;
                }

                break;
            }
        }
    }

    /**
     * Finish and close a socket, and make sure it gets taken out of the pool.
     *
     * @param socket The socket under consideration.
     */
    public void finishConnection(Socket socket) {
        if (LOG.isTraceEnabled()) {
            LOG.trace("Closing socket to " + host_port);
        }
        synchronized (instance_lock) {
            SocketWrapper wrapper = new SocketWrapper(socket);
            // Removes the socket from both lists, since the caller may not know which one holds
            // it.
            free.remove(wrapper);
            busy.remove(wrapper);
            close(socket);
        }
    }

    /**
     * Get the max nbr of connections to be cached, from the system property
     * com.lorvitec.maxConnectionCacheSize.
     *
     * @return the nbr of Sockets that will be cached.  If unset, it will default to 50.
     */
    public int getMaximumFreeConnections() {
        // Read on every call, so a changed property takes effect on the next return of a socket.
        return Integer.getInteger("com.lorvitec.maxConnectionCacheSize", 50);
    }

    /**
     * Connections older than this age (in seconds) will be closed.  Read from the
     * system property com.lorvitec.maxConnectionAge.
     *
     * @return the maximum age (in seconds) of a connection before it is terminated.  If unset, it will default to 60.
     */
    public int getMaximumConnectionAge() {
        return Integer.getInteger("com.lorvitec.maxConnectionAge", 60);
    }

    private long getMaximumConnectionAgeMS() {
        // With the default of 60 seconds this gives 60000 ms.
        return 1000 * getMaximumConnectionAge(); // ms
    }

    /**
     * This is invoked periodically by the expirator, and should scan for
     * old connections and eliminate them.  Normally this will not be a problem
     * when connections are in active use, but if not, one needs to periodically
     * remove / close them.
     */
    public void expire() {
        synchronized (instance_lock) {
            // Expired entries are collected first and removed afterwards, because removing inside
            // the for-each would throw ConcurrentModificationException.
            List<SocketWrapper> warr = new ArrayList<SocketWrapper>(getFreeConnections());
            long max_age = getMaximumConnectionAgeMS();
            long now = System.currentTimeMillis();
            for (SocketWrapper s : free) {
                // For example, with a 60000 ms limit, a socket that went idle at t=0 is closed by
                // the first run after t=60000.
                if (now > s.stamp + max_age) {
                    warr.add(s);
                }
            }
            free.removeAll(warr);
            for (SocketWrapper s : warr) {
                close(s.socket);
            }
        }
    }

    /**
     * The IOException is logged and swallowed, so one failing socket does not stop expire() or the
     * close-out loops.
     */
    private void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            LOG.error("Error closing socket.", e);
        }
        socket = null;
    }

    public int getFreeConnections() {
        return free.size();
    }

    public int getBusyConnections() {
        return busy.size();
    }

    public String[] getFreeConnectionInfo() {
        return getConnectionInfo(free);
    }

    public String[] getBusyConnectionInfo() {
        return getConnectionInfo(busy);
    }

    private String[] getConnectionInfo(List<SocketWrapper> lst) {
        synchronized (instance_lock) {
            String[] arr = new String[lst.size()];
            int i = 0;
            long now = System.currentTimeMillis();
            for (SocketWrapper w : lst) {
                // The id shown here is the value that killBusyConnection expects.
                arr[i++] = w.socket.toString() + " - (id:" + w.id + ") : " + (now - w.stamp) + " ms";
            }
            return arr;
        }
    }

    /**
     * An unknown id does nothing. finishConnection re-enters instance_lock, which is allowed
     * because Java monitors are reentrant. Returning right away avoids iterating the list it has
     * just changed.
     */
    public void killBusyConnection(int id) {
        synchronized (instance_lock) {
            for (SocketWrapper w : busy) {
                if (id == w.id) {
                    finishConnection(w.socket);
                    return;
                }
            }
        }
    }

    /**
     * The old timer is cancelled first, so at most one timer runs per pool. Call this again after
     * changing maxConnectionAge.
     */
    public final void resetExpirator() {
        if (expirator != null) {
            expirator.cancel();
        }

        long halflife = getMaximumConnectionAgeMS();
        if (halflife > 0) {
            expirator = new Timer(name + "-ConnectionPool-Expirator", true);
            expirator.schedule(new TimerTask() {
                public void run() {
                    expire();
                }
            }, halflife / 2, halflife / 2);
        }
    }

    /**
     * An inner class, so ids come from the owning pool's seq.
     */
    class SocketWrapper {
        Socket socket;
        long stamp;
        int id;

        SocketWrapper(Socket socket) {
            this.socket = socket;
            stamp = System.currentTimeMillis();
            id = seq.incrementAndGet();
        }

        /**
         * Equality uses only socket identity, so a freshly built wrapper finds the stored entry
         * regardless of its stamp or id.
         */
        public boolean equals(Object o) {
            return (o != null && o instanceof SocketWrapper &&
                    ((SocketWrapper) o).socket == this.socket);
        }
    }

    public long getShortestRequestTime() {
        return shortestRequestTime;
    }

    public long getLongestRequestTime() {
        return longestRequestTime;
    }

    public long getRequestCount() {
        return totalRequests;
    }

    public long getAverageRequestTime() {
        // Uses integer division in whole milliseconds, and returns 0 before any request has been
        // recorded.
        return totalRequests > 0 ? totalRequestTime / totalRequests : 0;
    }

    public long getTotalRequestTime() {
        return totalRequestTime;
    }

    static private void shutdown() {
        if (!POOLS.isEmpty()) {
            for (ConnectionPool cp : POOLS.values()) {
                if (cp.expirator != null) {
                    cp.expirator.cancel();
                }
            }
        }
    }

    /**
     * Entries are copied into a set first, because finishConnection removes them from free and
     * busy while the loop runs.
     */
    static void closeOutAllConnectionPools() {
        for (ObjectDestination dest : POOLS.keySet()) {
            ConnectionPool pool = POOLS.get(dest);
            Set<SocketWrapper> set = new HashSet<SocketWrapper>();
            synchronized (pool.instance_lock) {
                set.addAll(pool.free);
                set.addAll(pool.busy);
            }
            for (SocketWrapper wrapper : set) {
                pool.finishConnection(wrapper.socket);
            }
        }
    }
}
