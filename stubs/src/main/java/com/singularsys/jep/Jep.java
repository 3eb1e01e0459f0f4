/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep;

/**
 * The formula engine: parses a formula with its parser into nodes, and evaluates the last parsed
 * formula with its evaluator, taking variable values from its variable table.
 */
public class Jep {
    private final NumberFactory numberFactory;
    private final FunctionTable functionTable;
    private final OperatorTable operatorTable;
    private final Parser parser;
    private final Evaluator evaluator;
    private final VariableTable variableTable = new VariableTable();
    private boolean allowUndeclared;
    private Node lastNode;

    public Jep(ComponentSet components) {
        numberFactory = components.numberFactory;
        functionTable = components.functionTable;
        operatorTable = components.operatorTable;
        parser = components.parser;
        evaluator = components.evaluator;
        reinitializeComponents();
    }

    /** Lets every component (re)read the settings of this engine. */
    public void reinitializeComponents() {
        numberFactory.init(this);
        functionTable.init(this);
        operatorTable.init(this);
        parser.init(this);
        evaluator.init(this);
    }

    public NumberFactory getNumberFactory() { return numberFactory; }
    public FunctionTable getFunctionTable() { return functionTable; }
    public OperatorTable getOperatorTable() { return operatorTable; }
    public Evaluator getEvaluator() { return evaluator; }
    public VariableTable getVariableTable() { return variableTable; }
    public boolean isAllowUndeclared() { return allowUndeclared; }

    /** With true, a name the formula uses that is not yet a variable becomes one (without value). */
    public void setAllowUndeclared(boolean allowUndeclared) {
        this.allowUndeclared = allowUndeclared;
    }

    public Variable addConstant(String name, Object value) throws JepException {
        Variable v = addVariable(name, value);
        v.setConstant(true);
        return v;
    }

    public Variable addVariable(String name, Object value) throws JepException {
        Variable v = variableTable.addVariable(name);
        if (v.isConstant()) {
            throw new JepException("Cannot change the constant " + name);
        }
        v.setValue(value);
        return v;
    }

    public Node parse(String formula) throws ParseException {
        lastNode = parser.parse(formula);
        return lastNode;
    }

    public Object evaluate() throws EvaluationException {
        if (lastNode == null) {
            throw new EvaluationException("No formula has been parsed");
        }
        return evaluator.evaluate(lastNode);
    }
}
