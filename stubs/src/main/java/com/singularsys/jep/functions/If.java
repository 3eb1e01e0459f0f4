/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.functions;

import java.util.Stack;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.Evaluator;
import com.singularsys.jep.Node;

/** if(condition, a, b): a when the condition holds, else b; only the chosen branch is evaluated. */
public class If extends PostfixMathCommand implements CallbackEvaluationI {
    private static final long serialVersionUID = 1L;

    public If() {
        super(3);
    }

    public Object evaluate(Node node, Evaluator evaluator) throws EvaluationException {
        return evaluator.eval(node.getChild(isTrue(evaluator.eval(node.getChild(0))) ? 1 : 2));
    }

    public void run(Stack<Object> stack) throws EvaluationException {
        Object b = stack.pop();
        Object a = stack.pop();
        stack.push(isTrue(stack.pop()) ? a : b);
    }

    private static boolean isTrue(Object condition) throws EvaluationException {
        if (condition instanceof Boolean) {
            return ((Boolean) condition).booleanValue();
        }
        if (condition instanceof Number) {
            return ((Number) condition).doubleValue() != 0.0;
        }
        throw new EvaluationException("Condition must be a Boolean or a number: " + condition);
    }
}
