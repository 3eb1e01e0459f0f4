package com.lorvitec.util;

import com.lorvitec.jmx.ipc.IeCallRegistrar;
import com.lorvitec.object.factory.Task;

/**
 * The context of one request handled by a service thread: the task, its result class, the
 * exception it ended with, when invocation and serialization of the result started, and the
 * JNDI calls the thread made while handling it. The context is the current one of its thread
 * until {@link #unregister()}.
 */
public class IeContext {

    private static final ThreadLocal<IeContext> CURRENT = new ThreadLocal<IeContext>();

    private final long jndiCalls0 = IeCallRegistrar.getJNDICallsForThread();
    private final long jndiNanos0 = IeCallRegistrar.getElapsedJNDINanosForThread();
    private Class resultClass;
    private Task task;
    private Throwable exception;
    private long invocationNanos = -1L;
    private long s11nNanos = -1L;
    private boolean requiresAffinity;

    public IeContext() {
        CURRENT.set( this );
    }

    /** The context of the request the current thread handles, or null. */
    public static IeContext getCurrentContext() {
        return CURRENT.get();
    }

    public void setResultClass( Class resultClass ) {
        this.resultClass = resultClass;
    }

    public void setTask( Task task ) {
        this.task = task;
    }

    public void setException( Throwable exception ) {
        this.exception = exception;
    }

    /** Marks the start of the invocation of the request's processor. */
    public void startInvocation() {
        invocationNanos = System.nanoTime();
    }

    /** Marks the start of the serialization of the response. */
    public void startS11n() {
        s11nNanos = System.nanoTime();
    }

    /** The number of JNDI calls the thread made since this context was created. */
    public long getCurrentJndiCalls() {
        return IeCallRegistrar.getJNDICallsForThread() - jndiCalls0;
    }

    /** The nanoseconds the thread spent in JNDI calls since this context was created. */
    public long getCurrentJndiElapsedNanos() {
        return IeCallRegistrar.getElapsedJNDINanosForThread() - jndiNanos0;
    }

    /** Whether the client must send its next request over the same connection. */
    public boolean requiresConnectionAffinity() {
        return requiresAffinity;
    }

    /** Ends this context as the current one of its thread. */
    public void unregister() {
        if ( CURRENT.get() == this )
            CURRENT.remove();
    }
}
