/*
 * Pins the operator precedence of the LWC formula engine by evaluating small expressions and
 * comparing the text of their results. eval parses and evaluates in one step on the engine that
 * getLWCFormulaJep returns, and String.valueOf makes a null result comparable as text.
 */
package com.lorlevik.core.meta.container.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.lorlevik.core.meta.MetaFixture;
import com.singularsys.jep.Jep;

class LWCOperatorPrecedenceTest {

    static {
        MetaFixture.init();
    }

    private static String eval(String formula) throws Exception {
        Jep jep = LWCFormula.getLWCFormulaJep();
        jep.parse(formula);
        return String.valueOf(jep.evaluate());
    }

    /**
     * Binding from tightest to loosest: ^, prefix - ! ~, * / %, + -, relational, equality, then the
     * bitwise operators in the order the LWC table inserts them (|, ^*, &amp;), &amp;&amp;, ||, ?:.
     */
    @Test
    void operatorsBindByPrecedence() throws Exception {
        assertEquals("7", eval("1 + 2 * 3"));
        assertEquals("9", eval("(1 + 2) * 3"));
        // ^ binds tighter than prefix minus: -(2 ^ 2) = -4, not 4.
        assertEquals("-4", eval("-2 ^ 2"));
        // A number followed by a parenthesis multiplies: 2 * 7 = 14.
        assertEquals("14", eval("2(3 + 4)"));
        assertEquals("2", eval("8 - 4 - 2"));
        // % and * bind tighter than + and group left to right: 10 % 3 = 1, 1 * 4 = 4, 1 + 4 = 5.
        assertEquals("5", eval("1 + 10 % 3 * 4"));
        assertEquals("true", eval("1 + 2 == 3 && 2 < 3"));
        // && binds tighter than ||: true || (false && false).
        assertEquals("true", eval("true || false && false"));
        // ! binds tighter than ==: (!true) == false.
        assertEquals("true", eval("!true == false"));
        assertEquals("2", eval("1 < 2 ? 1 + 1 : 0"));
        // ?: groups to the right, so the false branch is the inner conditional, which gives "b".
        assertEquals("b", eval("false ? \"a\" : true ? \"b\" : \"c\""));
        // + binds tighter than |: 3 | 4 = 7.
        assertEquals("7", eval("1 + 2 | 4"));
        // | binds tighter than & here: (5 | 2) & 3 = 7 & 3 = 3, whereas 5 | (2 & 3) would give 7.
        assertEquals("3", eval("5 | 2 & 3"));
        // ~ is the bitwise complement: ~5 = -6.
        assertEquals("-6", eval("~5"));
    }
}
