// Stand-in for the application server's remote method server: the method server runs in this
// virtual machine (ServerFlag).
package wt.method;

public class RemoteMethodServer {
    /**
     * True when this virtual machine is the method server, as it is for the in-process stand-in;
     * the system property wt.method.ServerFlag=false makes it a client.
     */
    public static boolean ServerFlag = !"false".equalsIgnoreCase(System.getProperty("wt.method.ServerFlag"));
}
