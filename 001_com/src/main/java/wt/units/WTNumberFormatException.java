package wt.units;

import wt.util.WTException;

/**
 * Thrown when the numeric text of a quantity cannot be read.
 */
public class WTNumberFormatException extends WTException {

    public WTNumberFormatException(Throwable nested, String detail) {
        super(nested, detail);
    }
}
