/*
 * Checks the engine from LWCFormula.getLWCFormulaJep on variables added directly, without a
 * container, and checks how a formula's variables are listed.
 */
package com.lorlevik.core.meta.container.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import com.lorlevik.core.meta.MetaFixture;
import com.lorlevik.core.meta.common.FloatingPoint;
import com.singularsys.jep.Jep;

class LWCFormulaJepTest {

    static {
        MetaFixture.init();
    }

    /** The configured engine evaluates free expressions on given variables, and lists a formula's variables. */
    @Test
    void engineEvaluatesAndListsVariables() throws Exception {
        Jep jep = LWCFormula.getLWCFormulaJep();
        jep.addVariable("price", new FloatingPoint(12.50, 4));
        jep.addVariable("qty", 4L);
        jep.addVariable("name", "kit");
        // qty is 4 and name matches, so the condition picks price * qty; 12.50 with 4 significant
        // figures times 4 gives 50.00, and the text keeps that precision.
        jep.parse("qty > 3 && name == \"kit\" ? price * qty : price * 0");
        assertEquals("50.00", jep.evaluate().toString());
        Set<String> expected = new TreeSet<>(Set.of("a", "b.c", "x"));
        // A dotted name counts as one variable, while function names and literals are not listed;
        // the TreeSet makes the order of the listing irrelevant.
        assertEquals(expected, new TreeSet<>(LWCFormula.getVariables("if(a > b.c, x, 2) + true")));
    }
}
