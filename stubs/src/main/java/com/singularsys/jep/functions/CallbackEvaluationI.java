/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.functions;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.Evaluator;
import com.singularsys.jep.Node;

/** A function that evaluates its own arguments, as far as it needs them (lazily). */
public interface CallbackEvaluationI {

    Object evaluate(Node node, Evaluator evaluator) throws EvaluationException;
}
