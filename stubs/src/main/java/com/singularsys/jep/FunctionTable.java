/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep;

import java.util.HashMap;
import java.util.Map;

import com.singularsys.jep.functions.PostfixMathCommandI;

/** The functions a formula may call, by name. */
public class FunctionTable implements JepComponent {
    private static final long serialVersionUID = 1L;
    private final Map<String, PostfixMathCommandI> functions = new HashMap<String, PostfixMathCommandI>();

    public FunctionTable() {
    }

    public PostfixMathCommandI addFunction(String name, PostfixMathCommandI pfmc) {
        return functions.put(name, pfmc);
    }

    public PostfixMathCommandI getFunction(String name) {
        return functions.get(name);
    }

    public void init(Jep jep) {
    }

    public JepComponent getLightWeightInstance() {
        return this;
    }
}
