package com.lorvitec.procunit.task;

import com.lorvitec.log.LogWriter;
import com.lorvitec.object.IeRequest;
import com.lorvitec.object.factory.Request;
import com.lorvitec.object.factory.Task;
import com.lorvitec.procunit.IeMultithreadedProcessor;
import com.lorvitec.procunit.webject.WebjectProcessor;
import com.lorvitec.util.IEException;

/**
 * Processes task requests: a task carrying a webject runs it (see WebjectProcessor) and answers
 * with the virtual database it produces; a task without a webject answers with its own virtual
 * database.
 */
public class TaskProcessorImpl implements IeMultithreadedProcessor {

    private final WebjectProcessor webjectProcessor = new WebjectProcessor();

    public void initialize( String serviceName, LogWriter logWriter ) {
        webjectProcessor.initialize( serviceName, logWriter );
    }

    public IeRequest processRequest( Request request ) throws IEException {
        Task task = request.getTask();
        if ( task.getWebject() == null ) {
            Task result = new Task();
            result.setVdb( task.getVdb() );
            return result.getRequest();
        }
        return webjectProcessor.processTask( task );
    }
}
