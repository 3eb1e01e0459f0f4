package com.lorlevik.core.meta.container.common.jep;

import com.singularsys.jep.ComponentSet;
import com.singularsys.jep.standard.StandardEvaluator;

import java.util.Locale;

/**
 * The parts of the formula engine: the LWC number factory, function table, operator table and
 * parser, and the standard evaluator (LWCFormula sets its null trapping).
 */
public class LWCComponents extends ComponentSet {

    public LWCComponents(Locale locale) {
        numberFactory = new LWCNumberFactory(locale);
        functionTable = new LWCFunctionTable(locale);
        operatorTable = new LWCOperatorTable(locale);
        parser = new LWCConfigurableParser();
        evaluator = new StandardEvaluator();
    }
}
