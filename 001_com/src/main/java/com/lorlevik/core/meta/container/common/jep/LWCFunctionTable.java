/*
 * Builds the table of functions callable from formula expressions, registering each under its
 * formula name. Most functions receive the locale chosen at construction; when the caller passes
 * null, the current WTContext locale is used instead.
 */
package com.lorlevik.core.meta.container.common.jep;

import com.lorlevik.core.meta.container.common.jep.functions.LWCAbsolute;
import com.lorlevik.core.meta.container.common.jep.functions.LWCAverage;
import com.lorlevik.core.meta.container.common.jep.functions.LWCBind;
import com.lorlevik.core.meta.container.common.jep.functions.LWCExecuteBusinessAlgorithm;
import com.lorlevik.core.meta.container.common.jep.functions.LWCIsNull;
import com.lorlevik.core.meta.container.common.jep.functions.LWCMinMax;
import com.lorlevik.core.meta.container.common.jep.functions.LWCModulus;
import com.lorlevik.core.meta.container.common.jep.functions.LWCRound;
import com.lorlevik.core.meta.container.common.jep.functions.LWCString;
import com.lorlevik.core.meta.container.common.jep.functions.LWCSum;
import com.lorlevik.core.meta.container.common.jep.functions.LWCUnit;
import com.singularsys.jep.FunctionTable;
import com.singularsys.jep.functions.If;

import java.util.Locale;

import wt.util.WTContext;

/**
 * Function table with the functions available in formula expressions,
 * using the given locale or the context locale.
 */
public class LWCFunctionTable extends FunctionTable {
    private static final long serialVersionUID = 1L;
    private Locale locale;

    public LWCFunctionTable(Locale locale) {
        super();
        // The fallback is resolved before any function is created, so the locale-taking functions
        // and the stored field all get the same locale.
        if (locale == null)
            locale = WTContext.getContext().getLocale();
        this.locale = locale;
        addFunction("if", new If());
        addFunction("sum", new LWCSum(this.locale));
        addFunction("str", new LWCString(this.locale));
        addFunction("abs", new LWCAbsolute(this.locale));
        addFunction("ave", new LWCAverage(this.locale));
        // Both spellings are registered, each with its own LWCAverage instance, so a formula may
        // use either name.
        addFunction("avg", new LWCAverage(this.locale));
        addFunction("isNull", new LWCIsNull(this.locale));
        addFunction("unit", new LWCUnit(this.locale));
        // Neither round nor execute is given a locale, unlike the other project functions here.
        addFunction("round", new LWCRound());
        // One class serves both names: min is built with TRUE and max with FALSE.
        addFunction("min", new LWCMinMax(Boolean.TRUE, this.locale));
        addFunction("max", new LWCMinMax(Boolean.FALSE, this.locale));
        addFunction("mod", new LWCModulus(this.locale));
        addFunction("execute", new LWCExecuteBusinessAlgorithm());
        addFunction("bind", new LWCBind(this.locale));
    }

    public Locale getLocale() { return locale; }

    /**
     * This only replaces the stored field; functions created in the constructor keep the locale
     * they were handed then.
     */
    public void setLocale(Locale locale) { this.locale = locale; }
}
