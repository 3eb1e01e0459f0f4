/*
 * Builds Jep's standard operator table, then swaps in locale-aware LWC evaluation functions for
 * the relational, logical, arithmetic, power and modulus operators. It also adds a ternary
 * conditional and bitwise operators and removes the dot operator. The constructor settles the
 * locale, creates and installs the functions in setLWCPfmcs, and only then calls setLocale, which
 * needs those function fields to exist. Later setLocale calls push a new locale into the eleven
 * functions held in fields. The relational, NOT, AND/OR and ternary functions are not held, so
 * they keep whatever they were built with.
 */
package com.lorlevik.core.meta.container.common.jep;

import com.lorlevik.core.meta.container.common.jep.functions.LWCAddition;
import com.lorlevik.core.meta.container.common.jep.functions.LWCBitAnd;
import com.lorlevik.core.meta.container.common.jep.functions.LWCBitComp;
import com.lorlevik.core.meta.container.common.jep.functions.LWCBitOr;
import com.lorlevik.core.meta.container.common.jep.functions.LWCBitXor;
import com.lorlevik.core.meta.container.common.jep.functions.LWCDivision;
import com.lorlevik.core.meta.container.common.jep.functions.LWCLazyLogical;
import com.lorlevik.core.meta.container.common.jep.functions.LWCModulus;
import com.lorlevik.core.meta.container.common.jep.functions.LWCMultiplication;
import com.lorlevik.core.meta.container.common.jep.functions.LWCNot;
import com.lorlevik.core.meta.container.common.jep.functions.LWCPower;
import com.lorlevik.core.meta.container.common.jep.functions.LWCRelational;
import com.lorlevik.core.meta.container.common.jep.functions.LWCSubtraction;
import com.lorlevik.core.meta.container.common.jep.functions.LWCTernaryConditional;
import com.lorlevik.core.meta.container.common.jep.functions.LWCUnaryMinus;
import com.singularsys.jep.Operator;
import com.singularsys.jep.configurableparser.TernaryOperator;
import com.singularsys.jep.misc.bitwise.BitwiseOperatorTable;
import com.singularsys.jep.misc.javaops.JavaOperatorTable;
import com.singularsys.jep.standard.StandardOperatorTable2;

import java.util.Locale;

import wt.util.WTContext;

public class LWCOperatorTable extends StandardOperatorTable2 {

    private static final long serialVersionUID = 1L;
    private Locale locale;

    /**
     * Kept so setLocale can reach these functions after installation; each is null until
     * setLWCPfmcs runs.
     */
    private LWCAddition LWC_ADD;
    private LWCSubtraction LWC_SUB;
    private LWCMultiplication LWC_MUL;
    private LWCDivision LWC_DIV;
    private LWCUnaryMinus LWC_UMIN;
    private LWCPower LWC_POW;
    private LWCBitAnd LWC_BIT_AND;
    private LWCBitOr LWC_BIT_OR;
    private LWCBitComp LWC_BIT_COMP;
    private LWCBitXor LWC_BIT_XOR;
    private LWCModulus LWC_MODULUS;

    public LWCOperatorTable(Locale aLoc) {
        super();
        // A null argument falls back to the locale of the current WTContext.
        Locale tempLocale = aLoc;
        if (tempLocale == null) {
            WTContext context = WTContext.getContext();
            tempLocale = context.getLocale();
        }
        // Must be set before setLWCPfmcs, which passes this field to each locale-aware function it
        // constructs.
        this.locale = tempLocale;
        setLWCPfmcs();
        // Must follow setLWCPfmcs: setLocale calls setLocale on each LWC_ field, which would throw
        // NullPointerException while they are still null.
        setLocale(tempLocale);
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale aLoc) {
        // Updates only the eleven field-held functions; the relational operators keep the locale
        // given at construction.
        locale = aLoc;
        LWC_ADD.setLocale(aLoc);
        LWC_SUB.setLocale(aLoc);
        LWC_MUL.setLocale(aLoc);
        LWC_DIV.setLocale(aLoc);
        LWC_UMIN.setLocale(aLoc);
        LWC_POW.setLocale(aLoc);
        LWC_BIT_AND.setLocale(aLoc);
        LWC_BIT_OR.setLocale(aLoc);
        LWC_BIT_COMP.setLocale(aLoc);
        LWC_BIT_XOR.setLocale(aLoc);
        LWC_MODULUS.setLocale(aLoc);
    }

    protected void setLWCPfmcs() {
        // Each relational operator gets its own LWCRelational, chosen by the comparison constant
        // and built with the locale current at this point.
        getOperator(BasicOperators.GT).setPFMC(new LWCRelational(LWCRelational.GT, locale));
        getOperator(BasicOperators.LT).setPFMC(new LWCRelational(LWCRelational.LT, locale));
        getOperator(BasicOperators.EQ).setPFMC(new LWCRelational(LWCRelational.EQ, locale));
        getOperator(BasicOperators.LE).setPFMC(new LWCRelational(LWCRelational.LE, locale));
        getOperator(BasicOperators.GE).setPFMC(new LWCRelational(LWCRelational.GE, locale));
        getOperator(BasicOperators.NE).setPFMC(new LWCRelational(LWCRelational.NE, locale));

        getOperator(BasicOperators.NOT).setPFMC(new LWCNot());
        // AND and OR use LWCLazyLogical, which is built without a locale.
        getOperator(BasicOperators.AND).setPFMC(new LWCLazyLogical(LWCLazyLogical.AND));
        getOperator(BasicOperators.OR).setPFMC(new LWCLazyLogical(LWCLazyLogical.OR));

        LWC_ADD = new LWCAddition(locale);
        LWC_SUB = new LWCSubtraction(locale);
        LWC_MUL = new LWCMultiplication(locale);
        LWC_DIV = new LWCDivision(locale);
        LWC_UMIN = new LWCUnaryMinus(locale);

        getOperator(BasicOperators.ADD).setPFMC(LWC_ADD);
        getOperator(BasicOperators.SUB).setPFMC(LWC_SUB);
        getOperator(BasicOperators.MUL).setPFMC(LWC_MUL);
        getOperator(BasicOperators.DIV).setPFMC(LWC_DIV);
        getOperator(BasicOperators.NEG).setPFMC(LWC_UMIN);

        LWC_POW = new LWCPower(locale);
        getOperator(BasicOperators.POW).setPFMC(LWC_POW);
        LWC_MODULUS = new LWCModulus(locale);
        getOperator(BasicOperators.MOD).setPFMC(LWC_MODULUS);

        // Adds a ?: operator named cond, evaluated by LWCTernaryConditional, and inserts it in the
        // table relative to the assignment operator.
        TernaryOperator tcond = new TernaryOperator("cond", "?", ":", new LWCTernaryConditional(), 32775);
        insertOperator(JavaOperatorTable.JavaOperators.TERNCOND, tcond, getAssign());

        // bitwise operators
        LWC_BIT_AND = new LWCBitAnd(locale);
        LWC_BIT_OR = new LWCBitOr(locale);
        LWC_BIT_COMP = new LWCBitComp(locale);
        LWC_BIT_XOR = new LWCBitXor(locale);
        // The OR and AND operators take the plain symbols | and &, while XOR uses "^*" because "^"
        // already belongs to the power operator in the standard table. All three are inserted
        // relative to the logical AND operator.
        Operator bit_or = new Operator("|", LWC_BIT_OR, 6);
        insertOperator(BitwiseOperatorTable.BitwiseOperators.BITOR, bit_or, getAnd());
        Operator bit_xor = new Operator("^*", LWC_BIT_XOR, 6);
        insertOperator(BitwiseOperatorTable.BitwiseOperators.BITXOR, bit_xor, getAnd());
        Operator bit_and = new Operator("&", LWC_BIT_AND, 6);
        insertOperator(BitwiseOperatorTable.BitwiseOperators.BITAND, bit_and, getAnd());
        Operator bitcomp = new Operator("~", LWC_BIT_COMP, 513);
        // The bitwise complement ~ is appended relative to the logical NOT operator.
        appendOperator(BitwiseOperatorTable.BitwiseOperators.BITCOMP, bitcomp, getNot());
        // With the dot operator removed, "." is no longer parsed as an operator.
        removeOperator(getDot());
    }
}
