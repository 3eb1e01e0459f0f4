/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.functions;

import java.util.Stack;

import com.singularsys.jep.EvaluationException;

/** A function or operator: takes its arguments off the stack and pushes its result. */
public interface PostfixMathCommandI {

    void run(Stack<Object> stack) throws EvaluationException;

    /** @return the number of parameters, -1 for any number */
    int getNumberOfParameters();

    /** Tells the command how many arguments the current call has. */
    void setCurNumberOfParameters(int n);
}
