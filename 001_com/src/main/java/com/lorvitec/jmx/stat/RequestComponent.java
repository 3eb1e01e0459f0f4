package com.lorvitec.jmx.stat;

import com.lorvitec.object.factory.Task;
import com.lorvitec.object.factory.Webject;

/**
 * One webject invocation of a request, as counted by the webject statistics: the webject's
 * name and type and when it started.
 */
public class RequestComponent {

    private final String name;
    private final String type;
    private final long startNanos = System.nanoTime();

    public RequestComponent( Task task ) {
        Webject webject = task.getWebject();
        name = ( webject != null ) ? webject.getName() : null;
        type = ( webject != null ) ? webject.getType() : null;
    }

    String getName() {
        return name;
    }

    String getType() {
        return type;
    }

    long getElapsedNanos() {
        return System.nanoTime() - startNanos;
    }
}
