/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep;

/** The parts an engine is made of; a subclass sets them. */
public abstract class ComponentSet {
    protected NumberFactory numberFactory;
    protected FunctionTable functionTable;
    protected OperatorTable operatorTable;
    protected Parser parser;
    protected Evaluator evaluator;
}
