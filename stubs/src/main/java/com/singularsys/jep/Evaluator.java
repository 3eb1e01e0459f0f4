/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep;

/** Evaluates parsed formulas. */
public interface Evaluator extends JepComponent {

    /** @return the value of the whole formula */
    Object evaluate(Node node) throws EvaluationException;

    /** @return the value of one node; functions that evaluate lazily call it for their arguments */
    Object eval(Node node) throws EvaluationException;
}
