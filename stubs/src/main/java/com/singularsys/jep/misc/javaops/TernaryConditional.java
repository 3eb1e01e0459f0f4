/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.misc.javaops;

import java.util.Stack;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.functions.PostfixMathCommand;

/** cond ? a : b, with all three operands on the stack (condition deepest). */
public class TernaryConditional extends PostfixMathCommand {
    private static final long serialVersionUID = 1L;

    public TernaryConditional() {
        super(3);
    }

    public void run(Stack<Object> stack) throws EvaluationException {
        Object b = stack.pop();
        Object a = stack.pop();
        Object cond = stack.pop();
        boolean holds;
        if (cond instanceof Boolean) {
            holds = ((Boolean) cond).booleanValue();
        } else if (cond instanceof Number) {
            holds = ((Number) cond).doubleValue() != 0.0;
        } else {
            throw new EvaluationException("Condition must be a Boolean or a number: " + cond);
        }
        stack.push(holds ? a : b);
    }
}
