package com.lorvitec.procunit.webject;

import com.lorvitec.log.LogWriter;
import com.lorvitec.object.IeRequest;
import com.lorvitec.object.factory.Request;
import com.lorvitec.object.factory.Task;
import com.lorvitec.object.factory.Webject;
import com.lorvitec.procunit.IeMultithreadedProcessor;
import com.lorvitec.procunit.adapter.Adapter;
import com.lorvitec.util.IEException;
import com.lorvitec.webject.grp.GroupWebject;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Runs the webject of a task. A webject with an INSTANCE parameter is sent, with the task, to
 * the adapter service of that name; any other webject named "Join-Groups" of type "GRP" is the
 * class com.lorvitec.webject.grp.JoinGroups: the package of its type and its name without the
 * dashes.
 */
public class WebjectProcessor implements IeMultithreadedProcessor {

    private static final Logger LOG = LogR.getLogger( WebjectProcessor.class.getName() );

    private String serviceName;

    public void initialize( String serviceName, LogWriter logWriter ) {
        this.serviceName = serviceName;
    }

    public IeRequest processRequest( Request request ) throws IEException {
        return processTask( request.getTask() );
    }

    /**
     * Runs the task's webject and returns the request of the task it produces.
     * @throws IEException if the task has no webject, no webject of its type and name exists,
     *     or the webject fails
     */
    public IeRequest processTask( Task task ) throws IEException {
        Webject webject = task.getWebject();
        if ( webject == null || webject.getName() == null )
            throw new IEException( "The task has no webject." );
        String instance = webject.paramValue( "INSTANCE", null );
        if ( instance != null ) {
            Adapter adapter = new Adapter( instance, LogWriter.log );
            try {
                adapter.send( task.getRequest() );
                return adapter.receive();
            }
            finally {
                adapter.close();
            }
        }
        String className = "com.lorvitec.webject." + webject.getType().toLowerCase() + "."
            + webject.getName().replace( "-", "" );
        if ( LOG.isDebugEnabled() )
            LOG.debug( serviceName + ": running webject " + webject.getName() + " as " + className );
        GroupWebject impl;
        try {
            impl = (GroupWebject)Class.forName( className ).getDeclaredConstructor().newInstance();
        }
        catch ( ReflectiveOperationException | ClassCastException e ) {
            throw new IEException( e, "Unknown webject \"" + webject.getName() + "\" of type \"" + webject.getType() + "\"" );
        }
        return impl.invoke( task ).getRequest();
    }
}
