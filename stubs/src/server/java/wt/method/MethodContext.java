// Stand-in for the application server's method context: values kept for the current call (this
// thread) of the in-process method server.
package wt.method;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MethodContext extends HashMap<Object, Object> {
    private static final long serialVersionUID = 1L;
    private static final AtomicLong IDS = new AtomicLong();
    private static final ThreadLocal<MethodContext> CONTEXT = new ThreadLocal<MethodContext>();
    private final long id = IDS.incrementAndGet();

    /**
     * The context of the current call, made on first use when this virtual machine is the method
     * server ({@link RemoteMethodServer#ServerFlag}).
     * @throws MethodServerException when it is not
     */
    public static MethodContext getContext() {
        MethodContext c = CONTEXT.get();
        if (c == null) {
            if (!RemoteMethodServer.ServerFlag)
                throw new MethodServerException("No method context: not in the method server");
            c = new MethodContext();
            CONTEXT.set(c);
        }
        return c;
    }

    public long getId() {
        return id;
    }
}
