/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.functions;

import java.util.Stack;

import com.singularsys.jep.EvaluationException;

/** A function of any number of arguments, given as an array. */
public abstract class NaryFunction extends PostfixMathCommand {
    private static final long serialVersionUID = 1L;

    public NaryFunction() {
        super(-1);
    }

    public abstract Object eval(Object[] args) throws EvaluationException;

    public void run(Stack<Object> stack) throws EvaluationException {
        Object[] args = new Object[curNumberOfParameters];
        for (int i = args.length - 1; i >= 0; i--) {
            args[i] = stack.pop();
        }
        stack.push(eval(args));
    }
}
