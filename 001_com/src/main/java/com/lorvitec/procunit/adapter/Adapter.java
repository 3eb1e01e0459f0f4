package com.lorvitec.procunit.adapter;

import com.lorvitec.au.IEProperties;
import com.lorvitec.au.NamingService;
import com.lorvitec.exception.fatal.IEInternalServiceException;
import com.lorvitec.jmx.ipc.IeCallRegistrar;
import com.lorvitec.log.LogWriter;
import com.lorvitec.object.ContentHeader;
import com.lorvitec.object.IeCollection;
import com.lorvitec.object.IeMultipartInputStream;
import com.lorvitec.object.IeMultipartOutputStream;
import com.lorvitec.object.IeObject;
import com.lorvitec.object.IeRequest;
import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Request;
import com.lorvitec.procunit.IEExceptionUtil;
import com.lorvitec.procunit.IeProcessor;
import com.lorvitec.util.IEException;
import com.lorvitec.util.ProfAgentUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.method.jmx.MSStats;
import wt.servlet.BaseServletState;

public class Adapter
{
  private static final Logger LOG = LogR.getLogger(Adapter.class.getName());
  public static final byte PING = 22;

  public static final String INTERRUPTABLE = Adapter.class.getName() + ".interruptable";
  private static final String RESOURCE = "com.lorvitec.util.IEResource";

  private IeRequest ieResponse = null;
  private IeRequest originalRequest = null;
  private String serviceName = null;

  //
  // IPC profiling
  //
  private long registrarStartTime;
  private boolean registrarStartTimeSet;

  protected IeMultipartOutputStream outputStream = null;

  private boolean interruptable = false;

  private static final ExecutorService READER_POOL = Executors.newCachedThreadPool();

  private ConnectionManager connectionManager = null;

  public Adapter(String servicename, LogWriter log) throws IEException
  {
    serviceName = servicename;
    createConnection(servicename, log);
  }

  public Adapter(Enumeration servicenames, LogWriter log) throws IEException
  {
    String servicename = null;
    while(servicenames.hasMoreElements()) {
      try {
        servicename = (String)servicenames.nextElement();
        createConnection(servicename, log);
        if(connectionManager.isConnected()) {
          break;
        }
      } catch(Exception e) {
        if(servicenames.hasMoreElements()) {
          continue;
        }
        if(e instanceof IEException) {
          throw (IEException)e;
        }
        throw new IEInternalServiceException(e);
      }
    }
    serviceName = servicename;
  }

  public String getServiceName()
  {
    return serviceName;
  }

  public boolean isInProcess()
  {
    return (connectionManager != null &&
            connectionManager.getProcessor() != null);
  }

  public InputStream getInputStream() throws IEException
  {
    if(connectionManager == null) {
      throw new IEInternalServiceException(RESOURCE, "65", null);
    }
    return connectionManager.getInputStream(interruptable);
  }

  public void send(IeRequest dataTable) throws IEException
  {
    registrarStartTimeSet = false;
    originalRequest = dataTable;
    Request request = new Request(dataTable);

    IeProcessor processor = null;
    if((processor = connectionManager.getProcessor()) != null) {
      try {
        //OK - make sure timings (includes thread context switch) here
        try {
          inProcessRequestStart();
          ieResponse = processor.processRequest(request);
        } finally {
          inProcessRequestFinished();
        }
        if (ieResponse == null) {
            throw new AdapterException(RESOURCE, "66", null);
        }
        IEExceptionUtil.checkResponseForErrors(
            ieResponse,
            "com.lorvitec.procunit.adapter.AdapterException"
        );
        return;                 // We have obtained the IPRA reply.  We are done.
      } catch(Exception e) {
        if(e instanceof IEException) {
          throw (IEException)e;
        }
        throw new IEInternalServiceException(e);
      }
    }
    LOG.info("--- Sending a message ---");
    try {
      // This must be done before any writing occurs.
      condition(request);
      request.sign(connectionManager.getRuntimeServiceName());

      Object object = dataTable.getMetaValue("INPUT_STREAM");
      String countstr = (String)dataTable.getMetaValue("BLOB_COUNT");
      int count = (countstr == null) ? -1 : Integer.parseInt(countstr);
      if(object != null && object instanceof IeMultipartInputStream
         && !((IeMultipartInputStream)object).eofRead() // we have blobs
         && (count == -1 || count > 0)) { // still have blobs

        IeMultipartInputStream input = (IeMultipartInputStream)object;

        dataTable.addMetaValue("BLOB", "STORE");

        ContentHeader header = input.readBlobInfo();

        outputStream = connectionManager.getMultipartOutputStream(
                                          (header != null) ?
                                          header.blobBoundary : null);

        // Start request metrics and IPC profiling
        requestStart();

        outputStream.writeRequest(dataTable, connectionManager.getRequestContentType()); // write out just the Request meta table

        // Transmit the BLOB data now
        if(header != null) {
          for(int i = 0; i < count || count == -1; i++) {

            outputStream.write(header.name, header.fileName,
                               header.contentType);
            input.readBlob(outputStream);

            header = input.readBlobInfo();

            if(header == null) {
              break;
            }
          }
        }
        outputStream.writeEOF();
      } else { // no Blob to move
        outputStream = connectionManager.getMultipartOutputStream((String)null);

        // Start request metrics and IPC profiling
        requestStart();

        outputStream.writeRequest(dataTable, connectionManager.getRequestContentType());
        outputStream.writeEOF();
      }

            outputStream.flush();
      LOG.info(" --- Send Complete ---");
    } catch(Exception e) {
      requestFinished();
      LOG.error("send", e);
      connectionManager.close(true); // need to cleanup
      if(e instanceof IEException) {
        throw (IEException)e;
      }
      throw new IEInternalServiceException(e);
    }
  }

  // state variables for in-process optimization
  private static final IEProperties IE_PROPERTIES = NamingService.getIEProperties();
  private String inProcessRegisteredServiceName = null;
  private static final List<String> EMBEDDED_DNS = Collections.synchronizedList(new ArrayList<String>());

  // returns true if we are dealing with embedded service.
  public boolean isEmbedded() throws IEException
  {
    // Determine if we can directly invoke this service via a Processor
    boolean isEmbedded = false;
    String  rsn = connectionManager.getRuntimeServiceName();
    String  dn  = connectionManager.getDn();
    if(rsn != null && dn != null) {
      // first check: static list is a quick way to determine if the ee is embedded
      isEmbedded = EMBEDDED_DNS.contains(dn);

      if( !isEmbedded ) {
        // second check:  is the service running in the same JVM?
        isEmbedded = NamingService.isLocalService( dn );

        if(isEmbedded) {
          // add dn to embedded list for faster lookup later
          EMBEDDED_DNS.add(dn);
        }
      }
    }
    return isEmbedded;
  }

  // prepare for in-process optimization
  private void inProcessRequestStart() throws IEException
  {
    String       rsn = connectionManager.getRuntimeServiceName();

    //
    // Isolation during in-process request flow:  Switch if embedded service
    // and thread identifier does not match
    //
    if( isEmbedded()
        && (!rsn.equals((inProcessRegisteredServiceName = IE_PROPERTIES.getCurrentServiceName()))) ) {

      if (LOG.isDebugEnabled()) {
        LOG.debug("Switching VMNames for in-process embedded service (threadRegistration:"
                + inProcessRegisteredServiceName + ") (VMName: " + NamingService.getVMName() + ")");
      }

      //
      // Switch the VMName so that 'local' lookups
      // return information for the remote VMName
      //
      IE_PROPERTIES.registerThread(rsn);

      if (LOG.isDebugEnabled()) {
        LOG.debug("Switched VMNames for in-process embedded service (threadRegistration:"
                + IE_PROPERTIES.getCurrentServiceName() + ") (VMName: " + NamingService.getVMName() + ")");
      }

      // Start request metrics and IPC profiling
      requestStart();
    } else {
      inProcessRegisteredServiceName = null;
    }
  }

  // restore environment values for in-process optimization
  private void inProcessRequestFinished() throws IEException
  {
      //
      // The local service registered for the thread at
      // en entry to processRequest() for the remote service. Undo all that.
      //
      if (inProcessRegisteredServiceName != null) {
          // restore the service we started with.
          IE_PROPERTIES.registerThread(inProcessRegisteredServiceName);
          if (LOG.isDebugEnabled()) {
              LOG.debug("Restored VMNames following in-process embedded service invocation (threadRegistration:"
                      + IE_PROPERTIES.getCurrentServiceName() + ") (VMName: " + NamingService.getVMName() + ")");
          }

          // Stop request metrics and IPC profiling
          requestFinished();
      }
      inProcessRegisteredServiceName = null;
  }

  // This can be used to general things before the request is sent to the
    // remote service.
  private void condition(Request request)
  {
    if(request == null) return;
    Group group = request.getContextGroup("SERVER");
    if(group != null) {
      // start IPC client
      ProfAgentUtils.startClient(group);

      // add the servlet access id, if available.
      if(group.getAttributeValue(0, "X-servlet-request-id") == null) {
        Object object = BaseServletState.getServletRequestId();
        if(object != null) {
          group.setAttributeValue(0, "X-servlet-request-id", object.toString());
        }
      }
    }
    Object object = request.getRequest().getMetaValue(INTERRUPTABLE);
    interruptable = ((object instanceof Boolean) ?
                     ((Boolean)object).booleanValue() : false);
  }

  /**
   * Start an IPC profiling request
   */
  private void requestStart()
  {
    registrarStartTime = IeCallRegistrar.startIPCNanos();
    registrarStartTimeSet = true;
  }

  /**
   * Stop an IPC profiling request
   */
  private void requestFinished()
  {
    if(registrarStartTimeSet) {
      IeCallRegistrar.endIPCNanos(registrarStartTime);
      registrarStartTimeSet = false;
    }
  }
  
  private void checkAffinity(IeObject obj)
  {
    if(obj == null) return;
    Object object = obj.getMetaValue("requiresConnectionAffinity");
    boolean requiresAffinity = ((object instanceof Boolean) ? ((Boolean)object).booleanValue() : false);
    connectionManager.setRequiresAffinity(requiresAffinity);
    if(object != null) {
      obj.removeMeta("requiresConnectionAffinity");
    }
  }

  public IeRequest receive() throws IEException, AdapterException {
      // note: this is only set when the request was processed in-process
      if (ieResponse != null) {
        return ieResponse;
    }

    IeRequest      request     = null;
    boolean        released    = false;


    try {
      LOG.info("--- Receiving a message ---");

      IeMultipartInputStream inputStream = new IeMultipartInputStream(getInputStream());

      try {
          IeRequest              ie                  = null;

          if (!interruptable) {
              ie = inputStream.readRequest();
          } else {
            LOG.debug("starting interruptable receive.");
            // Read the request on a pooled thread so that the wait can be interrupted
              try {
                  ie = READER_POOL.submit(new RequestReader(inputStream)).get();
              } catch (ExecutionException e) {
                  Throwable cause = e.getCause();
                  if (cause instanceof IOException) {
                      throw (IOException)cause;
                  } else if (cause instanceof IEException) {
                      throw (IEException)cause;
                  } else {
                      throw new IEInternalServiceException(cause);
                  }
              }
          }
          ie.setMetaValue("INPUT_STREAM", inputStream);
          ie.setMetaValue("OUTPUT_STREAM", outputStream);

          LOG.info("--- Receive complete ---");
          checkAffinity(ie);
          released = true;
          IEExceptionUtil.checkResponseForErrors(
              ie,
              "com.lorvitec.procunit.adapter.AdapterException"
          );
          pullServerStatistics(ie);
          return ie;
      } catch(IOException e) {
        ContentHeader header = inputStream.readBlobInfo();

        if(header != null && header.name != null &&
           header.name.equals("Blob-Results") && originalRequest != null) {

          // We're copying the data to the client so use the client's
          // output stream (originalRequest) instead of outputStream which
          // is a remote client stream.
          IeMultipartOutputStream blobOutput =
            (IeMultipartOutputStream)originalRequest.getMetaValue("OUTPUT_STREAM");

          if(blobOutput == null) {
            throw e;
          }

          boolean dbg = LOG.isDebugEnabled();

          while(header != null) {
              if (dbg) {
                  LOG.debug("copy BLOB, name=" + header.name + ", filename=" + header.fileName + ", contentType=" + header.contentType);
              }
            blobOutput.write(header.name, header.fileName, header.contentType);

            inputStream.readBlob(blobOutput);
            header = inputStream.readBlobInfo();

            if(header != null) { // Might be another request with error
              if(header.name == null ||
                 !(header.name.equals("request") ||
                   header.name.equals("exception") ||
                   header.name.equals("result"))) {
                continue;
              }

              if (dbg) {
                  LOG.debug("non-BLOB detected, name=" + header.name); 
              }

              inputStream.pushBackHeader(header);
              request = inputStream.readRequest();
              header = inputStream.readBlobInfo();
            }
          }
        } else {
          throw e;
        }
        pullServerStatistics(request);
        return request;
      }
    } catch (Exception e) {
        LOG.error("receive", e);

        // if the underlying connection needs to be closed, here's where that cleanup occurs
        connectionManager.close(!released);
        if (e instanceof IEException) {
            throw (IEException) e;
        }
        throw new IEInternalServiceException(e);
    } finally {
        requestFinished();
    }
  }

  //
  // receive data for a VDB request
  //
  public IeCollection receiveVdb(OutputStream outputStream)
    throws IOException, IEException
  {
    IeCollection ie = null;
    IeMultipartInputStream inputStream = new IeMultipartInputStream(getInputStream());
    try {
      // try to read the data normally
      if (!interruptable) {
        ie = inputStream.readVdb();
      } else {
          LOG.debug("starting interruptable receive.");
          try {
              ie = READER_POOL.submit(new VdbReader(inputStream)).get();
          } catch (ExecutionException e) {
              Throwable cause = e.getCause();
              if (cause instanceof IOException) {
                  throw (IOException)cause;
              } else if (cause instanceof IEException) {
                  throw (IEException)cause;
              } else {
                  throw new IEInternalServiceException(cause);
              }
          }
      }
    } catch(IOException e) {
      if(outputStream instanceof IeMultipartOutputStream) {
        ContentHeader header = inputStream.readBlobInfo();
        if(header == null) {
          connectionManager.close(true);
          throw e;
        }
        IeMultipartOutputStream multi = (IeMultipartOutputStream)outputStream;
        multi.write(header.name, header.fileName, header.contentType);
      }

      //
      // copy the blob data into the supplied stream
      inputStream.readBlob(outputStream);

      try {
        //
        // write remaining data to a null stream and ignore
        //
        inputStream.streamBlobs(new OutputStream() {
            public void close() throws IOException {
            }

            public void flush() throws IOException {
            }

            public void write(byte[] b, int offset, int len)
              throws IOException {
            }

            public void write(int b)
              throws IOException {
            }

            public void write(byte[] b)
              throws IOException {
            }
          });
      } catch(IOException ignore) {
        ignore.printStackTrace(System.err);
      }
    } catch (Exception e) {
        LOG.error("receiveVdb", e);

        // if the underlying connection needs to be closed, here's where that cleanup occurs
        connectionManager.close(true);
        if (e instanceof IEException) {
            throw (IEException) e;
        }
        throw new IEInternalServiceException(e);
    } finally {
        requestFinished();
    }
    pullServerStatistics(ie);
    checkAffinity(ie);
    return ie;
  }

  //
  // move the server's call statistics from the response meta data
  // into the local thread statistics
  //
  private void pullServerStatistics(IeObject ie)
  {
    if(ie == null) return;

    Long jdbcCallsObj = (Long)ie.getMetaValue("SocketAccess.elapsed-jdbc-calls");
    Long jndiCallsObj = (Long)ie.getMetaValue("SocketAccess.elapsed-jndi-calls");
    if(jdbcCallsObj != null || jndiCallsObj != null) {

      MSStats.DataForThread data = new MSStats.DataForThread();

      if(jdbcCallsObj != null) {
        data.jdbcCalls = jdbcCallsObj;
        data.jdbcNanos =
          (Long)ie.getMetaValue("SocketAccess.elapsed-jdbc-nanos");
        ie.removeMeta("SocketAccess.elapsed-jdbc-calls");
        ie.removeMeta("SocketAccess.elapsed-jdbc-nanos");
      } else {
        data.jdbcNanos =
          data.jdbcCalls = 0L;
      }

      if(jndiCallsObj != null) {
        data.jndiCalls = jndiCallsObj;
        data.jndiNanos =
          (Long)ie.getMetaValue("SocketAccess.elapsed-jndi-nanos");
        ie.removeMeta("SocketAccess.elapsed-jndi-calls");
        ie.removeMeta("SocketAccess.elapsed-jndi-nanos");
      } else {
        data.jndiNanos =
          data.jndiCalls = 0L;
      }

      //
      // accumulate and keep local stats
      //
      MSStats.addToData(data);
    }
  }

  public void close() {
        try {
            LOG.debug("release connection.");
            connectionManager.close(false);         // normal exit
        } finally {
            requestFinished();
        }
  }

    @SuppressWarnings ( {
        "deprecation"
    })
  private void createConnection(String servicename, LogWriter log) throws IEException {
        connectionManager = new ConnectionManager(servicename, log);
        connectionManager.connect();
  }

  private static class RequestReader implements Callable<IeRequest> {

      private IeMultipartInputStream input;
      
      RequestReader(IeMultipartInputStream input) {
          this.input = input;
      }
      @Override
      public IeRequest call() throws Exception {
          return input.readRequest();
      }
  }
  
  private static class VdbReader implements Callable<IeCollection> {

      private IeMultipartInputStream input;
      
      VdbReader(IeMultipartInputStream input) {
          this.input = input;
      }

      @Override
      public IeCollection call() throws Exception {
          return input.readVdb();
      }
  }
}
