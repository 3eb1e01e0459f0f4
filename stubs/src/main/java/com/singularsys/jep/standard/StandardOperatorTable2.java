/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep.standard;

import com.singularsys.jep.Operator;
import com.singularsys.jep.OperatorKey;
import com.singularsys.jep.OperatorTable;

/**
 * The standard operators, loosest first: "=", "||", "&&", "== !=", "< > <= >=", "+ -",
 * "* / % .", prefix "! -", "^" (right associative). The commands computing them are set by the
 * application (setPFMC); assignment is done by the evaluator.
 */
public class StandardOperatorTable2 extends OperatorTable {
    private static final long serialVersionUID = 1L;

    /** Keys of the standard operators. */
    public enum BasicOperators implements OperatorKey {
        ASSIGN, OR, AND, EQ, NE, LT, GT, LE, GE, ADD, SUB, MUL, DIV, MOD, DOT, NOT, NEG, POW
    }

    public StandardOperatorTable2() {
        addLevel(BasicOperators.ASSIGN, new Operator("=", null, Operator.BINARY | Operator.RIGHT));
        addLevel(BasicOperators.OR, binary("||"));
        addLevel(BasicOperators.AND, binary("&&"));
        addLevel(BasicOperators.EQ, binary("=="), BasicOperators.NE, binary("!="));
        addLevel(BasicOperators.LT, binary("<"), BasicOperators.GT, binary(">"),
                BasicOperators.LE, binary("<="), BasicOperators.GE, binary(">="));
        addLevel(BasicOperators.ADD, binary("+"), BasicOperators.SUB, binary("-"));
        addLevel(BasicOperators.MUL, binary("*"), BasicOperators.DIV, binary("/"),
                BasicOperators.MOD, binary("%"), BasicOperators.DOT, binary("."));
        addLevel(BasicOperators.NOT, new Operator("!", null, Operator.UNARY | Operator.PREFIX),
                BasicOperators.NEG, new Operator("-", null, Operator.UNARY | Operator.PREFIX));
        addLevel(BasicOperators.POW, new Operator("^", null, Operator.BINARY | Operator.RIGHT));
    }

    private static Operator binary(String symbol) {
        return new Operator(symbol, null, Operator.BINARY | Operator.LEFT);
    }

    public Operator getAssign() { return getOperator(BasicOperators.ASSIGN); }
    public Operator getAnd() { return getOperator(BasicOperators.AND); }
    public Operator getNot() { return getOperator(BasicOperators.NOT); }
    public Operator getDot() { return getOperator(BasicOperators.DOT); }
}
