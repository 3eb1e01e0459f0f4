package wt.units;

import wt.util.WTException;

/**
 * Thrown when a unit expression cannot be read (unknown symbol, bad exponent).
 */
public class UnitFormatException extends WTException {

    public UnitFormatException(String detail) {
        super(detail);
    }
}
