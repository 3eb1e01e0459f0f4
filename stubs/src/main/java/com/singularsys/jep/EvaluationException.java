/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep;

/** A formula that cannot be evaluated. */
public class EvaluationException extends JepException {
    private static final long serialVersionUID = 1L;

    public EvaluationException(String message) {
        super(message);
    }

    public EvaluationException(String message, Throwable cause) {
        super(message, cause);
    }
}
