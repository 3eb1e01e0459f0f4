package com.lorlevik.core.meta.container.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lorlevik.core.meta.MetaFixture;
import com.lorlevik.core.meta.container.common.jep.LWCInvalidDatatypeEvaluationException;
import com.singularsys.jep.EvaluationException;
import com.singularsys.jep.Jep;
import com.singularsys.jep.ParseException;

class LWCFormulaErrorTest {

    static {
        MetaFixture.init();
    }

    private static Object eval(String formula) throws Exception {
        Jep jep = LWCFormula.getLWCFormulaJep();
        jep.parse(formula);
        return jep.evaluate();
    }

    /** A function the LWC table lacks, or one called with the wrong number of arguments, is refused when it is read. */
    @Test
    void syntaxErrorsAreParseExceptions() {
        for (String bad : new String[] { "foo(1)", "round(1, 2)" }) {
            assertThrows(ParseException.class, () -> eval(bad), bad);
        }
    }

    /** Operands of the wrong datatype fail with the localized message of the constraint bundle. */
    @Test
    void wrongDatatypesAreEvaluationErrors() {
        for (String bad : new String[] { "true + 1", "\"a\" / 2", "!1", "1 && true", "sum(\"a\")", "unit(1, \"furlong\")" }) {
            EvaluationException e = assertThrows(LWCInvalidDatatypeEvaluationException.class, () -> eval(bad), bad);
            assertTrue(e.getMessage().startsWith("Invalid formula."), e.getMessage());
        }
        assertThrows(EvaluationException.class, () -> eval("2 ^ 0.5"));
        assertThrows(EvaluationException.class, () -> eval("1 < 2 ? 1 : \"x\""));
        assertThrows(LWCInvalidDatatypeEvaluationException.class, () -> eval("execute(\"java.lang.String\")"));
    }

    /** A missing value is no error: it makes the result null, except where a function handles it. */
    @Test
    void missingValuesGiveNull() throws Exception {
        assertEquals(null, eval("undefined + 1"));
        assertEquals(Boolean.TRUE, eval("isNull(undefined)"));
        assertEquals(Boolean.FALSE, eval("false && undefined"));
    }
}
