package com.lorvitec.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Network helpers.
 */
public class NetUtils {

    /**
     * Tells whether the host names this machine: a loopback address or an address of one of
     * its network interfaces.
     * @throws UnknownHostException if the host name cannot be resolved
     */
    public static boolean isLocal( String host ) throws UnknownHostException {
        for ( InetAddress address : InetAddress.getAllByName( host ) ) {
            if ( address.isLoopbackAddress() || address.isAnyLocalAddress() )
                return true;
            try {
                if ( NetworkInterface.getByInetAddress( address ) != null )
                    return true;
            }
            catch ( SocketException e ) {
                // not an address of this machine
            }
        }
        return false;
    }
}
