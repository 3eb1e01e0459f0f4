/*
 * Helps binary operators accept operands of mixed types. convertParams requires exactly two
 * non-null operands of a supported type and rewrites the array in place so that both have one
 * type. The target type is picked by precedence: String, then FloatingPointWithUnits, then
 * FloatingPoint, then Long. The toXxx methods do the conversion of each operand and return null
 * when a value cannot be converted. Rejected input raises LWCInvalidDatatypeEvaluationException
 * with a localized bad-operand message.
 */
package com.lorlevik.core.meta.container.common.jep;

import com.lorlevik.core.meta.common.DataTypesUtility;
import com.lorlevik.core.meta.common.FloatingPoint;
import com.lorlevik.core.meta.container.common.ConstraintDisplayNamesRB;
import com.singularsys.jep.EvaluationException;

import java.util.Locale;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.units.FloatingPointWithUnits;
import wt.units.Unit;
import wt.units.UnitFormatException;
import wt.util.WTContext;
import wt.util.WTMessage;

/**
 * A helper class to help with combining and converting to
 * other datatypes (e.g. string) during binary operator evaluations
 *
 */
public class LWCJepHelper {
    protected static final Logger log = LogR.getLogger(LWCJepHelper.class.getName());

    /**
     * Only these five types pass convertParams; any other operand, such as an Integer or Double,
     * is rejected there.
     */
    public static boolean isSupportedDatatype(Object obj) {
        return obj instanceof String ||
               obj instanceof Long ||
               obj instanceof FloatingPoint ||
               obj instanceof FloatingPointWithUnits ||
               obj instanceof Boolean;
    }

    /**
     * Non-String supported values are formatted through DataTypesUtility with the given locale;
     * any other type gives null.
     */
    public static String toString(Object obj, Locale locale) {
        if (obj instanceof String)
            return (String) obj;
		if (obj instanceof FloatingPointWithUnits)
			return DataTypesUtility.toString(obj, locale);
		if (obj instanceof FloatingPoint)
			return DataTypesUtility.toString(obj, locale);
        if (obj instanceof Long)
            return DataTypesUtility.toString(obj, locale);
        if (obj instanceof Boolean)
            return DataTypesUtility.toString(obj, locale);
        return null;
    }

    /**
     * The result has an empty unit string. A FloatingPoint keeps its precision, while Long and
     * Boolean get UNKNOWN_SIG_FIGS, so Boolean.TRUE becomes 1.0. If building the Unit fails, the
     * error is logged and control falls through to return null.
     */
    public static FloatingPointWithUnits toFloatingPointWithUnits(Object obj) {
        if (obj instanceof FloatingPointWithUnits)
            return (FloatingPointWithUnits) obj;

        if (obj instanceof FloatingPoint) {
            double val = ((FloatingPoint) obj).getValue();
            int precision = ((FloatingPoint) obj).getPrecision();
            try {
                return new FloatingPointWithUnits(new Unit(val, precision, ""));
            } catch (UnitFormatException e) {
                log.error(e, e);
            }
        }
        
        if (obj instanceof Long) {
            double val = ((Long) obj).longValue();
            int precision = Unit.UNKNOWN_SIG_FIGS;
            try {
                return new FloatingPointWithUnits(new Unit(val, precision, ""));
            } catch (UnitFormatException e) {
                log.error(e, e);
            }
        }

        if (obj instanceof Boolean) {
            double val = obj.equals(Boolean.TRUE)? 1.0: 0.0;
            int precision = Unit.UNKNOWN_SIG_FIGS;
            try {
                return new FloatingPointWithUnits(new Unit(val, precision, ""));
            } catch (UnitFormatException e) {
                log.error(e, e);
            }
        }

        return null;
    }

    /**
     * Long and Boolean become values with unknown significant figures (TRUE gives 1.0, FALSE gives
     * 0.0); unmatched types give null.
     */
    public static FloatingPoint toFloatingPoint(Object obj) {
        if (obj instanceof FloatingPoint)
            return (FloatingPoint) obj;

        if (obj instanceof Long) {
            return new FloatingPoint(((Long) obj).longValue(), FloatingPoint.UNKNOWN_SIG_FIGS);
        }
        
        if (obj instanceof Boolean) {
            double d = obj.equals(Boolean.TRUE) ? 1.0 : 0.0;
            return new FloatingPoint(d, FloatingPoint.UNKNOWN_SIG_FIGS);
        }

        return null;
    }

    /**
     * A Boolean maps to 1 or 0, so TRUE paired with Long 5 yields 1 and 5.
     */
    public static Long toLong(Object obj) {
        if (obj instanceof Long)
            return (Long) obj;

        if (obj instanceof Boolean) {
            return obj.equals(Boolean.TRUE)? 1L: 0L;
        }
        return null;
    }

    /**
     * Convert the params to compatible datatypes
     */
    public static void convertParams(Object[] params, Locale locale)
            throws EvaluationException {
        // Operators are binary, so any count other than two is rejected.
        if (params == null || params.length != 2) {
            log.error("Illegal number of parameters.");
        	throw new LWCInvalidDatatypeEvaluationException(
	                WTMessage.getLocalizedMessage(
	                        ConstraintDisplayNamesRB.class.getName(),
	                        "INVALID_FORMULA_BAD_OPERAND",
	                        null, WTContext.getContext().getLocale()));
        }

        Object p1 = params[0];
        Object p2 = params[1];

        // Rejecting nulls here means the converters below only ever see supported, non-null
        // values.
        if (p1 == null || p2 == null) {
            log.error("Illegal parameters - null unexpected at this point.");
        	throw new LWCInvalidDatatypeEvaluationException(
	                WTMessage.getLocalizedMessage(
	                        ConstraintDisplayNamesRB.class.getName(),
	                        "INVALID_FORMULA_BAD_OPERAND",
	                        null, WTContext.getContext().getLocale()));
        }

        if (!isSupportedDatatype(p1)) {
            log.error(p1.getClass().getName() + " is not supported datatype");
        	throw new LWCInvalidDatatypeEvaluationException(
	                WTMessage.getLocalizedMessage(
	                        ConstraintDisplayNamesRB.class.getName(),
	                        "INVALID_FORMULA_BAD_OPERAND",
	                        null, WTContext.getContext().getLocale()));
        }

        if (!isSupportedDatatype(p2)) {
            log.error(p2.getClass().getName() + " is not supported datatype");
        	throw new LWCInvalidDatatypeEvaluationException(
	                WTMessage.getLocalizedMessage(
	                        ConstraintDisplayNamesRB.class.getName(),
	                        "INVALID_FORMULA_BAD_OPERAND",
	                        null, WTContext.getContext().getLocale()));
        }
        
        // Two values of one class, such as two Booleans, are left untouched.
        if (p1.getClass().equals(p2.getClass())) { 
            // Parameters are of the same class - no conversions needed
            return;
        }

        // String wins over every other type: "a" with Long 5 becomes "a" and the locale-formatted
        // text of 5.
        if ((p1 instanceof String) || (p2 instanceof String)) {
            // Special handling for String
            params[0] = toString(p1, locale);
            params[1] = toString(p2, locale);
            return;
        }

        // A Long, Boolean or FloatingPoint paired with a FloatingPointWithUnits becomes unitless;
        // a failed conversion leaves null in that slot.
        if ((p1 instanceof FloatingPointWithUnits) || (p2 instanceof FloatingPointWithUnits)) {
            params[0] = toFloatingPointWithUnits(p1);
            params[1] = toFloatingPointWithUnits(p2);
            return;
        }

        if ((p1 instanceof FloatingPoint) || (p2 instanceof FloatingPoint)) {
            params[0] = toFloatingPoint(p1);
            params[1] = toFloatingPoint(p2);
            return;
        }

        // Only a Long and Boolean pair can reach this branch, because every other mixed pair
        // matched a branch above.
        if ((p1 instanceof Long) || (p2 instanceof Long)) {
            params[0] = toLong(p1);
            params[1] = toLong(p2);
            return;
        }
    }
}
