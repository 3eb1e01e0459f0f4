package com.lorvitec.jmx.ipc;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts and times the calls a VM makes to other processes: inter-process requests to
 * LorviTec services and JNDI (directory) calls. Totals are kept for the VM and per thread.
 */
public class IeCallRegistrar {

    private static final AtomicLong ACTIVE_IPC = new AtomicLong();
    private static final AtomicLong TOTAL_IPC = new AtomicLong();
    private static final AtomicLong TOTAL_IPC_NANOS = new AtomicLong();
    private static final AtomicLong ACTIVE_JNDI = new AtomicLong();
    private static final AtomicLong TOTAL_JNDI = new AtomicLong();
    private static final AtomicLong TOTAL_JNDI_NANOS = new AtomicLong();

    /** Per thread: [0] JNDI calls, [1] JNDI elapsed nanoseconds, [2] IPC calls, [3] IPC nanoseconds */
    private static final ThreadLocal<long[]> THREAD_DATA = new ThreadLocal<long[]>() {
        protected long[] initialValue() { return new long[4]; }
    };
    private static final java.util.Map<Thread, long[]> ALL_THREADS =
        java.util.Collections.synchronizedMap( new java.util.WeakHashMap<Thread, long[]>() );

    private static long[] data() {
        long[] d = THREAD_DATA.get();
        ALL_THREADS.putIfAbsent( Thread.currentThread(), d );
        return d;
    }

    /** Marks the start of an inter-process call; returns the start time to pass to endIPCNanos. */
    public static long startIPCNanos() {
        ACTIVE_IPC.incrementAndGet();
        return System.nanoTime();
    }

    /** Marks the end of an inter-process call started at startNanos; returns its elapsed nanoseconds. */
    public static long endIPCNanos( long startNanos ) {
        long elapsed = System.nanoTime() - startNanos;
        ACTIVE_IPC.decrementAndGet();
        TOTAL_IPC.incrementAndGet();
        TOTAL_IPC_NANOS.addAndGet( elapsed );
        long[] d = data();
        d[2]++;
        d[3] += elapsed;
        return elapsed;
    }

    /** Marks the start of a JNDI call; returns the start time to pass to endJNDINanos. */
    public static long startJNDINanos() {
        ACTIVE_JNDI.incrementAndGet();
        return System.nanoTime();
    }

    /** Marks the end of a JNDI call started at startNanos; returns its elapsed nanoseconds. */
    public static long endJNDINanos( long startNanos ) {
        long elapsed = System.nanoTime() - startNanos;
        ACTIVE_JNDI.decrementAndGet();
        TOTAL_JNDI.incrementAndGet();
        TOTAL_JNDI_NANOS.addAndGet( elapsed );
        long[] d = data();
        d[0]++;
        d[1] += elapsed;
        return elapsed;
    }

    public static int getActiveJNDICalls() {
        return (int)ACTIVE_JNDI.get();
    }

    public static long getTotalElapsedJNDINanos() {
        return TOTAL_JNDI_NANOS.get();
    }

    public static long getTotalJNDICalls() {
        return TOTAL_JNDI.get();
    }

    public static long getJNDICallsForThread() {
        return data()[0];
    }

    public static long getJNDICallsForThread( Thread thread ) {
        long[] d = ALL_THREADS.get( thread );
        return ( d != null ) ? d[0] : 0L;
    }

    public static long getElapsedJNDINanosForThread() {
        return data()[1];
    }

    public static long getElapsedJNDINanosForThread( Thread thread ) {
        long[] d = ALL_THREADS.get( thread );
        return ( d != null ) ? d[1] : 0L;
    }
}
