/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.functions;

import com.singularsys.jep.EvaluationException;

/** An argument a function cannot take. */
public class IllegalParameterException extends EvaluationException {
    private static final long serialVersionUID = 1L;

    public IllegalParameterException(PostfixMathCommandI function, int position, Object argument) {
        super("Illegal parameter " + position + " for " + function.getClass().getSimpleName() + ": "
                + (argument == null ? "null" : argument + " (" + argument.getClass().getName() + ")"));
    }
}
