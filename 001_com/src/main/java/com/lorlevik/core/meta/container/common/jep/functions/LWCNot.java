/*
 * Implements Jep logical negation. A Boolean is inverted and null passes through as null. Any
 * other type throws an LWCInvalidDatatypeEvaluationException whose message is read under the key
 * INVALID_FORMULA_BAD_OPERAND in the context locale.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.container.common.ConstraintDisplayNamesRB;
import com.lorlevik.core.meta.container.common.jep.LWCInvalidDatatypeEvaluationException;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.UnaryFunction;

import wt.util.WTContext;
import wt.util.WTMessage;

/**
 * Jep "!" on a Boolean. Null gives null.
 */
public class LWCNot extends UnaryFunction {

    private static final long serialVersionUID = 1L;

    public LWCNot() {
        super();
    }

    @Override
    public Object eval(Object obj) throws EvaluationException {
        if (obj == null) {
            return null;
        }
        if (!(obj instanceof Boolean)) {
            throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class.getName(),
                    "INVALID_FORMULA_BAD_OPERAND", null, WTContext.getContext().getLocale()));
        }
        // The primitive result is boxed, so the function returns a Boolean like the other logical
        // operators.
        return !((Boolean) obj).booleanValue();
    }
}
