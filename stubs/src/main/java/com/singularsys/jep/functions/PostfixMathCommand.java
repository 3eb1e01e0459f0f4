/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.functions;

import java.util.Stack;

import com.singularsys.jep.EvaluationException;

/** Base of functions and operators with a fixed (or, given -1, any) number of parameters. */
public abstract class PostfixMathCommand implements PostfixMathCommandI, java.io.Serializable {
    private static final long serialVersionUID = 1L;
    protected int numberOfParameters;
    protected int curNumberOfParameters;

    public PostfixMathCommand(int nParams) {
        numberOfParameters = nParams;
        curNumberOfParameters = nParams;
    }

    public int getNumberOfParameters() {
        return numberOfParameters;
    }

    public void setCurNumberOfParameters(int n) {
        curNumberOfParameters = n;
    }

    public abstract void run(Stack<Object> stack) throws EvaluationException;
}
