/*
 * Implements Jep sum by folding the arguments left to right through LWCAddition.add, after
 * checking that each non-null argument is a Long, FloatingPoint or FloatingPointWithUnits.
 * badParam also supplies the error that other functions in this package throw.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.container.common.ConstraintDisplayNamesRB;
import com.lorlevik.core.meta.container.common.jep.LWCInvalidDatatypeEvaluationException;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.NaryFunction;

import java.util.Locale;

import wt.units.FloatingPointWithUnits;
import wt.util.WTContext;
import wt.util.WTMessage;

/**
 * Jep function sum(a, b, ...): the sum of numbers (Long, FloatingPoint, FloatingPointWithUnits),
 * added as by "+", so precision and units are kept. Any null argument gives null.
 */
public class LWCSum extends NaryFunction {

    private static final long serialVersionUID = 1L;
    private Locale locale;

    public LWCSum(Locale locale) {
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
    public Object eval(Object[] args) throws EvaluationException {
        if (args.length == 0) {
            // An empty call is an error rather than zero.
            throw badParam();
        }
        LWCAddition addition = new LWCAddition(locale);
        Object sum = null;
        for (int i = 0; i < args.length; i++) {
            // Nulls pass the type check and go on to the addition.
            if (args[i] != null && !(args[i] instanceof Long || args[i] instanceof com.lorlevik.core.meta.common.FloatingPoint
                    || args[i] instanceof FloatingPointWithUnits)) {
                throw badParam();
            }
            // The first argument starts the sum as given, so sum(5) returns 5 and sum(1, 2, 3)
            // computes add(add(1, 2), 3).
            sum = i == 0 ? args[0] : addition.add(sum, args[i]);
        }
        return sum;
    }

    static EvaluationException badParam() {
        // The message is read under INVALID_FORMULA_BAD_PARAM in the locale of the current
        // context, not in the function's locale.
        return new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class.getName(),
                "INVALID_FORMULA_BAD_PARAM", null, WTContext.getContext().getLocale()));
    }
}
