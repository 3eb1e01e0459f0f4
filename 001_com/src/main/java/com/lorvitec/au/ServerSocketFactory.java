package com.lorvitec.au;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Creates the server socket a service listens on. The implementation is named by the property
 * <code>com.lorvitec.serverSocketFactory.&lt;port&gt;</code>.
 */
public interface ServerSocketFactory {

    /**
     * Opens the server socket of the given service on the port.
     */
    ServerSocket createServerSocket( String serviceName, int port ) throws IOException;
}
