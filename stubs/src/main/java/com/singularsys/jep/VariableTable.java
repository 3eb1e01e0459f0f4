/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The variables and constants known to an engine, by name. */
public class VariableTable implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<String, Variable> variables = new LinkedHashMap<String, Variable>();

    public Variable getVariable(String name) {
        return variables.get(name);
    }

    public Variable addVariable(String name) {
        Variable v = variables.get(name);
        if (v == null) {
            v = new Variable(name);
            variables.put(name, v);
        }
        return v;
    }

    public Collection<Variable> getVariables() {
        return variables.values();
    }

    public void clear() {
        variables.clear();
    }
}
