package wt.util.range;

import wt.util.WTException;

/**
 * Thrown when a range cannot be made (e.g. its lower bound lies above its upper bound).
 */
public class RangeException extends WTException {

    public RangeException(String detail) {
        super(detail);
    }

    public RangeException(Throwable nested) {
        super(nested);
    }
}
