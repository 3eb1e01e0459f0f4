/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.functions;

import java.util.Stack;

import com.singularsys.jep.EvaluationException;

/** A function of one argument. */
public abstract class UnaryFunction extends PostfixMathCommand {
    private static final long serialVersionUID = 1L;

    public UnaryFunction() {
        super(1);
    }

    public abstract Object eval(Object arg) throws EvaluationException;

    public void run(Stack<Object> stack) throws EvaluationException {
        stack.push(eval(stack.pop()));
    }
}
