/*
 * Implements the Jep unit function, which wraps a Long or FloatingPoint value and a unit text into
 * a FloatingPointWithUnits through a Unit. Wrong argument types and unit text that Unit cannot
 * parse both raise the bad-parameter error from LWCSum.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.common.FloatingPoint;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.BinaryFunction;

import java.util.Locale;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.units.FloatingPointWithUnits;
import wt.units.Unit;
import wt.units.UnitFormatException;
import wt.util.WTContext;

/**
 * Jep function unit(number, "units"): the number (Long or FloatingPoint) as a quantity in the
 * given units, e.g. unit(2.50, "mm"); the precision of a FloatingPoint is kept. A null number
 * gives null.
 */
public class LWCUnit extends BinaryFunction {

    private static final Logger logger = LogR.getLogger(LWCUnit.class.getName());
    private static final long serialVersionUID = 1L;
    private Locale locale;

    public LWCUnit(Locale locale) {
        super();
        if (locale == null) locale = WTContext.getContext().getLocale();
        this.locale = locale;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public Object eval(Object value, Object units) throws EvaluationException {
        // The value is tested before the units, so unit(null, 5) gives null rather than an error.
        if (value == null) {
            return null;
        }
        if (!(units instanceof String) || !(value instanceof Long || value instanceof FloatingPoint)) {
            throw LWCSum.badParam();
        }
        try {
            if (value instanceof Long) {
                // A Long has no precision, so unit(3, "mm") becomes 3.0 mm with unknown
                // significant figures.
                return new FloatingPointWithUnits(new Unit(((Long) value).doubleValue(), Unit.UNKNOWN_SIG_FIGS, (String) units));
            }
            FloatingPoint fp = (FloatingPoint) value;
            return new FloatingPointWithUnits(new Unit(fp.getValue(), fp.getPrecision(), (String) units));
        } catch (UnitFormatException e) {
            // The parse failure is logged only at debug level before the generic error replaces
            // it.
            logger.debug(e.getLocalizedMessage(), e);
            throw LWCSum.badParam();
        }
    }
}
