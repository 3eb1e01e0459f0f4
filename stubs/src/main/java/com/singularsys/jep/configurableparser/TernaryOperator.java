/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.configurableparser;

import com.singularsys.jep.Operator;
import com.singularsys.jep.functions.PostfixMathCommandI;

/** An operator written around two symbols: "cond ? a : b". */
public class TernaryOperator extends Operator {
    private static final long serialVersionUID = 1L;
    private final String rhsSymbol;

    public TernaryOperator(String name, String lhsSymbol, String rhsSymbol, PostfixMathCommandI pfmc, int flags) {
        super(name, lhsSymbol, pfmc, flags | TERNARY);
        this.rhsSymbol = rhsSymbol;
    }

    public String getRhsSymbol() {
        return rhsSymbol;
    }
}
