/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep;

import com.singularsys.jep.functions.PostfixMathCommandI;

/**
 * A node of a parsed formula: a constant value, a variable, or an operator or function applied to
 * its child nodes.
 */
public class Node implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private final Object value;
    private final Variable variable;
    private final Operator operator;
    private final String name;
    private final PostfixMathCommandI pfmc;
    private final Node[] children;

    private Node(Object value, Variable variable, Operator operator, String name, PostfixMathCommandI pfmc, Node[] children) {
        this.value = value;
        this.variable = variable;
        this.operator = operator;
        this.name = name;
        this.pfmc = pfmc;
        this.children = children;
    }

    public static Node constant(Object value) {
        return new Node(value, null, null, null, null, new Node[0]);
    }

    public static Node variable(Variable variable) {
        return new Node(null, variable, null, variable.getName(), null, new Node[0]);
    }

    public static Node operator(Operator op, Node... children) {
        return new Node(null, null, op, op.getName(), op.getPFMC(), children);
    }

    public static Node function(String name, PostfixMathCommandI pfmc, Node... children) {
        return new Node(null, null, null, name, pfmc, children);
    }

    public boolean isConstant() { return variable == null && name == null; }
    public boolean isVariable() { return variable != null; }
    public Object getValue() { return value; }
    public Variable getVariable() { return variable; }
    public Operator getOperator() { return operator; }
    public String getName() { return name; }
    public PostfixMathCommandI getPFMC() { return pfmc; }
    public int getNumChildren() { return children.length; }
    public Node getChild(int i) { return children[i]; }
}
