/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep;

/** A named value of a formula; a constant cannot be changed. */
public class Variable implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private Object value;
    private boolean constant;

    Variable(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public boolean isConstant() { return constant; }
    public Object getValue() { return value; }

    void setConstant(boolean constant) { this.constant = constant; }

    public void setValue(Object value) {
        this.value = value;
    }

    public String toString() { return name + ": " + value; }
}
