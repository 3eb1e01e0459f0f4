/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep;

/** A part of the formula engine (parser, tables, evaluator, number factory). */
public interface JepComponent extends java.io.Serializable {

    /** Called when the engine (re)initializes its components. */
    void init(Jep jep);

    /** @return an instance fit for a light-weight copy of the engine */
    JepComponent getLightWeightInstance();
}
