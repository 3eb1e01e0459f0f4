package wt.units;

import wt.util.WTException;

/**
 * Thrown when two quantities of different dimensions are added, subtracted, compared or converted.
 */
public class IncompatibleUnitsException extends WTException {

    public IncompatibleUnitsException(String detail) {
        super(detail);
    }
}
