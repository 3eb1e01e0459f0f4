/*
 * Stand-in for the formula library com.singularsys.jep (a commercial library that cannot be had
 * here): a small working replacement written from the project's calls only.
 */
package com.singularsys.jep;

import com.singularsys.jep.functions.PostfixMathCommandI;

/**
 * An operator: its symbol, the command that computes it, and flags saying how it is written
 * (the low two bits give the number of operands: 1 unary, 2 binary, 3 n-ary; 4 left and 8 right
 * associative; PREFIX or SUFFIX; TERNARY).
 */
public class Operator implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    public static final int UNARY = 1;
    public static final int BINARY = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int PREFIX = 512;
    public static final int SUFFIX = 1024;
    public static final int TERNARY = 32768;

    private final String name;
    private final String symbol;
    private PostfixMathCommandI pfmc;
    private final int flags;

    public Operator(String symbol, PostfixMathCommandI pfmc, int flags) {
        this(symbol, symbol, pfmc, flags);
    }

    protected Operator(String name, String symbol, PostfixMathCommandI pfmc, int flags) {
        this.name = name;
        this.symbol = symbol;
        this.pfmc = pfmc;
        this.flags = flags;
    }

    public String getName() { return name; }
    public String getSymbol() { return symbol; }
    public PostfixMathCommandI getPFMC() { return pfmc; }
    public void setPFMC(PostfixMathCommandI pfmc) { this.pfmc = pfmc; }
    public boolean isUnary() { return (flags & 3) == UNARY; }
    public boolean isPrefix() { return isUnary() && (flags & SUFFIX) == 0; }
    public boolean isRightAssociative() { return (flags & RIGHT) != 0; }
    public boolean isTernary() { return (flags & TERNARY) != 0; }

    public String toString() { return symbol; }
}
