/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.functions;

import java.util.Stack;

import com.singularsys.jep.EvaluationException;

/** A function of two arguments. */
public abstract class BinaryFunction extends PostfixMathCommand {
    private static final long serialVersionUID = 1L;

    public BinaryFunction() {
        super(2);
    }

    public abstract Object eval(Object left, Object right) throws EvaluationException;

    public void run(Stack<Object> stack) throws EvaluationException {
        Object right = stack.pop();
        stack.push(eval(stack.pop(), right));
    }
}
