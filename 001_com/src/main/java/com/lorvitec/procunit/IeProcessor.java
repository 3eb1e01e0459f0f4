package com.lorvitec.procunit;

import com.lorvitec.log.LogWriter;
import com.lorvitec.object.IeRequest;
import com.lorvitec.object.factory.Request;
import com.lorvitec.util.IEException;

/**
 * A processor of requests: a task processor, a webject processor or an adapter. A service
 * creates it by its class, initializes it, and hands it each request.
 */
public interface IeProcessor {

    /**
     * Prepares the processor to serve.
     * @param serviceName The name of the service the processor works for.
     * @param logWriter The log of the service.
     */
    public void initialize( String serviceName, LogWriter logWriter );

    /**
     * Processes the request and returns the response.
     */
    public IeRequest processRequest( Request request ) throws IEException;
}
