package com.lorvitec.au;

import java.io.IOException;
import java.net.Socket;

/**
 * Creates the client sockets an adapter connects to a service with. The implementation is named by
 * the property <code>com.lorvitec.socketFactory.&lt;host&gt;[.&lt;port&gt;]</code>.
 */
public interface SocketFactory {

    /**
     * Opens a socket to the service of the given DN at host and port.
     */
    Socket createSocket( String dn, String host, int port ) throws IOException;
}
