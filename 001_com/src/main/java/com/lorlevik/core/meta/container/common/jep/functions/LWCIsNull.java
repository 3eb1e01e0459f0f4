/*
 * Implements the Jep isNull function. It returns Boolean true for null and false for any other
 * value, including the empty string or zero, and it never throws.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.singularsys.jep.functions.UnaryFunction;

import java.util.Locale;

import wt.util.WTContext;

/**
 * Jep function isNull(x): true when x has no value.
 */
public class LWCIsNull extends UnaryFunction {

    private static final long serialVersionUID = 1L;
    private Locale locale;

    public LWCIsNull(Locale locale) {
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
    public Object eval(Object obj) {
        return obj == null;
    }
}
