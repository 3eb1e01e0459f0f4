package com.lorlevik.core.meta.container.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lorlevik.core.meta.MetaFixture;
import com.lorlevik.core.meta.common.FloatingPoint;

import wt.util.WTStandardDateFormat;

class LWCFormulaTest {

    static {
        MetaFixture.init();
    }

    private static Object calculate(String formula, Map<String, Object> values) throws Exception {
        return LWCFormula.getFormula(MetaFixture.attribute("result"), formula, "com.lorlevik.core.meta.common.FloatingPoint")
                .calculate(MetaFixture.container(values));
    }

    /** The formula's variables are read from the container; precision follows the significant figures. */
    @Test
    void calculatesFormulaFromContainerValues() throws Exception {
        Map<String, Object> values = new HashMap<>();
        values.put("A1", new FloatingPoint(2.5, 3));
        values.put("A2", 3L);
        Object result = calculate("A1 * (A2 + 50) - 27.5", values);
        assertEquals(FloatingPoint.class, result.getClass());
        assertEquals(105.0, ((FloatingPoint) result).getValue(), 1e-9);
        assertEquals("105", result.toString());
    }

    /** A date variable is shown in the display format of the components' bundle; an exponent may be lower-case. */
    @Test
    void datesAndLowerCaseExponents() throws Exception {
        Map<String, Object> values = new HashMap<>();
        values.put("due", new Timestamp(86400000L));
        Object due = LWCFormula.getFormula(MetaFixture.attribute("label"), "\"Due: \" + due", "java.lang.String").calculate(MetaFixture.container(values));
        assertEquals("Due: " + WTStandardDateFormat.format(new Timestamp(86400000L), "yyyy-MM-dd HH:mm z"), due);
        assertEquals(2000.0, ((FloatingPoint) calculate("1e3*2", values)).getValue(), 1e-9);
    }

    /** A bad expression, or a value of the wrong datatype, gives no value rather than an error. */
    @Test
    void badFormulaOrDatatypeGivesNull() throws Exception {
        Map<String, Object> values = new HashMap<>();
        values.put("A1", Boolean.TRUE);
        values.put("A2", 2.5d);
        assertNull(calculate("A1 * (", values));
        assertNull(calculate("A1 + 1", values));
        assertNull(calculate("A2 + 1", values));
    }
}
