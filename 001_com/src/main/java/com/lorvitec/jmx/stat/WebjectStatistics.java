package com.lorvitec.jmx.stat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the webject invocations of the VM by webject type and name, with their total time.
 * Enabled by the system property "com.lorvitec.jmx.stat.WebjectStatistics.enabled".
 */
public class WebjectStatistics {

    public static final boolean ENABLED = Boolean.getBoolean( WebjectStatistics.class.getName() + ".enabled" );

    /** Per "type:name": [0] invocations, [1] total nanoseconds */
    private static final Map<String, AtomicLong[]> STATS = new ConcurrentHashMap<String, AtomicLong[]>();

    /** Counts the finished invocation. */
    public static void incr( RequestComponent rc ) {
        long elapsed = rc.getElapsedNanos();
        AtomicLong[] s = STATS.computeIfAbsent( rc.getType() + ":" + rc.getName(),
                                                k -> new AtomicLong[] { new AtomicLong(), new AtomicLong() } );
        s[0].incrementAndGet();
        s[1].addAndGet( elapsed );
    }
}
