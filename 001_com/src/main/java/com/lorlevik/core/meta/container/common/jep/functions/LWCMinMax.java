/*
 * Implements Jep min and max by scanning the arguments and keeping the best so far. Each candidate
 * is judged by LWCRelational's < or >, so mixed numeric types compare after conversion.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.NaryFunction;

import java.util.Locale;

import wt.util.WTContext;

/**
 * Jep functions min(a, b, ...) and max(a, b, ...), comparing as the relational operators do.
 * The first of equal values is returned as given. Any null argument gives null.
 */
public class LWCMinMax extends NaryFunction {

    private static final long serialVersionUID = 1L;
    private final boolean isMin;
    private Locale locale;

    public LWCMinMax(Boolean isMin, Locale locale) {
        super();
        if (locale == null) locale = WTContext.getContext().getLocale();
        this.isMin = isMin.booleanValue();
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
            // A call with no arguments is an error, not null.
            throw LWCSum.badParam();
        }
        LWCRelational better = new LWCRelational(isMin ? LWCRelational.LT : LWCRelational.GT, locale);
        Object best = args[0];
        // Starting at 0 also sends the first argument through the null check and the comparison.
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                return null;
            }
            // Only a strictly better value replaces best, so max(3, 7, 7) keeps the first 7.
            if (Boolean.TRUE.equals(better.eval(args[i], best))) {
                best = args[i];
            }
        }
        return best;
    }
}
