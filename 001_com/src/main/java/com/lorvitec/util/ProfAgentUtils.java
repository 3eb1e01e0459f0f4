package com.lorvitec.util;

import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Task;

/**
 * Hooks through which a profiling agent follows a request from client to server. No agent is
 * attached in this build, so the hooks do nothing.
 */
public class ProfAgentUtils {

    /** Called by a service when it starts handling the task. */
    public static void startServer( Task task ) {
    }

    /** Called by a service when it has finished handling its task. */
    public static void endServer() {
    }

    /** Called by a client before it sends a request whose SERVER context is the group. */
    public static void startClient( Group serverContext ) {
    }
}
