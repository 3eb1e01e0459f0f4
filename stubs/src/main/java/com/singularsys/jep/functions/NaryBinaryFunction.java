/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.functions;

import java.util.Stack;

import com.singularsys.jep.EvaluationException;

/** A binary function applied left to right over any number (at least one) of arguments. */
public abstract class NaryBinaryFunction extends PostfixMathCommand {
    private static final long serialVersionUID = 1L;

    public NaryBinaryFunction() {
        super(-1);
    }

    public abstract Object eval(Object left, Object right) throws EvaluationException;

    public void run(Stack<Object> stack) throws EvaluationException {
        if (curNumberOfParameters < 1) {
            throw new EvaluationException("No arguments");
        }
        Object[] args = new Object[curNumberOfParameters];
        for (int i = args.length - 1; i >= 0; i--) {
            args[i] = stack.pop();
        }
        Object result = args[0];
        for (int i = 1; i < args.length; i++) {
            result = eval(result, args[i]);
        }
        stack.push(result);
    }
}
