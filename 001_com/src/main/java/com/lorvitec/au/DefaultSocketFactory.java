/*
 * Connects a plain TCP socket to host and port; the DN is unused.
 */
package com.lorvitec.au;

import java.io.IOException;
import java.net.Socket;

/**
 * Plain TCP sockets.
 */
public class DefaultSocketFactory implements SocketFactory {

    public Socket createSocket( String dn, String host, int port ) throws IOException {
        return new Socket( host, port );
    }
}
