package com.lorvitec.au;

import com.lorvitec.exception.IEPartialResultsException;
import com.lorvitec.exception.fatal.IEInternalServiceException;
import com.lorvitec.jmx.stat.RequestCapturer;
import com.lorvitec.jmx.stat.RequestComponent;
import com.lorvitec.jmx.stat.WebjectStatistics;
import com.lorvitec.log.LogWriter;
import com.lorvitec.log.RequestStatistic;
import com.lorvitec.object.IeCollection;
import com.lorvitec.object.IeMultipartInputStream;
import com.lorvitec.object.IeMultipartOutputStream;
import com.lorvitec.object.IeObject;
import com.lorvitec.object.IeRequest;
import com.lorvitec.object.ObjectDestination;
import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Request;
import com.lorvitec.object.factory.Task;
import com.lorvitec.object.factory.Webject;
import com.lorvitec.procunit.ExceptionToHtml;
import com.lorvitec.procunit.IELocaleFinder;
import com.lorvitec.procunit.IeCertificateRetriever;
import com.lorvitec.procunit.IeMultithreadedProcessor;
import com.lorvitec.procunit.IeProcessor;
import com.lorvitec.procunit.adapter.Adapter;
import com.lorvitec.util.Base64;
import com.lorvitec.util.IEException;
import com.lorvitec.util.IEThread;
import com.lorvitec.util.IeContext;
import com.lorvitec.util.NetUtils;
import com.lorvitec.util.ProfAgentUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.ThrowableUtils;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * Socket access point of a service. It binds a server socket for the service
 * and processes the requests received on each accepted connection in a
 * separate thread.
 */
public class SocketAccess {
	private static final Logger LOG = LogR.getLogger(SocketAccess.class.getName());
	/**
	 * Name of the default implementation class for the server sockets
	 */
	private static final String DEFAULT_SERVER_SOCKET_FACTORY = "com.lorvitec.au.DefaultServerSocketFactory";

	/**
	 * Resource bundle name for the messages of this class
	 */
	private static final String RESOURCE = "com.lorvitec.util.IEResource";

	/**
	 * Service of type administrative  
	 */
	public static final int ADMINISTRATIVE_SERVICE = -1;
	/**
	 * Service that can handle task requests
	 */
	public static final int TASK_PROCESSOR = 0;
	/**
	 * Service that can handle template requests
	 */
	public static final int TEMPLATE_PROCESSOR = 1;
	/**
	 * Service that can handle webject requests
	 */
	public static final int WEBJECT_PROCESSOR = 2;
	/**
	 * Service that can handle adapter requests
	 */
	public static final int ADAPTER = WEBJECT_PROCESSOR;

	/**
	 * Counter used to number the processor threads
	 */
	protected static int count = 0;

	/**
	 * The object to which the log methods of this class provide their log output 
	 */
	private LogWriter logWriter;

	/** The maximum number of allowed threads */
	private int  maxThreadCount;

	/** Port of the socket that the service listens on */
	private int  serverPort = -1;

	/** Name of this service */
	private String       serviceName;

	/** Type of this service */
	private int          serviceType = WEBJECT_PROCESSOR;

	/** The actual server socket */
	private ServerSocket ss = null;

	/** Class of the task processor to be used */
	private Class        taskProcessorClass = null;

	/** Shared instance of the task processor, if it is multithreaded */
	private IeProcessor  taskProcessorInstance = null;

	/** Class of the webject processor to be used */
	private Class        webjectProcessorClass = null;

	/** Shared instance of the webject processor, if it is multithreaded */
	private IeProcessor  webjectProcessorInstance = null;

	// Statistics
	private int  activeThreads = 0;
	private long handledRequests = 0;
	private long longestResponseTime = 0;
	/**
	 * This starts at a large value so the first measured response replaces it. Until a request
	 * completes, the getter returns 1000000000.
	 */
	private long shortestResponseTime = 1000000000L;
	private long totalResponseTime = 0;

	/**
	 * Server socket factories, keyed by their configuration property name.
	 */
	private static Map<String,ServerSocketFactory> socketFactories = Collections.synchronizedMap(new HashMap<String,ServerSocketFactory>());

	// Reflect areas

	/** Reflected by initialization */
	private static Class  defaultTaskProcessorClass;
	private static Class  procunitWebjectProcessorClass;
	private static Method SAKTaskVerifyByCertificate;
	private static Method SAKTaskVerifyUsername;
	private static Method webjectProcessorProcessTask;

	static {
		try{
			defaultTaskProcessorClass = Class.forName("com.lorvitec.procunit.task.TaskProcessorImpl");
			procunitWebjectProcessorClass = Class.forName("com.lorvitec.procunit.webject.WebjectProcessor");
			webjectProcessorProcessTask = procunitWebjectProcessorClass.getMethod("processTask", Task.class);
			Class c = Class.forName("com.lorvitec.SAK.Task");
			SAKTaskVerifyUsername = c.getMethod("verifyUsername", Task.class);
			SAKTaskVerifyByCertificate = c.getMethod("verifyUsername", Task.class, Certificate.class);
		} catch (Exception e){
			e.printStackTrace(System.err);
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Creates a new instance of a socket access service for a given implementation
	 * of the webject processor class, using the default task processor class.
	 * 
	 * @param webjectProcessorClass
	 *            Class for handling webject requests.
	 * @param logStreams
	 *            Streams to which the log methods of this class provide their log output.
	 * @param serviceName
	 *            The service name under which this SocketAccess instance registers
	 *            itself. A port to listen on may be given by the property whose key
	 *            is the service name followed by ".socketAccess.portNum".
	 */
	public SocketAccess(Class webjectProcessorClass, LogWriter logStreams,
			String serviceName) throws SocketAccessException {
		initialize(webjectProcessorClass, defaultTaskProcessorClass, logStreams, serviceName);
	}

	/**
	 * Creates a new instance of a socket access service for implementations
	 * for webject and task processor classes.
	 * 
	 * @param webjectProcessorClass
	 *            Class for handling webject requests.
	 * @param taskProcessorClass
	 *            Class for handling task requests.
	 * @param logStreams
	 *            Streams to which the log methods of this class provide their log output.
	 * @param serviceName
	 *            The service name under which this SocketAccess instance registers
	 *            itself. A port to listen on may be given by the property whose key
	 *            is the service name followed by ".socketAccess.portNum".
	 */
	public SocketAccess(Class webjectProcessorClass, Class taskProcessorClass,
			LogWriter logStreams, String serviceName) throws SocketAccessException {
		initialize(webjectProcessorClass, taskProcessorClass, logStreams, serviceName);
	}

	public SocketAccess(Class webjectProcessorClass, Properties properties, LogWriter logStreams,
			String serviceName) throws SocketAccessException {
		// This replaces the JVM-wide system properties before initialize reads them, which affects
		// every other user of System properties in the process.
		System.setProperties(properties);
		initialize(webjectProcessorClass, defaultTaskProcessorClass, logStreams, serviceName);
	}

	/**
	 * Initializes an instance of a socket server object for a given service name.
	 * 
	 * @param webjectProcessorClass
	 *            Class for handling webject requests.
	 * @param taskProcessorClass
	 *            Class for handling task requests.
	 * @param logStreams
	 *            Streams to which the log methods of this class provide their log output.
	 * @param serviceName
	 *            The service name under which this server socket is advertised to remote clients.
	 */
	private void initialize(Class webjectProcessorClass, Class taskProcessorClass,
			LogWriter logStreams, String serviceName)
			throws SocketAccessException {
		// Initialize the logWriter.
		logWriter = logStreams;
		// Set the service name
		this.serviceName = serviceName;
		// If the webject processor and task processor class is the same class
		// then instantiate it once.
		if( (webjectProcessorClass != null)
				&& (webjectProcessorClass.equals(taskProcessorClass)) ){
 			// set the webject processor class  which calls IeMultithreadedProcessor.initialize()
			setWebjectProcessorClass(webjectProcessorClass);
			// set the task processor class
			this.taskProcessorClass = taskProcessorClass;
			// set the task processor class instance to match the webject processor version
			taskProcessorInstance = webjectProcessorInstance;
		}
		else{
			// set the webject processor class
			setWebjectProcessorClass(webjectProcessorClass);
			// set the task processor class
			setTaskProcessorClass(taskProcessorClass);
		}
		// Get the properties for this service
		maxThreadCount = Integer.parseInt(
			System.getProperty(serviceName+".socketAccess.maxThreadCount", "100"));
		serverPort = -1;
		ss = null;
		try {
			// Look up the addresses this service may bind to
			ObjectDestination[] serviceAddress = getServiceAddresses(serviceName);
			Exception last = null;
			int i = 0;
			// Addresses are tried in order, and the first successful bind wins. The service is
			// then registered with the naming service under the address DN, or under the service
			// name when there is no DN.
			while(i < serviceAddress.length) {
				ObjectDestination addr = serviceAddress[i];
				try {
					// Get the service port to listen to.
					serverPort = addr.getPort();
					// Create the socket to listen on the port.
					ss = createServerSocket(serviceName, serverPort);
					// Register the local service with the naming service
					String dn = addr.getDn();
					NamingService.registerLocalService(serviceName, dn != null ? dn : serviceName);
					last = null;
					break;
				}
				catch(Exception e){
					// Remember the port number
					int portNum = serverPort;
					// Clear
					serverPort = -1;
					ss = null;
					// Save this last exception
					last = e;
					// try the next service address
					++i;
					if(i < serviceAddress.length) {
						if(LOG.isInfoEnabled())
							LOG.info("Unable to bind to port "+portNum+" trying next service address");
					}
				}
			}
			// Do we have any server sockets ?
			if(ss == null){
				// With no candidate addresses at all, no bind was attempted, so there is no
				// exception to rethrow and message 147 is used.
				if(last != null) {
					throw last;
				}
				else {
					throw new SocketAccessException(RESOURCE, "147", new Object[] {serviceName} );
				}
			}
		} catch(Exception e){
			// Callers only ever see a SocketAccessException, whatever failed.
			if(e instanceof SocketAccessException) {
				throw (SocketAccessException) e;
			}
			else {
				throw new SocketAccessException(e);
			}
		}

		if(LOG.isInfoEnabled()) {
			LOG.info(serviceName+": bound to server socket on port "+serverPort);
			LOG.info(serviceName+": max thread count is "+maxThreadCount);
		}

		// Registers this instance by service name. A later instance with the same name replaces it
		// in the lookup.
		ENDPOINTS.put(serviceName, this);
	}

	private static Map<String,SocketAccess> ENDPOINTS = new HashMap<String,SocketAccess>(1);
	public static Iterator<String> getServiceNames() {
		return ENDPOINTS.keySet().iterator();
	}

	public static SocketAccess getSocketAccess(String serviceName) {
		return ENDPOINTS.get(serviceName);
	}

	/**
	 * Returns the addresses on which the given service may listen locally.
	 * If a port is configured for the service with the property
	 * "&lt;serviceName&gt;.socketAccess.portNum", a single address on the
	 * local host with that port is returned. Otherwise the addresses known to
	 * the naming service are returned whose host is local, or whose host
	 * resolves to a loopback address or to an address of the cluster name
	 * configured with "&lt;serviceName&gt;.socketAccess.clusterName".
	 * @return an array of address objects representing
	 *     the requested services
	 */
	public static ObjectDestination[] getServiceAddresses(String serviceName)
		throws SocketAccessException {
		try {
			// First check if a specific port has been defined for this
			// service name. If so there is no namespace lookup.
			String portProp = System.getProperty(serviceName+".socketAccess.portNum");
			// A configured port skips the naming service and binds on the local host under the
			// service name.
			if(portProp != null) {
				return new ObjectDestination[] {
					new ObjectDestination(
						InetAddress.getLocalHost().getHostName(),
						Integer.parseInt(portProp),
						null,
						null,
						serviceName,
						0)
				};
			}
			Enumeration<ObjectDestination> en = NamingService.getAllAddresses(serviceName);
			List<ObjectDestination> dstList = new ArrayList<ObjectDestination>();
			while(en.hasMoreElements()) {
				ObjectDestination addr = en.nextElement();
				// Get the host and port
				String host = addr.getHost();
				// A non-local host is still accepted if any of its addresses is a loopback address
				// or equals an address of the configured cluster name.
				if(NetUtils.isLocal(host)) {
					dstList.add(addr);
				}
				else {
					// Determine if the service is defined as residing on a
					// cluster.
					String clusterName = System.getProperty(serviceName+".socketAccess.clusterName");
					if(clusterName != null) {
						// Resolve the cluster and the host addresses.
						InetAddress[] clusterList = InetAddress.getAllByName(clusterName);
						InetAddress[] hostList = InetAddress.getAllByName(host);
						boolean found = false;
						for(InetAddress hostAddress : hostList) {
							// Assignment inside the condition: found holds the last comparison, so
							// the outer check can stop the scan.
							if(found = hostAddress.isLoopbackAddress()) {
								break;
							}
							for(InetAddress clusterElem : clusterList) {
								if(found = hostAddress.equals(clusterElem)) {
									break;
								}
							}
							if(found) {
								break;
							}
						}
						if(found) {
							dstList.add(addr);
						}
					}
				}
			}
			// Convert the List to a java array.
			return dstList.toArray(new ObjectDestination[dstList.size()]);
		}
		catch(NumberFormatException | NamingServiceException | UnknownHostException e) {
			throw new SocketAccessException(e);
		}
	}

	/**
	 * Sets the service type to administrative, task processor, template processor or webject processor
	 */
	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	/**
	 * Gets the service type which is administrative, task processor, template processor or webject processor
	 */
	public int getServiceType() {
		return serviceType;
	}

	/**
	 * used for statistics gathering - get the nuber of current active threads
	 */
	public int getActiveThreads(){
		return activeThreads;
	}

	/**
	 *  Gets the machine's defined maximum number of allowable threads
	 */
	public int getMaxThreadCount() {
		return maxThreadCount;
	}

	/**
	 * Sets the machine's defined maximum number of allowable threads
	 * @param maxCount
	 *      Maximum thread count
	 */
	public void setMaxThreadCount(int maxCount){
		// Non-positive values are ignored, so the limit stays at least 1.
		if( maxCount > 0 ) maxThreadCount = maxCount;
	}

	/**
	 * used for statistics gathering
	 */
	public long getTotalResponseTime() {
		return totalResponseTime;
	}

	/**
	 * Gets the service name under which this socket server registered itself.
	 * 
	 * @return The service name.
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Gets the port on which this socket server listens.
	 * 
	 * @return The port, or -1 if no server socket is bound.
	 */
	public int getPort() {
		return serverPort;
	}

	/**
	 * Sets the class used for processing webject requests
	 *
	 * @param taskClass
	 *              Set class to be used for processing incoming webject requests
	 */
	public void setWebjectProcessorClass(Class taskClass)
		throws SocketAccessException {
		try {
			// Create an instance from the given processor class.
			if( (taskClass != null) && IeMultithreadedProcessor.class.isAssignableFrom(taskClass)) {
				IeMultithreadedProcessor imtProcessor = (IeMultithreadedProcessor) taskClass.newInstance();
				// initialize the multi-threaded processor instance
				imtProcessor.initialize(serviceName, logWriter);
				webjectProcessorInstance = imtProcessor;
			}
			else webjectProcessorInstance = null;
			webjectProcessorClass = taskClass;
		}
		catch(Exception e){
			throw new SocketAccessException(e);
		}
	}

	/**
	 * Get the class used for processing incoming webject requests
	 *
	 * @return class used for processing incoming webject requests
	 */
	public Class getWebjectProcessorClass() {
		return webjectProcessorClass;
	}

	/**
	 * Sets the task class for task processing requests
	 *
	 * @param taskClass
	 *              Set class to be used for processing incoming task requests
	 */
	public void setTaskProcessorClass(Class taskClass)
		throws SocketAccessException {
		try {
			// Create an instance from the given task processor class.
			if( (taskClass != null) && IeMultithreadedProcessor.class.isAssignableFrom(taskClass)) {
				IeMultithreadedProcessor imtProcessor = (IeMultithreadedProcessor) taskClass.newInstance();
				// initialize the multi-threaded processor instance
				imtProcessor.initialize(serviceName, logWriter);
				taskProcessorInstance = imtProcessor;
			}
			else taskProcessorInstance = null;
			taskProcessorClass = taskClass;
		}
		catch(Exception e){
			throw new SocketAccessException(e);
		}
	}

	/**
	 * Get the task class used for processing incoming task requests
	 *
	 * @return task class used for processing incoming task requests
	 */
	public Class getTaskProcessorClass() {
		return taskProcessorClass;
	}

	/**
	 * Waits for one of the threads to send a completion notification
	 */
	private synchronized void awaitNotification() throws InterruptedException {
		// There is no condition check here. The caller loops on the thread count after every
		// wake-up.
		wait();
	}
	
	/**
	 * Sends a thread completion notification message
	 */
	private synchronized void sendNotification() throws IllegalMonitorStateException {
		notifyAll();
	}

	/**
	 * Creates a server socket for the given service name listening on the given port
	 *
	 * @param serviceName
	 * @param port
	 * @return Server socket instance
	 * @throws Exception
	 */
	private ServerSocket createServerSocket(String serviceName, int port) throws Exception {
		// Factories are cached per port. The property "com.lorvitec.serverSocketFactory.<port>"
		// selects the class, with DefaultServerSocketFactory as the fallback.
		String key = "com.lorvitec.serverSocketFactory."+port;
		ServerSocketFactory factory = socketFactories.get(key);
		if(factory == null) {
			String factoryName = System.getProperty(key, DEFAULT_SERVER_SOCKET_FACTORY);
			// Create an instance of the socket API.
			factory = (ServerSocketFactory) Class.forName(factoryName).newInstance();
			socketFactories.put(key, factory);
			if(LOG.isDebugEnabled()) {
				LOG.debug("ServerSocketFactory of "+key+" is "+factoryName);
			}
		}
		// Create the socket to listen on the port.
		return factory.createServerSocket(serviceName, port);
	}

	/**
	 * Increments the count of active ore handled request threads.
	 */
	private synchronized void incrActive() {
		this.activeThreads += 1;
	}

	/**
	 * Gets the count of active ore handled request threads.
	 */
	public synchronized int getActive() {
		return this.activeThreads;
	}

	/**
	 * Decrements the count of active request threads.
	 */
	private synchronized void decrActive() {
		// The decrement stops at zero, and waiters are notified even when nothing was decremented.
		if( this.activeThreads > 0 ) {
			this.activeThreads -= 1;
		}
		// let the waiting thread (run method) to be notified that
		// a thread has finished and there be notified that it is
		// free to accept another incoming request
		sendNotification();
	}

	/**
	 * Increments the count of handeld requests.
	 */
	private synchronized void incrRequests() {
		this.handledRequests += 1;
	}

	/**
	 * Gets the count of handeld requests.
	 */
	public synchronized long getRequests() {
		return this.handledRequests;
	}

	/**
	 * Adds a response time to the statistics.
	 */
	private synchronized void incrResponseTime(long elapsedTime) {
		this.totalResponseTime += elapsedTime;
		if( this.shortestResponseTime > elapsedTime ) {
			this.shortestResponseTime = elapsedTime;
		}
		if( this.longestResponseTime < elapsedTime ) {
			this.longestResponseTime = elapsedTime;
		}
	}

	public synchronized long avgResponseTime() {
		// Integer division, for example 1000 ms over 3 requests gives 333. With no requests the
		// result is 0, not a division error.
		return handledRequests > 0L
			? totalResponseTime/handledRequests
			: 0L;
	}
	
	public synchronized long getShortestResponseTime() {
		return this.shortestResponseTime;
	}

	public synchronized long getLongestResponseTime() {
		return this.longestResponseTime;
	}
	
	private static final Method GET_CTHREAD_CINFO;
	private static final Method GET_JDBC_QCNT;
	private static final Method GET_JDBC_ETIME;
	
	static {
		// These classes are optional. If any lookup fails, the accessors that could not be found
		// stay null and the JDBC statistics are skipped.
		Method m1 = null, m2 = null, m3 = null;
		try {
			m1 = Class.forName("wt.fc.jmx.DatastoreMonitor")
					.getMethod("getCurrentThreadConnectionInfo");
			Class c = Class.forName("wt.fc.jmx.ConnectionInfo");
			m2 = c.getMethod("getJdbcQueryCount");
			m3 = c.getMethod("getJdbcElapsedTime");
		}
		catch (Throwable e) {
			// JDBC statistics are optional; without them the accessors stay null
			if (e instanceof VirtualMachineError) throw (VirtualMachineError) e;
		}
		GET_CTHREAD_CINFO = m1;
		GET_JDBC_QCNT = m2;
		GET_JDBC_ETIME = m3;
	}
		
	class SocketThread extends IEThread {
		String  serviceName;
		Socket connection;

		public SocketThread(String serviceName, Socket connection) {
			super("IE-" + serviceName + "-Processor-" + count++);
			this.serviceName = serviceName;
			this.connection = connection;
		}

		/**
		 * Returns -1 when the datastore monitor classes were not found or the call fails. Only
		 * virtual machine errors escape.
		 */
		private long getCurrentJdbcCalls() {
			if (GET_CTHREAD_CINFO != null && GET_JDBC_QCNT != null)
				try {
					return ((Long) GET_JDBC_QCNT.invoke(GET_CTHREAD_CINFO.invoke(null))).longValue();
				}
				catch (Throwable e) {
					ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(e);
				}
			return -1;
		}
		
		private long getCurrentJdbcElapsed() {
			if (GET_CTHREAD_CINFO != null && GET_JDBC_ETIME != null)
				try {
					return ((Long) GET_JDBC_ETIME.invoke(GET_CTHREAD_CINFO.invoke(null))).longValue();
				}
				catch (Throwable e) {
					ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(e);
				}
			return -1;
		}
		
		private void attachStatsToResponse(IeObject v, long jdbcCalls, long jdbcElapsed, long jndiCalls, long jndiElapsed) {
			if (v == null) return;
			// Values are attached only when positive, so the -1 that marks unavailable statistics
			// never reaches the response.
			if (jdbcCalls > 0L) {
				v.setMetaValue("SocketAccess.elapsed-jdbc-calls", jdbcCalls);
				v.setMetaValue("SocketAccess.elapsed-jdbc-nanos", jdbcElapsed);
			}
			if (jndiCalls > 0L) {
				v.setMetaValue("SocketAccess.elapsed-jndi-calls", jndiCalls);
				v.setMetaValue("SocketAccess.elapsed-jndi-nanos", jndiElapsed);
			}
		}

		public void run() {
			InputStream input;
			OutputStream baseOutput;
			IeMultipartInputStream multipartInputStream = null;
			IeMultipartOutputStream multipartOutputStream = null;
			// Get the service type
			int serviceType = SocketAccess.this.serviceType;
			String requestContentType = null, responseContentType = null;

			try {
				// Obtain the input and output stream.
				input =  connection.getInputStream();
				baseOutput = new BufferedOutputStream(connection.getOutputStream(),8192);
			} catch(Exception e){
				LOG.error("Error getting connection input stream.",e);
				try {
					connection.close();
				}
				catch(Exception e2){;}
				return;
			}
			
			// Paired with unregisterThread at the end of run. Both calls must stay on this thread.
			NamingService.getIEProperties().registerThread(serviceName);

			while( true ) { // Read request while connected
				IeRequest task = null;
				IeContext context = null;
				// Set if no serialized response object was written.
				boolean binaryResponse = false;
				Throwable exception = null;
				// DateTime used to measure the response time.
				long startTime = -1L;
				Ping pinger = null;
				Future taskMarker = null;
				long jdbcCalls0 = -1L, jdbcElapsed0 = -1L;

				try {
					pinger = null;
					taskMarker = null;

					responseContentType = null;
					// Obtain the service type
					serviceType = SocketAccess.this.serviceType;
					try {
						// Open a new stream on the connection.
						multipartInputStream = new IeMultipartInputStream(input);
						// get the very first header to check if there are any non-white spaced
						// characters in the content e.g. empty string
						String ctheader = multipartInputStream.getContentHeader();
						// A null header or a null request means the client closed the stream. This
						// is the normal end of the connection.
						if(ctheader != null){
							// Create a new context. 
							context = new IeContext();
							context.setResultClass(IeCollection.class);
							// Read the task request from the input stream.
							task = multipartInputStream.readRequest();
							if( task == null ){
								LOG.debug("end of input stream, while reading IeRequest");
								break;
							}
							jdbcCalls0 = getCurrentJdbcCalls();
							jdbcElapsed0 = getCurrentJdbcElapsed();
							startTime = System.currentTimeMillis();
						} else {
							LOG.debug("end of input stream while reading next multipart header");
							break;
						}
					} catch(Exception e) {
						if(context != null) context.setException(e);
						LOG.error("Erro during request processing.",e);
						// A failure while reading a request ends the loop and closes the
						// connection. No error response is attempted, because the input position
						// is unknown.
						break;
					}

					//
					// At this point there really was a client request and we can loop again
					//
					requestContentType = multipartInputStream.getRequestContentType();
					// Create the task object from the task.
					Task taskObj = new Task(task);

					// Start Profiling
					ProfAgentUtils.startServer(taskObj);
					// associate the task with the context
					context.setTask(taskObj);
					Webject webject = taskObj.getWebject();
					String webjectName = (webject == null) ? null : webject.getName();
					// A webject of type "ADM" with a non-blank name turns any request into an
					// administrative one.
					if ((webject != null) && (webjectName != null) && !webjectName.trim().equals("") && 
						webject.getType().equalsIgnoreCase("ADM")){
                        serviceType = ADMINISTRATIVE_SERVICE;
                    }

					// A webject processor service receiving a request without a webject name
					// handles it as a task request.
					if( (serviceType == WEBJECT_PROCESSOR)
							&& ((webjectName == null) || webjectName.equals("")) ){
						serviceType = TASK_PROCESSOR;
					}
					// Task responses echo a "text/xml" request type. Otherwise they default to
					// XML, unless the SERVER context's Accept value asks for Java-serialized
					// objects.
					if( serviceType == TASK_PROCESSOR ){
						if( (requestContentType != null) &&
							requestContentType.equalsIgnoreCase("text/xml") ) {
							responseContentType = requestContentType;
						}
						else {
							Request obj = new Request(task);
							String accept = null;
							// If the content acceptor is explicitly set to java serialized then obey
							// the command otherwise override with TEXT/XML type
							responseContentType = "text/xml";
							Group gs = obj.getContextGroup("SERVER");
							if( gs != null ) {
								accept = (String)gs.getAttributeValue(0, "Accept");
							}
							if( (accept != null) && accept.toLowerCase().startsWith("application/java-serialized-object") ){
								responseContentType = "application/java-serialized-object";
							}
						}
					}
					Object obj = task.getMetaValue(Adapter.INTERRUPTABLE);
					boolean interruptable = obj instanceof Boolean && ((Boolean) obj).booleanValue();

					multipartOutputStream = new IeMultipartOutputStream(baseOutput, (String)null);
					String storeBlobs = (String) task.getMetaValue("BLOB");
					// Only with BLOB=STORE does the processor get the raw input stream to store
					// blobs itself.
					if( (storeBlobs != null) && storeBlobs.equals("STORE") ){
						task.setMetaValue("INPUT_STREAM", multipartInputStream);
					}
					// An interruptable request gets an output stream that discards everything. The
					// processor then never writes to the connection while the Ping task writes
					// keep-alive bytes to baseOutput, so the two byte streams cannot interleave.
					task.setMetaValue("OUTPUT_STREAM", interruptable
							? new IeMultipartOutputStream(new OutputStream() {
									public void close() throws IOException {
									}	
									public void flush() throws IOException {
									}
									public void write(byte[] b, int off, int len) throws IOException {
									}
									public void write(int b) throws IOException {
									}
									public void write(byte[] b) throws IOException {
									}
								}, (String)null)
							: multipartOutputStream);

					// Create the process request command object from the serialized IeRequest.
					Request proc = new Request(task);
					IELocaleFinder.setLocale(proc);
					RequestComponent rc = null;
					if (RequestCapturer.ENABLED)
						RequestCapturer.startRequest(proc);
					IeRequest result;
					if( serviceType == ADMINISTRATIVE_SERVICE ){
						// Throws an exception if the user is not allowed to perform the request.
						validateSignatures(proc, null);
						context.startInvocation();
						// Send the server statistics back.
						webject.removeParams("INSTANCE");
						// Get-Statistics is answered from this instance's counters. Other
						// administrative webjects run on a new WebjectProcessor created
						// reflectively.
						if (webjectName.equalsIgnoreCase("Get-Statistics")) {
							Group g = new Group("Statistics");
							g.setClassName("Statistics");
							Element e = new Element();
							g.setElement(e);
							e.addAtt(new Att("serviceName", serviceName));
							e.addAtt(new Att("serviceType", new Integer(getServiceType())));
							// One is subtracted so the thread answering this statistics request is
							// not counted as load.
							e.addAtt(new Att("activeThreads", new Integer(getActive()-1)));
							e.addAtt(new Att("handledRequests", new Long(getRequests())));
							e.addAtt(new Att("averageResponse", new Long(avgResponseTime())));
							e.addAtt(new Att("shortestResponse", new Long(getShortestResponseTime())));
							e.addAtt(new Att("longestResponse", new Long(getLongestResponseTime())));
							Task t = new Task();
							t.addVdb(g);
							result = t.getRequest();
						}
						else {
							// Process the administrative task with a new webject processor.
							result = (IeRequest) webjectProcessorProcessTask.invoke(
								procunitWebjectProcessorClass.newInstance(), taskObj);
						}
					}
					else if( (serviceType == TASK_PROCESSOR) && (taskProcessorClass != null) ) {
						// Processors that are not IeMultithreadedProcessor get a new instance per
						// request. Multithreaded ones share the instance created at setup.
						IeProcessor rpt = taskProcessorInstance;
						// Create an instance from the given task processor class
						// if there is no shared one.
						if( rpt == null ){
							rpt = (IeProcessor) taskProcessorClass.newInstance();
							rpt.initialize(serviceName, logWriter);
						}
						// Throws an exception if the user is not allowed to perform the request.
						validateSignatures(proc, rpt);
						// For interruptable requests the client connection is
						// monitored while the request is processed.
						if( interruptable ){
							// The process is interruptable, - create a client monitoring (pinging) agent
							LOG.debug("SocketAccess.SocketThread.run: request is interruptable");
							pinger = new Ping(baseOutput);
							taskMarker = PING_POOL.submit(pinger);
						}
						LOG.info("SocketAccess.SocketThread.run: processing task processor request");
						context.startInvocation();
						com.lorvitec.SAK.Task.initRequiredAccessIfcs(proc);
						result = rpt.processRequest(proc);
					}
					else {
						IeProcessor rpt = webjectProcessorInstance;
						if( rpt == null ){
							// Create an instance from the given webject processor class
							// if there is no shared one.
							rpt = (IeProcessor) webjectProcessorClass.newInstance();
							rpt.initialize(serviceName, logWriter);
						}
						// Throws an exception if the user is not allowed to perform the request.
						validateSignatures(proc, rpt);
						// For interruptable requests the client connection is
						// monitored while the request is processed.
						if( interruptable ) {
							// The process is interruptable, - create a client monitoring (pinging) agent
							LOG.debug("SocketAccess.SocketThread.run: request is interruptable");
							pinger = new Ping(baseOutput);
							taskMarker = PING_POOL.submit(pinger);
						}
						LOG.info("SocketAccess.SocketThread.run: processing webject processor request");
						// Send the request to the webject processor and get the result back.
						try {
							if (RequestCapturer.ENABLED)
								rc = RequestCapturer.startTask(taskObj);
							// A statistics component is made only when the capturer did not supply
							// one. The finally block counts the webject even when processing
							// fails.
							if (WebjectStatistics.ENABLED && rc == null)
								rc = new RequestComponent(taskObj);
							context.startInvocation();
							result = rpt.processRequest(proc);
						}
						finally {
							if (rc != null) WebjectStatistics.incr(rc);
							if (RequestCapturer.ENABLED) RequestCapturer.finishTask();
						}
					}
					// The pinger must be stopped before the response is serialized. Otherwise its
					// byte could land in the middle of the multipart response on the same buffered
					// stream.
					cancelPinger(taskMarker, pinger);	
					context.startS11n();
					// No response object is serialized for template services or when the processor
					// already closed the multipart output. This is recorded as binaryResponse for
					// the request log.
					if( (serviceType == TEMPLATE_PROCESSOR) || multipartOutputStream.eofWritten() ) {
						binaryResponse = true;
						LOG.info("SocketAccess.SocketThread.run: completed request");
					}
					else {
						LOG.info("SocketAccess.SocketThread.run: sending response");
						// Compute the request statistics and write the result.
						long jdbcCalls = jdbcCalls0 < 0L ? -1L: getCurrentJdbcCalls() - jdbcCalls0;
						// a negative elapsed time delta is reported as zero
						long jdbcElapsed = getCurrentJdbcElapsed();
						jdbcElapsed = jdbcElapsed0 <= jdbcElapsed ? jdbcElapsed - jdbcElapsed0: 0L;
						long jndiCalls = context.getCurrentJndiCalls();
						long jndiElapsed = context.getCurrentJndiElapsedNanos();
						if( serviceType == TASK_PROCESSOR ){
							Task ct = new Task(result);
							IeCollection coll = ct.getVdb();
							attachStatsToResponse(coll, jdbcCalls, jdbcElapsed, jndiCalls, jndiElapsed);
							if (context.requiresConnectionAffinity())
								coll.setMetaValue("requiresConnectionAffinity", true);
							multipartOutputStream.writeVdb(coll, responseContentType);
						}
						else if( !multipartOutputStream.eofWritten() ) {
							attachStatsToResponse(result, jdbcCalls, jdbcElapsed, jndiCalls, jndiElapsed);
							if (context.requiresConnectionAffinity())
								result.setMetaValue("requiresConnectionAffinity", true);
							multipartOutputStream.writeRequest(result, requestContentType);
						}
						LOG.info("SocketAccess.SocketThread.run: completed request");
					}
					// The rest of the request's blobs are read and discarded. This leaves the
					// input stream positioned at the next request, which the loop reads from the
					// same connection.
					if(multipartInputStream != null){
						OutputStream dump = new OutputStream() {
								@Override
								public void close() throws IOException {}
								@Override
								public void flush() throws IOException {}
								@Override
								public void write(byte[] b, int off, int len) throws IOException {}
								@Override
								public void write(int b) throws IOException {}
								@Override
								public void write(byte[] b) throws IOException {}
							};
						multipartInputStream.streamBlobs(dump);
					}
					// A processor may already have written the EOF itself, as with binary
					// responses. It is written here only when missing, so it appears once.
					if(!multipartOutputStream.eofWritten()){
						multipartOutputStream.writeEOF();
					}
					// Flush any byte in the streams to release sockets and send the eof header
					multipartOutputStream.flush();

				} catch( Throwable e ) {

					// The root cause is logged and stored on the context. A virtual machine error
					// stops the whole JVM, because this thread cannot produce a meaningful
					// response.
					e = ThrowableUtils.getRootCause(e);
					logThrowable(e);
					exception = unwrap(e);
					if( exception instanceof VirtualMachineError ){
						exception.printStackTrace(System.err);
						terminateVM();
					}
					cancelPinger(taskMarker, pinger);	
					if (context != null)
						context.setException(exception);

					// Post processing the errors
					try {
						IEException ie = e instanceof IEException
								? (IEException) e
									: new IEInternalServiceException(e);
	
								if (context != null) context.startS11n();
	
								long jdbcCalls = jdbcCalls0 < 0L ? -1L: getCurrentJdbcCalls() - jdbcCalls0;
								// a negative elapsed time delta is reported as zero
								long jdbcElapsed = getCurrentJdbcElapsed();
								jdbcElapsed = jdbcElapsed0 <= jdbcElapsed ? jdbcElapsed - jdbcElapsed0: 0L;
								long jndiCalls = context.getCurrentJndiCalls();
								long jndiElapsed = context.getCurrentJndiElapsedNanos();

								// Template services answer with an HTML error page.
								if(SocketAccess.this.serviceType == TEMPLATE_PROCESSOR) {
									multipartOutputStream.write("Error", null, "text/html");
									multipartOutputStream
										.println(ExceptionToHtml.render(ie, serviceName));
								}
								else if( serviceType == TASK_PROCESSOR ){
                                
									boolean useJavaSerialized = "application/java-serialized-object".equalsIgnoreCase(responseContentType);
	
									// Partial results keep the collection gathered so far and add
									// the exception group to it.
									IeCollection coll = (ie instanceof IEPartialResultsException)
											? ((IEPartialResultsException) ie).getCollection()
												: null;
									if (coll == null)
										coll = new IeCollection("VirtualDataBase");
	
									coll.addGroup(Group.newExceptionGroup("exception", ie, useJavaSerialized).getGroup());
									attachStatsToResponse(coll, jdbcCalls, jdbcElapsed, jndiCalls, jndiElapsed);
									if (context.requiresConnectionAffinity())
										coll.setMetaValue("requiresConnectionAffinity", true);
									multipartOutputStream.writeVdb(coll, responseContentType, true);
								}
								// Set the exception, which is set by the except while processing
								// the request into a new IeVdb, which contains only
								// the excetion object.
								else {
									// Create an empty IeRequest
									IeRequest ereq = new IeRequest();
									// Attach the request statistics
									attachStatsToResponse(ereq, jdbcCalls, jdbcElapsed, jndiCalls, jndiElapsed);
									if (context.requiresConnectionAffinity())
										ereq.setMetaValue("requiresConnectionAffinity", true);
									// Set the exception into the request.
									Request request = new Request(ereq);
									Task errorTask = new Task(request.getRequest());
									// A Java-serialized request gets the exception in serialized
									// form. Anything else gets XML, including partial results.
									if ("application/java-serialized-object".equalsIgnoreCase(requestContentType)) {
										errorTask.addVdb(Group.newExceptionGroup("exception", ie, true));
										multipartOutputStream.writeRequest(ereq, "application/java-serialized-object", true);
									}
									else {
										if (ie instanceof IEPartialResultsException) {
											IeCollection coll = ((IEPartialResultsException) ie).getCollection();
											if (coll != null)
												errorTask.setVdb(coll);
										}
										errorTask.addVdb(Group.newExceptionGroup("exception", ie));
										multipartOutputStream.writeRequest(ereq, "text/xml", true);
									}
								}

								if(multipartInputStream != null){
									multipartInputStream.streamBlobs(new OutputStream() {
										public void close() throws IOException {
										}    
										public void flush() throws IOException {
										}
										public void write(byte[] b, int off, int len) throws IOException {
										}
										public void write(int b) throws IOException {
										}
										public void write(byte[] b) throws IOException {
										}
									});
								}
								if(!multipartOutputStream.eofWritten()){
									multipartOutputStream.writeEOF();
								}
								multipartOutputStream.flush();

							} catch(Exception e2) {
								LOG.error("Error during post processing.",e2);
								// If even the error response cannot be written, the stream state
								// is unknown, so the connection loop ends.
								break;
							}
					} finally {
						// unregister the context
						if (context != null) context.unregister();
						// End Profiling
						ProfAgentUtils.endServer();
						if (RequestCapturer.ENABLED)
							RequestCapturer.finishRequest();

						// Administrative requests and requests that never started (startTime still
						// -1) stay out of the statistics, so they do not skew counts or averages.
						if (serviceType != ADMINISTRATIVE_SERVICE && startTime > 0L) { // let statistics be immune to administrative services
							incrRequests();
							long elapsedTime = System.currentTimeMillis() - startTime;
							incrResponseTime(elapsedTime);
							if (LOG.isInfoEnabled()) {
								String remoteAddress = null;
								String username = null;
								String requestName = null;
								String exceptionName = exception != null
									? exception.getClass().getName()
										: null;
								Group formGroup = null;
								if (task != null) {
									requestName = task.getName();
									Request requestCommand = new Request(task);
									Group serverGroup = requestCommand.getContextGroup("SERVER");
									formGroup = requestCommand.getContextGroup("FORM");
									remoteAddress = serverGroup != null
											? (String)serverGroup.getAttributeValue(0, "ip") : null;
									username = serverGroup != null
											? (String)serverGroup.getAttributeValue(0, "auth-user") : null;
									if (username == null) {
										// When no "auth-user" is set, the log name comes from a
										// Basic Authorization header. The text after "Basic " (6
										// characters) is decoded and cut at the first colon, for
										// example "user:pw" gives "user". Anything else logs "?".
										String auth = serverGroup != null
											? (String)serverGroup.getAttributeValue(0, "Authorization") : null;
										if (auth != null && auth.startsWith("Basic ")) {
											auth = Base64.decode(auth.substring(6));
											int idx = auth.indexOf(':');
											username = idx != -1 ? auth.substring(0, idx) : "?";
										}
										else {
											username = "?";
										}
									}
									// Successful requests are logged as "binary" or as the
									// collection class name in place of an exception name.
									if (exceptionName == null) {
										exceptionName = binaryResponse
											? "binary" : "com.lorvitec.object.IeCollection";
									}
								}
								LOG.info(new RequestStatistic(
									remoteAddress,
									elapsedTime,
									-1, -1,
									requestName,
									exceptionName,
									formGroup, username));
							}
						}
					}
			}

			try {
				// Close the connection.
				if(input != null){
					input.close();
				}
				if(baseOutput != null){
					baseOutput.close();
				}
				connection.close();
			} catch(Exception e) {
				LOG.error("Error during stream cleanup.",e);
			}

			// Decrementing after the socket is closed is what lets the accept loop take the next
			// connection.
			decrActive();
			NamingService.getIEProperties().unregisterThread();
		}

		/**
		 * cancel(true) interrupts the pool thread. forceFinish then clears the stream under the
		 * Ping lock, so a pinger already past its sleep cannot write once this returns.
		 */
		private void cancelPinger(Future taskMarker, Ping pinger) {
			if (pinger != null) {
				if (taskMarker != null) taskMarker.cancel(true);
				pinger.forceFinish();
			}
		}

		/**
		 * Tries to stop the WTContext reflectively, then exits with status 1 in every case.
		 * Failures of the stop attempt are ignored except for printing the cause.
		 */
		private void terminateVM() {
			try {
				Class c = Class.forName("wt.util.WTContext");
				Method getContext = c.getMethod("getContext");
				Method stop = c.getMethod("stop");
				stop.invoke(getContext.invoke((Object) null));
			}
			catch(InvocationTargetException e) {
				Throwable ex = e.getCause();
				if (ex != null) ex.printStackTrace(System.err);
			}
			catch(Throwable e) {
			}
			System.exit(1);
		}

		private void validateSignatures(Request proc, IeProcessor rpt)
		throws IEException {
			proc.validateSignature(serviceName);
			// Signer verification only applies when the request carries neither secret. With an
			// "auth-signer" DN, the certificate path is tried first, then the username path. If
			// both fail, or there is no signer, "auth-user" is removed. A missing SERVER group or
			// element returns without removing anything.
			if( (proc.getSuperSecret() == null) && (proc.getSecret() == null) ){
				Group serverContext = proc.getContextGroup("SERVER");
				if( serverContext == null ) return;
				Element e = serverContext.getElementAt(0);
				if( e == null ) return;
				String dn = (String)e.getValue("auth-signer");
				if( dn != null ) {
					try {
						Certificate serverCert = null;
						Boolean result = Boolean.FALSE;
						// Use the processor to look up the signer's certificate.
						if( rpt instanceof IeCertificateRetriever ){
							IeCertificateRetriever rptc = (IeCertificateRetriever)rpt;
							// The fetched certificate may be null if the DN has
							// no associated certificate.
							serverCert = rptc.retrieveCertificate(dn);
						}
						if( serverCert != null )
							result = (Boolean) SAKTaskVerifyByCertificate.invoke(null, proc.getTask(), serverCert);
						if( result.booleanValue() ) return;
						result = (Boolean) SAKTaskVerifyUsername.invoke(null, proc.getTask());
						if( result.booleanValue() ) return;
					}
					catch (Exception ex) {
						// Virtual machine errors are rethrown. An IEException cause propagates as
						// is, and any other cause is wrapped.
						Throwable e2 = ThrowableUtils.unwrapAndRethrowVirtualMachineErrors(ex);
						if (e2 instanceof IEException) throw (IEException) e2;
						else throw new IEException(e2);
					}
				}
				// The user could not be verified; drop the claimed user.
				e.removeAtt("auth-user");
			}
		}

		private void logThrowable(Throwable e) {
			LOG.error("SocketAccess.SocketThread.run: -- caught an exception --");
			LOG.error("-- hierarchy --");
			Class cls = e.getClass();
			LOG.error("   - " + cls.getName());
			while( (cls = cls.getSuperclass()) != null ) {
				LOG.error("   - " + cls.getName());
			}
			Locale loc = IELocaleFinder.getLocale();
			LOG.error("-- language --");
			LOG.error("   - " + (loc != null ? loc.getLanguage(): "null"));
			LOG.error("", e);
			// Follows nested throwables through the wrapper types until one has no nested cause,
			// logging each one.
			Throwable ex = e;
			Throwable te;
			while( true ) {
				te = null;
				if( ex instanceof InvocationTargetException ) {
					te = ((InvocationTargetException)ex).getTargetException();
				} else if( ex instanceof IEException ) {
					te = ((IEException)ex).getNestedThrowable();
				} else if( ex instanceof WTException ) {
					te = ((WTException)ex).getNestedThrowable();
				} else if( ex instanceof WTRuntimeException ) {
					te = ((WTRuntimeException)ex).getNestedThrowable();
				}
				if( te != null ) {
					LOG.error("-- Nested Throwable --", te);
				} else {
					break;
				}
				ex = te;
			}
		}
	}

	/**
	 * Unwraps wrapping throwables and returns the root cause.
	 * 
	 * @return the root cause of the given throwable
	 */
	public static Throwable unwrap(Throwable e) {
		return ThrowableUtils.getRootCause(e,
				InvocationTargetException.class,
				ExceptionInInitializerError.class,
				IEException.class,
				WTException.class,
				WTRuntimeException.class);
	}

	/**
	 * Accepts connections and starts a processing thread for each of them.
	 */
	public void run() {
		NamingService.getIEProperties().registerThread(serviceName);
		while( true ) {
			try {
				Socket connection = ss.accept();
				// Increment active threads.
				incrActive();
				Thread service = new SocketThread(serviceName, connection);
				service.start();
				// Back-pressure for the accept loop: once the active count reaches maxThreadCount,
				// no further connection is accepted until a finishing SocketThread calls
				// decrActive, which notifies this monitor. An interrupt is only logged, and the
				// wait resumes.
				synchronized( this ) {
				while( activeThreads >= maxThreadCount ){
					try {
						LOG.info("SocketAccess.run: waiting for a thread to finish...");
						awaitNotification();
					} catch( InterruptedException e1 ){
						LOG.error("Interrupted", e1);
					}
				} // end while loop
				}
			}
			catch( IOException e ) {
				LOG.error("IOException", e);
			}
		}
	}

	/**
	 * A client monitor for one interruptable request. Every second it writes one byte to the
	 * connection. An IOException means the peer has gone, and the thread that created this Ping is
	 * interrupted. That thread is captured in the constructor, so a Ping must be constructed on
	 * the SocketThread that processes the request.
	 */
	private class Ping implements Callable {
		private final Object lock = new Object();
		private OutputStream out;
		private Thread parent;
		
		Ping(OutputStream out) {
			this.out = out;
			this.parent = Thread.currentThread();
		}

		void forceFinish() {
			synchronized(lock) {
				out = null;
			}
		}

		public Object call() throws Exception {
			Thread current = Thread.currentThread();
			try {
				boolean active = out != null;
				while (active && !current.isInterrupted()) {
					try {
						Thread.sleep(1000L);
					}
					catch (InterruptedException e) {
						break;
					}
					// The stream is checked again inside the lock because forceFinish may clear it
					// between the outer check and the write.
					if (out != null) {
						synchronized(lock) {
							if (out != null) {
								// Write a byte on the socket. If the peer
								// is no longer present then an exception is thrown.
								out.write(22);
								out.flush();
							}
							else {
								active = false;
							}
						}
					}
					else {
						active = false;
					}
				}
			}
			catch (IOException e) {
				LOG.info("Detected closed socket.  Interrupting working thread.");
				parent.interrupt();
			}
			return null;
		}
	}

	/**
	 * Cached pool: a thread exists for each interruptable request currently being processed.
	 */
	private static final ExecutorService PING_POOL = Executors.newCachedThreadPool();
}
