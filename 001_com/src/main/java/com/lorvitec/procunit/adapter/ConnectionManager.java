/*
 * Connects a caller to a service found by name through NamingService, either by building an
 * in-process IeProcessor or by taking a socket from per-destination connection pools. The
 * constructor runs init, which picks in-process mode when a looked-up destination names a class
 * and otherwise builds a port-ordered map of pools. connect then fills the processor or the socket
 * field, and close(finish) pools or finishes the socket. A remote destination is chosen by a
 * per-thread affinity list first, then by a load balancer cached per runtime name. Returned
 * streams wrap the socket's streams, so closing them leaves the socket open.
 */
package com.lorvitec.procunit.adapter;

import com.lorvitec.au.DefaultSocketFactory;
import com.lorvitec.au.NamingService;
import com.lorvitec.au.NamingServiceException;
import com.lorvitec.au.ServiceUnavailableException;
import com.lorvitec.au.SocketFactory;
import com.lorvitec.exception.fatal.IEInternalServiceException;
import com.lorvitec.log.LogWriter;
import com.lorvitec.object.IeMultipartOutputStream;
import com.lorvitec.object.LoadBalancer;
import com.lorvitec.object.ObjectServiceCache;
import com.lorvitec.object.ObjectDestination;
import com.lorvitec.object.RoundRobinLoadBalancer;
import com.lorvitec.procunit.IeMultithreadedProcessor;
import com.lorvitec.procunit.IeProcessor;
import com.lorvitec.util.IEException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

class ConnectionManager {
  /*
   * -- Constants--
   */
  private static final ThreadLocal<List<ObjectDestination>> DESTINATIONS_REQUIRING_AFFINITY = new ThreadLocal<List<ObjectDestination>>();

  private static final Logger LOG = LogR.getLogger(ConnectionManager.class.getName());

  private static final String RESOURCE = "com.lorvitec.util.IEResource";

  /**
   * Used only when the load balancer returns no destination, to pick one of the remaining pool
   * keys.
   */
  private static final Random RANDOM = new Random();
  /*
   * -- Object members --
   */
  /**
   * Destination is only set in-process, or just after a successful
   * out-of-process lookup
   */
  private ObjectDestination destination = null;
  /**
   * Only used for in-process.
   */
  private ObjectServiceCache processorCache = null;
  /**
   * Exists if out-of-process.
   */
  private Map<ObjectDestination, ConnectionPool> socketPools = null;

  private final LogWriter logWriter;

  private final String lookupName;
  /**
   * Exists if a processor was constructed
   */
  private IeProcessor processor = null;

  /**
   * True only while the current socket was chosen through the thread's affinity list;
   * getMultipartOutputStream then refuses to reconnect elsewhere.
   */
  private boolean affinityConnection = false;
  /**
   * Should exist if processor is null and out-of-process lookup was successful.
   */
  private Socket socket = null;
  /**
   * Exists only when a valid socket exists.
   */
  private ConnectionPool connectionPool = null;

  ConnectionManager(String lookupName, LogWriter logWriter) throws NamingServiceException {
    this.lookupName = lookupName;
    this.logWriter = logWriter;
    // init throws NamingServiceException when the lookup fails, so construction fails too.
    init();
  }

  /**
   * Resets all lookup-derived fields before looking up again, because getSocket calls it a second
   * time to redo the lookup after a redundant destination failed.
   */
  private void init() throws NamingServiceException {
    destination = null;
    processorCache = null;
    socketPools = null;
    processor = null;
    connectionPool = null;
    List<ObjectDestination> remoteDestinations = null;

    Enumeration<ObjectDestination> lookupRes = NamingService.getAllAddresses(lookupName);
    while (lookupRes.hasMoreElements()) {
      ObjectDestination dest = lookupRes.nextElement();
      // A destination carrying a class name means in-process; the loop stops there, and remote
      // destinations collected before it are dropped.
      if (dest.getClassName() != null) {
        destination = dest;
        // In-process.
        break;
      }

      if (remoteDestinations == null)
        remoteDestinations = new ArrayList<ObjectDestination>();

      remoteDestinations.add(dest);
    }

    if (destination != null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("In-process service " + destination);
      }
      this.processorCache = NamingService.getServiceCache();
    } else {
      boolean debug = LOG.isDebugEnabled();
      if (debug)
        LOG.debug("Out-of-process service/s, fetching connection pools");

      // Keys are compared by port and then host, ignoring case as ObjectDestination.equals does,
      // so destinations with the same port on different hosts stay separate entries. Iteration
      // runs in ascending port order, and the subtraction cannot overflow for ports in 0..65535.
      this.socketPools = new TreeMap<ObjectDestination, ConnectionPool>(new Comparator<ObjectDestination>() {
        public int compare(final ObjectDestination o1, final ObjectDestination o2) {
          int c = o1.getPort() - o2.getPort();
          return c != 0 ? c : o1.getHost().compareToIgnoreCase(o2.getHost());
        }
      });

      for (ObjectDestination rdest : remoteDestinations) {
        if (debug)
          LOG.debug("destination " + rdest);

        // Each destination maps to the pool that ConnectionPool.getConnectionPool returns for it.
        socketPools.put(rdest, ConnectionPool.getConnectionPool(rdest));
      }
    }
  }

  ObjectDestination getDestination() {
    return destination;
  }

  String getRuntimeServiceName() {
    return destination != null ? destination.getRuntimeName() : null;
  }

  String getRequestContentType() {
    return destination != null ? destination.getContentType() : null;
  }

  String getDn() {
    return destination != null ? destination.getDn() : null;
  }

  int getRemotePort() {
    // -1 means no socket is held, including the in-process case.
    return socket != null ? socket.getPort() : -1;
  }

  boolean isConnected() {
    return processor != null || socket != null;
  }

  /**
   * Requires a current destination, so callers must have connected at least once; the list is per
   * thread, so affinity does not carry over to other threads.
   */
  void setRequiresAffinity(final boolean requiresAffinity) {
    if (destination == null) {
      throw new IllegalStateException("No current destination to maintain affinity with.");
    }

    List<ObjectDestination> l = DESTINATIONS_REQUIRING_AFFINITY.get();
    if (requiresAffinity) {
      if (LOG.isInfoEnabled()) {
        LOG.info("Destination requires connection affinity: " + destination);
      }

      if (l == null)
        DESTINATIONS_REQUIRING_AFFINITY.set(l = new ArrayList<ObjectDestination>());

      l.add(destination);
    } else if (l != null) {
      if (l.remove(destination)) {
        if (LOG.isInfoEnabled()) {
          LOG.info("Destination no longer requires connection affinity: " + destination);
        }
      } else if (LOG.isDebugEnabled()) {
        LOG.debug("Current destination didn't require affinity.");
      }
    }
  }

  /**
   * In-process lookups are tried first; getSocket returns null only when no remote pools exist and
   * otherwise either yields a socket or throws ServiceUnavailableException.
   */
  boolean connect() throws IEException {
    processor = _getProcessor();
    if (processor != null)
      return true;
    socket = getSocket();
    return socket != null;
  }

  /**
   * finish closes the connection through its pool and drops one affinity entry for the
   * destination; otherwise the socket goes back to the pool for reuse. Both fields are cleared
   * either way, so isConnected is false afterwards.
   */
  void close(boolean finish) {
    if (socket != null) {
      if (finish) {
        connectionPool.finishConnection(socket);
        setRequiresAffinity(false);
      } else {
        connectionPool.poolConnection(socket);
      }
      if (LOG.isTraceEnabled()) {
        LOG.trace((finish ? "Closed" : "Pooled") + " socket.  Connection pool free: " + connectionPool.getFreeConnections()
            + " busy: " + connectionPool.getBusyConnections());
      }
    }
    processor = null;
    socket = null;
  }

  IeProcessor getProcessor() {
    return processor;
  }

  InputStream getInputStream(boolean interruptable) throws IEException {
    if (socket == null) {
      throw new IEInternalServiceException(RESOURCE, "65", null);
    }

    try {
      return new AdapterInputStream(socket.getInputStream(), interruptable);
    } catch (IOException e) {
      throw new IEInternalServiceException(e);
    }
  }

  /**
   * Retries until a stream is built: a SocketException finishes the broken socket and, unless it
   * was an affinity connection, reconnects through connect, possibly to another destination. If
   * connect yields no socket, the next getOutputStream call throws.
   */
  IeMultipartOutputStream getMultipartOutputStream(final String boundary) throws IEException {
    IeMultipartOutputStream out = null;

    while (out == null) {
      try {
        out = new IeMultipartOutputStream(getOutputStream(), boundary);
      } catch (SocketException e) {
        close(true);
        if (affinityConnection) {
          LOG.info("Error constructing multi-part stream on existing connection requiring affinity.", e);
          throw new IEInternalServiceException(e);
        } else {
          LOG.info("Error constructing multi-part stream on existing connection, attempting to establish a new connection.", e);
          connect();
        }
      } catch (IOException e) {
        LOG.error("IOException constructing multi-part stream on existing connection.", e);
        throw new IEInternalServiceException(e);
      }
    }

    return out;
  }

  private OutputStream getOutputStream() throws IEException {
    if (socket == null) {
      throw new IEInternalServiceException(RESOURCE, "65", null);
    }

    try {
      return new AdapterOutputStream(socket.getOutputStream());
    } catch (IOException e) {
      throw new IEInternalServiceException(e);
    }
  }

  /**
   * Returns the in-process processor, caching it if multithreaded
   * @throws IEException
   */
  private IeProcessor _getProcessor() throws IEException {
    // No cache means out-of-process mode, so connect falls through to getSocket.
    if (processorCache == null)
      return null;

    boolean debug = LOG.isDebugEnabled();

    if (debug)
      LOG.debug("getProcessor for " + destination);

    String dn = destination.getDn();
    ObjectServiceCache.IeProcessorWrapper pw = processorCache.getProcessor(dn);
    if (pw != null) {
      if (debug)
        LOG.debug("Found cached processor.");
      return pw.processor;
    }

    IeProcessor processor;
    try {
      Class<?> processorClass = Class.forName(destination.getClassName());
      // Locking on the Class object serialises construction across every manager using the same
      // processor class; the second cache check inside the lock returns a processor another thread
      // finished while this one waited.
      synchronized (processorClass) {
        // check if there was a simultaneously constructed processor
        pw = processorCache.getProcessor(dn);
        if (pw != null) {
          if (debug)
            LOG.debug("Using simultaneously constructed processor.");
          return pw.processor;
        }

        if (debug)
          LOG.debug("Creating.");

        processor = (IeProcessor) processorClass.newInstance();

        if (debug)
          LOG.debug("Initializing.");

        processor.initialize(destination.getRuntimeName(), logWriter);

        // Only multithreaded processors are cached, so any other processor is built and
        // initialised anew on each connect.
        if (processor instanceof IeMultithreadedProcessor) {
          if (debug)
            LOG.debug("Caching new multi-threaded processor.");

          processorCache.putProcessor(dn, destination, processor);
        }
      }
    } catch (ClassNotFoundException cnfe) {
      LOG.error("Error constructing/initializing IeProcessor", cnfe);
      throw new IEInternalServiceException(cnfe);
    } catch (InstantiationException ie) {
      LOG.error("Error constructing/initializing IeProcessor", ie);
      throw new IEInternalServiceException(ie);
    } catch (IllegalAccessException iae) {
      LOG.error("Error constructing/initializing IeProcessor", iae);
      throw new IEInternalServiceException(iae);
    }

    return processor;
  }

  private Socket getSocket() throws IEException {
    // Reset first so a previous affinity connection does not mark this one.
    affinityConnection = false;
    if (socketPools == null || socketPools.isEmpty()) {
      return null;
    }
    Socket socket = null;
    try {
      final boolean debug = LOG.isDebugEnabled();
      final List<ObjectDestination> l = DESTINATIONS_REQUIRING_AFFINITY.get();
      // Affinity wins over load balancing: the first pool key equal to an entry of the thread's
      // list is used directly, with no fallback to other destinations if it fails.
      if (l != null && !l.isEmpty()) {
        for (ObjectDestination d2 : l) {
          Iterator<ObjectDestination> i = socketPools.keySet().iterator();
          while (i.hasNext()) {
            ObjectDestination dest = i.next();
            if (d2.equals(dest)) {
              if (LOG.isInfoEnabled())
                LOG.info("Connection requires affinity with " + dest);

              affinityConnection = true;
              return socket = getSocket(dest);
            }
          }
        }
      }

      // The lowest-port key becomes the current destination so that the single-destination branch
      // and getLoadBalancer have a destination to read.
      this.destination = socketPools.keySet().iterator().next();

      // a single destination is tried once; if redundant, it is marked
      // stale and the lookup is redone
      if (socketPools.size() == 1) {
        if (debug)
          LOG.debug("Single destination.");

        try {
          return socket = getSocket(destination);
        } catch (IEException ie) {
          if (LOG.isInfoEnabled())
            LOG.info("Failed to get connection to " + destination, ie);
        }
        // Only a redundant destination earns a new lookup; after init the loop below balances
        // across whatever destinations the new lookup returned.
        if (destination.isRedundant()) {
          LOG.debug("Destination is re-dundant, invalidating cache and re-performing NamingService lookup.");
          destination.makeStale();
          init(); // re-lookup
          this.destination = socketPools.keySet().iterator().next();
        } else {
          return null;
        }
      }

      LoadBalancer balancer = getLoadBalancer(destination.getRuntimeName());
      List<ObjectDestination> failedConnections = null;

      // A failed destination is removed from this manager's map, so each pass either ends with a
      // socket or shrinks the set, and the loop stops when the set is empty.
      while (socket == null) {
        final Set<ObjectDestination> destinations = socketPools.keySet();
        if (destinations.isEmpty())
          break; // error spinning condition

        destination = balancer.select(destinations);
        if (destination == null) {
          // log error and pick a random one
          LOG.error("Load balancing failed.");

          // Example: with 3 destinations and nextInt() returning -7, -7 % 3 is -1, abs gives 1,
          // and the iterator stops on the second key in port order.
          int j = Math.abs(RANDOM.nextInt() % destinations.size());
          int i = 0;
          Iterator<ObjectDestination> iter = destinations.iterator();
          while (iter.hasNext()) {
            destination = iter.next();
            if (i == j)
              break;

            i++;
          }
        }

        if (debug)
          LOG.debug("Attempting to get connection to " + destination);

        try {
          if ((socket = getSocket(destination)) != null)
            break;
        } catch (IEException e) {
          if (LOG.isInfoEnabled())
            LOG.info("Failed to get connection to " + destination);

          if (failedConnections == null)
            failedConnections = new ArrayList<ObjectDestination>();

          failedConnections.add(destination);
          socketPools.remove(destination);
        }
      }

      // Failed destinations are marked stale only when another destination succeeded; if all fail,
      // none are marked and the finally block throws.
      if (socket != null && failedConnections != null) {
        Iterator<ObjectDestination> iter = failedConnections.iterator();
        while (iter.hasNext()) {
          ObjectDestination dest = iter.next();
          if (debug)
            LOG.debug("Marking destination as stale (failed connection attempt) " + dest);

          dest.makeStale();
        }
      }
    } finally {
      // Because this runs on every exit, any path leaving socket null, including an exception from
      // the affinity path, ends in ServiceUnavailableException naming lookupName.
      if (socket == null) {
        throw new ServiceUnavailableException(RESOURCE, "49", new Object[] { lookupName });
      }
    }

    return socket;
  }

  /**
   * Sets destination, connectionPool and socket as a side effect, so close later acts on the pool
   * the socket came from.
   */
  private Socket getSocket(final ObjectDestination desiredDestination) throws IEException {
    destination = desiredDestination;
    connectionPool = socketPools.get(desiredDestination);
    socket = null;
    // Holding the pool's lock covers both taking a pooled socket and registering a newly created
    // one as busy.
    synchronized (connectionPool) {
      try {
        if ((socket = connectionPool.getConnection()) != null) {
          LOG.debug("Found pooled connection, using.");
        } else {
          String remoteHost = desiredDestination.getHost();
          int remotePort = desiredDestination.getPort();
          if (LOG.isDebugEnabled()) {
            LOG.debug("Creating new connection to " + desiredDestination);
          }
          // The factory is chosen per host and port; the new socket is marked busy so the pool
          // tracks it until close pools or finishes it.
          socket = getSocketFactory(remoteHost, remotePort).createSocket(desiredDestination.getDn(), remoteHost, remotePort);
          connectionPool.makeBusy(socket);
        }
        if (socket != null && LOG.isTraceEnabled()) {
          LOG.trace("Connection pool free: " + connectionPool.getFreeConnections() + " busy: " + connectionPool.getBusyConnections());
        }
      } catch (IOException e) {
        LOG.info("Error creating socket to " + desiredDestination, e);
        throw new IEInternalServiceException(e);
      }
    }
    return socket;
  }

  /*
   * -- Inner classes/interfaces --
   */
  private static class AdapterInputStream extends InputStream {

    private boolean interruptable;
    private InputStream is;

    public AdapterInputStream(final InputStream is, final boolean interruptable) {
      this.is = is;
      this.interruptable = interruptable;
    }

    public int available() throws IOException {
      return is.available();
    }

    /**
     * Closing this wrapper leaves the socket's stream open, so the socket can still be pooled or
     * finished through ConnectionManager.close.
     */
    public void close() throws IOException {
      // no-op
    }

    public void mark(int readlimit) {
      is.mark(readlimit);
    }

    public boolean markSupported() {
      return is.markSupported();
    }

    public int read() throws IOException {
      if (!interruptable)
        return is.read();

      int r;
      // when interruptable, SYN (22) bytes are skipped
      while ((r = is.read()) == 22) {
      }

      return r;
    }

    public int read(byte[] b) throws IOException {
      if (!interruptable)
        return is.read(b);

      int read;

      do {
        read = is.read(b);
      } while (read == 1 && b[0] == 22);

      return read;
    }

    public int read(byte[] b, int off, int len) throws IOException {
      if (!interruptable)
        return is.read(b, off, len);

      int read;

      do {
        read = is.read(b, off, len);
      } while (read == 1 && b[off] == 22);

      return read;
    }

    public void reset() throws IOException {
      is.reset();
    }

    public long skip(long n) throws IOException {
      return is.skip(n);
    }
  }

  private static class AdapterOutputStream extends OutputStream {
    private OutputStream os;

    public AdapterOutputStream(final OutputStream os) {
      this.os = os;
    }

    /**
     * Flushing keeps written data from being held back while the socket itself stays usable for
     * pooling.
     */
    public void close() throws IOException {
      // only flushes; the underlying socket stream stays open
      os.flush();
    }

    public void flush() throws IOException {
      os.flush();
    }

    public void write(byte[] b) throws IOException {
      os.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
      os.write(b, off, len);
    }

    public void write(int b) throws IOException {
      os.write(b);
    }
  }

  /**
   * Load balancers cached by runtime service name.
   */
  private static final Map<String, LoadBalancer> LOAD_BALANCERS = new HashMap<String, LoadBalancer>();

  /**
   * Clears every cached balancer, so the next getLoadBalancer call reads the system properties
   * again.
   */
  static void resetLoadBalancers() {
    synchronized (LOAD_BALANCERS) {
      LOAD_BALANCERS.clear();
    }
  }

  /**
   * Looks up, builds and caches the balancer in one synchronized block, so each runtime name gets
   * exactly one instance until resetLoadBalancers.
   */
  private LoadBalancer getLoadBalancer(String runtimeName) {
    LoadBalancer lb;
    synchronized (LOAD_BALANCERS) {
      lb = LOAD_BALANCERS.get(runtimeName);
      if (lb == null) {

        /*
         * (1) Check for system property "{runtimeName}.load.balancer.standalone"
         * 
         * (2) Check for system property "{runtimeName}.load.balancer"
         * 
         * Either names the load balancer implementation class; without one a
         * round-robin load balancer is used.
         */
        String implClassname = System.getProperty(runtimeName + ".load.balancer.standalone", System.getProperty(runtimeName
            + ".load.balancer", null));

        try {
          if (implClassname != null) {
            lb = (LoadBalancer) Class.forName(implClassname).newInstance();
          }
        } catch (ClassNotFoundException cnfe) {
          LOG.error("failed to construct load balancer with class name '" + implClassname + "'", cnfe);
        } catch (InstantiationException ie) {
          LOG.error("failed to construct load balancer with class name '" + implClassname + "'", ie);
        } catch (IllegalAccessException iae) {
          LOG.error("failed to construct load balancer with class name '" + implClassname + "'", iae);
        }

        // A missing or failing class falls back to round-robin, and that fallback is cached, so
        // the class is not tried again until the cache is reset.
        if (lb == null) {
          if (LOG.isTraceEnabled()) {
            LOG.trace("creating default round-robin load balancer for '" + runtimeName + "'");
          }
          lb = new RoundRobinLoadBalancer();
        }

        if (LOG.isTraceEnabled()) {
          LOG.trace("load balancer for '" + runtimeName + "' is " + implClassname);
        }

        LOAD_BALANCERS.put(runtimeName, lb);
      }
    }
    return lb;
  }

  private static final Map<String, SocketFactory> SOCKET_FACTORIES = new HashMap<String, SocketFactory>();
  private static final String DEFAULT_SOCKET_FACTORY = DefaultSocketFactory.class.getName();

  private static SocketFactory getSocketFactory(final String host, final int port) throws IEException {
    // The host and port property, for example "com.lorvitec.socketFactory.h.8080", overrides the
    // host-only property, which overrides the default factory. Only successful constructions are
    // cached, so a failing class is tried again on every call.
    String lookupName = "com.lorvitec.socketFactory." + host + '.' + port; // cache
                                                                             // key
    SocketFactory sf;
    // Lookup and insertion use separate synchronized blocks, so two threads may both construct a
    // factory for the same key and the later put replaces the earlier.
    synchronized (SOCKET_FACTORIES) {
      sf = SOCKET_FACTORIES.get(lookupName);
    }
    if (sf != null)
      return sf;

    String implClassname = System.getProperty(lookupName);
    if (implClassname == null)
      implClassname = System.getProperty("com.lorvitec.socketFactory." + host, DEFAULT_SOCKET_FACTORY);

    try {
      // Construction uses the public no-argument constructor; any failure is logged and rethrown
      // as IEInternalServiceException, which getSocket(destination) then propagates to its caller.
      sf = (SocketFactory) Class.forName(implClassname).newInstance();
      synchronized (SOCKET_FACTORIES) {
        SOCKET_FACTORIES.put(lookupName, sf);
      }
      if (LOG.isDebugEnabled())
        LOG.debug("SocketFactory of " + lookupName + " is " + implClassname);
      return sf;
    } catch (ClassNotFoundException cnfe) {
      LOG.error("Error getting SocketFactory for " + host + ":" + port, cnfe);
      throw new IEInternalServiceException(cnfe);
    } catch (InstantiationException ie) {
      LOG.error("Error getting SocketFactory for " + host + ":" + port, ie);
      throw new IEInternalServiceException(ie);
    } catch (IllegalAccessException iae) {
      LOG.error("Error getting SocketFactory for " + host + ":" + port, iae);
      throw new IEInternalServiceException(iae);
    }
  }// end-getSocketFactory(ip,port)
}
