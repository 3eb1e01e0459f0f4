/*
 * Implements the Jep && and || operators with short-circuit evaluation on Boolean operands. The
 * evaluator calls evaluate with the unevaluated node, so the right child is skipped when the left
 * value decides the result. run is the stack form, where both operands are already evaluated. Both
 * paths keep one rule: a deciding left value wins, and otherwise combine decides.
 */
package com.lorlevik.core.meta.container.common.jep.functions;

import com.lorlevik.core.meta.container.common.ConstraintDisplayNamesRB;
import com.lorlevik.core.meta.container.common.jep.LWCInvalidDatatypeEvaluationException;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.Evaluator;
import com.singularsys.jep.Node;
import com.singularsys.jep.functions.CallbackEvaluationI;
import com.singularsys.jep.functions.PostfixMathCommand;

import java.util.Stack;

import wt.util.WTContext;
import wt.util.WTMessage;

/**
 * Jep "&amp;&amp;" (0) and "||" (1) on Booleans. The right operand is evaluated only when the left
 * one does not decide the result. A null operand that is needed gives null.
 */
public class LWCLazyLogical extends PostfixMathCommand implements CallbackEvaluationI {

    private static final long serialVersionUID = 1L;

    public static final int AND = 0;
    public static final int OR = 1;

    private final int id;

    public LWCLazyLogical(int id) {
        super(2);
        this.id = id;
    }

    public Object evaluate(Node node, Evaluator evaluator) throws EvaluationException {
        Boolean left = toBoolean(evaluator.eval(node.getChild(0)));
        // id == OR is the deciding value: false ends an AND, and true ends an OR.
        if (left != null && left.booleanValue() == (id == OR)) {
            return left;
        }
        // The right child is still evaluated when left is null, so a non-Boolean right operand
        // throws even though the result would be null.
        return combine(left, toBoolean(evaluator.eval(node.getChild(1))));
    }

    public void run(Stack stack) throws EvaluationException {
        // The right operand is on top of the stack.
        Boolean right = toBoolean(stack.pop());
        Boolean left = toBoolean(stack.pop());
        if (left != null && left.booleanValue() == (id == OR)) {
            stack.push(left);
        } else {
            stack.push(combine(left, right));
        }
    }

    /** left is null or does not decide the result */
    private static Boolean combine(Boolean left, Boolean right) {
        // A null left gives null whatever the right is, so null || true is null. Otherwise the
        // right is the result, so true && false is false.
        return left == null ? null : right;
    }

    private static Boolean toBoolean(Object obj) throws EvaluationException {
        if (obj == null || obj instanceof Boolean) {
            return (Boolean) obj;
        }
        throw new LWCInvalidDatatypeEvaluationException(WTMessage.getLocalizedMessage(ConstraintDisplayNamesRB.class.getName(),
                "INVALID_FORMULA_BAD_OPERAND", null, WTContext.getContext().getLocale()));
    }
}
