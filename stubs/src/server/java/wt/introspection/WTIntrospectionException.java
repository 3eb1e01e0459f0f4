/*
 * Stand-in for the application server's introspection failure (wt.introspection): the class
 * or table asked about is not known.
 */
package wt.introspection;

import wt.util.WTException;

public class WTIntrospectionException extends WTException {
    private static final long serialVersionUID = 1L;

    public WTIntrospectionException(String detail) {
        super(detail);
    }

    public WTIntrospectionException(Throwable nested) {
        super(nested);
    }
}
