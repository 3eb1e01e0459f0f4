// Stand-in for the application server's method-server error (e.g. no method context here).
package wt.method;


public class MethodServerException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public MethodServerException(String detail) {
        super(detail);
    }
}
