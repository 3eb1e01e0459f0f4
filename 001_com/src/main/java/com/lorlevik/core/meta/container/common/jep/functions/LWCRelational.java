/*
 * Evaluates the six relational operators, chosen by id. eval first returns null for a missing
 * operand, then lets LWCJepHelper.convertParams give both operands a common type. It reduces the
 * pair to a comparison sign cmp in one of three branches (Boolean, value with units, other
 * Comparable), and finally maps cmp to a Boolean for the operator. LWCMinMax reuses it with LT and
 * GT to pick its result.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.common.FloatingPoint;
import com.lorlevik.core.meta.container.common.ConstraintDisplayNamesRB;
import com.lorlevik.core.meta.container.common.jep.LWCInvalidDatatypeEvaluationException;
import com.lorlevik.core.meta.container.common.jep.LWCJepHelper;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.BinaryFunction;

import java.util.Locale;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.units.FloatingPointWithUnits;
import wt.units.IncompatibleUnitsException;
import wt.units.Unit;
import wt.units.UnitFormatException;
import wt.util.WTContext;
import wt.util.WTMessage;

/**
 * Jep relational operators: &lt; &gt; &lt;= &gt;= != ==. Operands are brought to a common type as
 * for arithmetic; FloatingPoint values compare within their precision, values with units only
 * with compatible units, and Booleans only for equality. A null operand gives null.
 */
public class LWCRelational extends BinaryFunction {

    private static final Logger logger = LogR.getLogger(LWCRelational.class.getName());
    private static final long serialVersionUID = 1L;

    public static final int LT = 0;
    public static final int GT = 1;
    public static final int LE = 2;
    public static final int GE = 3;
    public static final int NE = 4;
    public static final int EQ = 5;

    /**
     * One of LT to EQ; the final switch treats any other value as EQ.
     */
    private final int id;
    private Locale locale;

    public LWCRelational(int id, Locale locale) {
        super();
        if (locale == null) locale = WTContext.getContext().getLocale();
        this.id = id;
        this.locale = locale;
    }

    public Locale getLocale() {
        return this.locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    @Override
    public Object eval(Object obj0, Object obj1) throws EvaluationException {
        // The guard avoids building the message string when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("IN: LWCRelational.eval(" + id + ") - obj0: " + obj0 + " ::: obj1: " + obj1);
        }
        if (obj0 == null || obj1 == null) {
            return null;
        }
        Object params[] = new Object[]{obj0, obj1};
        // The converted operands are read back from params, not from obj0 and obj1.
        LWCJepHelper.convertParams(params, locale);
        int cmp;
        if (params[0] instanceof Boolean) {
            if (id != EQ && id != NE) {
                throw badOperand();
            }
            // Booleans have no order, so only equal (0) or unequal (1) is needed; the sign 1 makes
            // NE true and EQ false.
            cmp = params[0].equals(params[1]) ? 0 : 1;
        } else if (params[0] instanceof FloatingPointWithUnits) {
            FloatingPointWithUnits f0 = (FloatingPointWithUnits) params[0];
            FloatingPointWithUnits f1 = (FloatingPointWithUnits) params[1];
            try {
                Unit difference = new Unit(f0.getValue(), f0.getPrecision(), f0.getUnits());
                // The subtraction only serves to raise IncompatibleUnitsException when the units
                // cannot be combined; its result is not used.
                difference.subtract(new Unit(f1.getValue(), f1.getPrecision(), f1.getUnits()));
                cmp = new FloatingPoint(f0.getValue(), f0.getPrecision()).compareTo(new FloatingPoint(f1.getValue(), f1.getPrecision()));
            } catch (IncompatibleUnitsException e) {
                logger.debug(e.getLocalizedMessage(), e);
                // Incompatible or unparseable units become the same bad-operand error as an
                // unsupported type.
                throw badOperand();
            } catch (UnitFormatException e) {
                logger.debug(e.getLocalizedMessage(), e);
                throw badOperand();
            }
        } else {
            // Any other operand pair relies on Comparable; for example 2 < 3 gives cmp -1, and LT
            // returns true.
            cmp = ((Comparable) params[0]).compareTo(params[1]);
        }
        switch (id) {
            case LT: return cmp < 0;
            case GT: return cmp > 0;
            case LE: return cmp <= 0;
            case GE: return cmp >= 0;
            case NE: return cmp != 0;
            default: return cmp == 0;
        }
    }

    private static EvaluationException badOperand() {
        return new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class.getName(),
                "INVALID_FORMULA_BAD_OPERAND", null, WTContext.getContext().getLocale()));
    }
}
