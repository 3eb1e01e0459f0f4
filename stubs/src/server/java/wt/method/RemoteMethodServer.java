// Stand-in for the application server's remote method server: the method server runs in this
// virtual machine, so a remote call invokes the named static method in-process.
package wt.method;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RemoteMethodServer {
    /**
     * True when this virtual machine is the method server, as it is for the in-process stand-in;
     * the system property wt.method.ServerFlag=false makes it a client.
     */
    public static boolean ServerFlag = !"false".equalsIgnoreCase(System.getProperty("wt.method.ServerFlag"));

    private static final RemoteMethodServer DEFAULT = new RemoteMethodServer();

    public static RemoteMethodServer getDefault() {
        return DEFAULT;
    }

    /** Calls the static method of the named class (or the instance method on target) in a fresh method context. */
    public Object invoke(String method, String className, Object target, Class<?>[] argTypes, Object[] args) throws RemoteException, InvocationTargetException {
        boolean was = ServerFlag;
        ServerFlag = true;
        try {
            Class<?> c = className != null ? Class.forName(className) : target.getClass();
            Method m = c.getMethod(method, argTypes);
            return m.invoke(target, args);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            throw new RemoteException(e.toString());
        } finally {
            MethodContext.unregister();
            ServerFlag = was;
        }
    }

    /** The remote-call failure. */
    public static class RemoteException extends Exception {
        private static final long serialVersionUID = 1L;

        public RemoteException(String detail) {
            super(detail);
        }
    }
}
