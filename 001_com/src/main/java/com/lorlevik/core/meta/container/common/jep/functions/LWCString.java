/*
 * Implements the Jep str function, which turns a supported value into text with
 * LWCJepHelper.toString in this function's locale. Null stays null, and an unsupported type raises
 * the bad-parameter error from LWCSum.badParam.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.container.common.jep.LWCJepHelper;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.UnaryFunction;

import java.util.Locale;

import wt.util.WTContext;

/**
 * Jep function str(x): x as locale-formatted text (String, Long, FloatingPoint,
 * FloatingPointWithUnits, Boolean). Null gives null.
 */
public class LWCString extends UnaryFunction {

    private static final long serialVersionUID = 1L;
    private Locale locale;

    public LWCString(Locale locale) {
        super();
        // A null locale falls back to the locale of the current context.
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
    public Object eval(Object obj) throws EvaluationException {
        if (obj == null) {
            return null;
        }
        if (!LWCJepHelper.isSupportedDatatype(obj)) {
            throw LWCSum.badParam();
        }
        // Formatting follows the locale field, which setLocale can change after construction.
        return LWCJepHelper.toString(obj, locale);
    }
}
