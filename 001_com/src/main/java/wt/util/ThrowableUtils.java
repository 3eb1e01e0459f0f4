package wt.util;

import java.lang.reflect.InvocationTargetException;

/**
 * Helpers for looking through chains of wrapped throwables.
 */
public class ThrowableUtils {

    /**
     * Unwraps reflective invocation wrappers and rethrows the result, or any throwable in its
     * cause chain, that is a {@link VirtualMachineError}: the machine cannot go on after one.
     * @return the unwrapped throwable, when no virtual machine error was found
     */
    public static Throwable unwrapAndRethrowVirtualMachineErrors(Throwable t) {
        while (t instanceof InvocationTargetException && t.getCause() != null)
            t = t.getCause();
        for (Throwable c = t; c != null; c = (c.getCause() == c) ? null : c.getCause()) {
            if (c instanceof VirtualMachineError)
                throw (VirtualMachineError) c;
        }
        return t;
    }

    /** The last throwable in the cause chain of t (t itself when it has no cause). */
    public static Throwable getRootCause(Throwable t) {
        while (t != null && t.getCause() != null && t.getCause() != t)
            t = t.getCause();
        return t;
    }

    /**
     * Unwraps t while it is an instance of one of the given wrapper types and has a cause.
     * @return the first throwable in the chain that is not such a wrapper, or the last one
     */
    public static Throwable getRootCause(Throwable t, Class<?>... wrapperTypes) {
        while (t != null && t.getCause() != null && t.getCause() != t && isInstance(t, wrapperTypes))
            t = t.getCause();
        return t;
    }

    private static boolean isInstance(Throwable t, Class<?>[] types) {
        for (Class<?> type : types) {
            if (type.isInstance(t))
                return true;
        }
        return false;
    }
}
