// Stand-in for the application server's servlet state: the id of the servlet request the current
// thread is serving, which clients pass on to the services they call. The server's request
// dispatcher sets it; outside that server no servlet request is being served.
package wt.servlet;

public class BaseServletState {

    private static final ThreadLocal<Object> REQUEST_ID = new ThreadLocal<Object>();

    /** The id of the servlet request the current thread serves, or null. */
    public static Object getServletRequestId() {
        return REQUEST_ID.get();
    }
}
