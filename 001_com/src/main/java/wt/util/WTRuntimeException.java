package wt.util;

/**
 * An unchecked exception that wraps a throwable where a method cannot declare it.
 */
public class WTRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WTRuntimeException(Throwable nested) {
        super(nested);
    }

    /** The wrapped throwable (the cause). */
    public Throwable getNestedThrowable() {
        return getCause();
    }
}
