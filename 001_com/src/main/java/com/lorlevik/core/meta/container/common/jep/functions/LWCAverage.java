package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.common.FloatingPoint;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.NaryFunction;

import java.util.Locale;

import wt.util.WTContext;

/**
 * Jep function ave(a, b, ...) (also avg): the sum of the numbers, as by sum(), divided by their
 * count. Any null argument gives null.
 */
public class LWCAverage extends NaryFunction {

    private static final long serialVersionUID = 1L;
    private Locale locale;

    public LWCAverage(Locale locale) {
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
        Object sum = new LWCSum(locale).eval(args);
        if (sum instanceof Long) {
            sum = new FloatingPoint(((Long) sum).doubleValue(), FloatingPoint.UNKNOWN_SIG_FIGS);
        }
        // the count is exact, so it does not limit the significant figures
        return new LWCDivision(locale).eval(sum, new FloatingPoint(args.length, FloatingPoint.UNKNOWN_SIG_FIGS));
    }
}
