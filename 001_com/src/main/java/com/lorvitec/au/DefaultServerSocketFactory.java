/*
 * Opens a plain TCP server socket on the given port, ignoring the service name.
 */
package com.lorvitec.au;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Plain TCP server sockets.
 */
public class DefaultServerSocketFactory implements ServerSocketFactory {

    public ServerSocket createServerSocket( String serviceName, int port ) throws IOException {
        return new ServerSocket( port );
    }
}
