/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.standard;

import java.util.Stack;

import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.Evaluator;
import com.singularsys.jep.Jep;
import com.singularsys.jep.JepComponent;
import com.singularsys.jep.Node;
import com.singularsys.jep.Variable;
import com.singularsys.jep.functions.CallbackEvaluationI;
import com.singularsys.jep.functions.PostfixMathCommandI;

/**
 * Evaluates a node tree: the arguments of a function are evaluated first and handed to it on a
 * stack, except for functions that evaluate their own arguments (CallbackEvaluationI).
 * An assignment operator without a command sets its variable.
 */
public class StandardEvaluator implements Evaluator {
    private static final long serialVersionUID = 1L;
    private boolean trapNullValues = true;

    /** With true (the default), using a variable that has no value (or null) is an error. */
    public void setTrapNullValues(boolean trapNullValues) {
        this.trapNullValues = trapNullValues;
    }

    public Object evaluate(Node node) throws EvaluationException {
        return eval(node);
    }

    public Object eval(Node node) throws EvaluationException {
        if (node.isConstant()) {
            return node.getValue();
        }
        if (node.isVariable()) {
            Variable v = node.getVariable();
            if (trapNullValues && v.getValue() == null) {
                throw new EvaluationException("Variable " + v.getName() + " has no value");
            }
            return v.getValue();
        }
        PostfixMathCommandI pfmc = node.getPFMC();
        if (pfmc == null) {
            if (node.getOperator() != null && "=".equals(node.getOperator().getSymbol()) && node.getChild(0).isVariable()) {
                Object value = eval(node.getChild(1));
                node.getChild(0).getVariable().setValue(value);
                return value;
            }
            throw new EvaluationException("No function for " + node.getName());
        }
        if (pfmc instanceof CallbackEvaluationI) {
            return ((CallbackEvaluationI) pfmc).evaluate(node, this);
        }
        Stack<Object> stack = new Stack<Object>();
        for (int i = 0; i < node.getNumChildren(); i++) {
            stack.push(eval(node.getChild(i)));
        }
        pfmc.setCurNumberOfParameters(node.getNumChildren());
        pfmc.run(stack);
        return stack.pop();
    }

    public void init(Jep jep) {
    }

    public JepComponent getLightWeightInstance() {
        return new StandardEvaluator();
    }
}
