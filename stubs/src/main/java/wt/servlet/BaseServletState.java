// Stand-in for the application server's servlet state: the id of the servlet request the current
// thread is serving, which clients pass on to the services they call. The server's request
// dispatcher sets it; outside that server no servlet request is being served.
package wt.servlet;

public class BaseServletState {

    /** The id of the servlet request the current thread serves: null, no servlet request is served here. */
    public static Object getServletRequestId() {
        return null;
    }
}
