package com.lorvitec.jmx.stat;

import com.lorvitec.object.factory.Request;
import com.lorvitec.object.factory.Task;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Captures the requests a service handles, with the webject invocations of each, and logs
 * them when they finish. Enabled by the system property
 * "com.lorvitec.jmx.stat.RequestCapturer.enabled".
 */
public class RequestCapturer {

    public static final boolean ENABLED = Boolean.getBoolean( RequestCapturer.class.getName() + ".enabled" );

    private static final Logger LOG = LogR.getLogger( RequestCapturer.class.getName() );

    private static final ThreadLocal<String> REQUEST = new ThreadLocal<String>();
    private static final ThreadLocal<RequestComponent> TASK = new ThreadLocal<RequestComponent>();
    private static final ThreadLocal<Long> START = new ThreadLocal<Long>();

    /** Starts capturing the request the current thread handles. */
    public static void startRequest( Request request ) {
        REQUEST.set( request.getRequest().getName() );
        START.set( System.nanoTime() );
    }

    /** Starts capturing a webject invocation of the current request. */
    public static RequestComponent startTask( Task task ) {
        RequestComponent rc = new RequestComponent( task );
        TASK.set( rc );
        return rc;
    }

    /** Ends the capture of the current webject invocation. */
    public static void finishTask() {
        RequestComponent rc = TASK.get();
        TASK.remove();
        if ( rc != null )
            LOG.info( "request " + REQUEST.get() + " webject " + rc.getType() + ":" + rc.getName()
                      + " took " + rc.getElapsedNanos() / 1000000L + " ms" );
    }

    /** Ends the capture of the current request. */
    public static void finishRequest() {
        Long start = START.get();
        if ( start != null )
            LOG.info( "request " + REQUEST.get() + " took " + ( System.nanoTime() - start ) / 1000000L + " ms" );
        REQUEST.remove();
        START.remove();
    }
}
