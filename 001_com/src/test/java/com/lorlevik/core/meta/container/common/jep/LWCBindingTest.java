/*
 * Checks LWCBinding's text encoding of named values and the formula functions bind and execute. A
 * LinkedHashMap fixes the entry order, so the encoded string can be compared literally. The parsed
 * map is compared with Map equals, which ignores order. The nested Total class is the algorithm
 * that execute loads by its class name.
 */
package com.lorlevik.core.meta.container.common.jep;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lorlevik.core.businessfield.server.businessObject.BusinessAlgorithm;
import com.lorlevik.core.businessfield.server.businessObject.BusinessAlgorithmContext;
import com.lorlevik.core.meta.MetaFixture;
import com.lorlevik.core.meta.common.FloatingPoint;
import com.lorlevik.core.meta.container.common.LWCFormula;
import com.singularsys.jep.Jep;

import wt.units.FloatingPointWithUnits;
import wt.units.Unit;

class LWCBindingTest {

    static {
        MetaFixture.init();
    }

    /** Adds up its arguments: the business algorithm the formula names. */
    public static class Total implements BusinessAlgorithm {
        /**
         * Every argument must be a Number, or the cast throws ClassCastException; the sum is a
         * long: 1 + 2 + 39 = 42.
         */
        public Object execute(BusinessAlgorithmContext context, Object[] args) {
            long total = 0;
            for (Object a : args) {
                total += ((Number) a).longValue();
            }
            return total;
        }

        /**
         * Returns a long, the same type that execute returns.
         */
        public Object getSampleValue() {
            return 0L;
        }
    }

    /** Bindings are encoded and parsed back with their types; bind() and execute() run in formulas. */
    @Test
    void encodesParsesAndRunsInFormulas() throws Exception {
        HashMap<String, Object> values = new LinkedHashMap<>();
        values.put("name", "a{b}~c");
        values.put("count", 42L);
        values.put("size", new FloatingPoint(2.50, 3));
        values.put("on", Boolean.TRUE);
        values.put("length", new FloatingPointWithUnits(new Unit(2.5, 2, "mm")));
        values.put("at", new Timestamp(0));
        String encoded = LWCBinding.encode(values);
        // Each entry is {name~type:value}. Braces and tildes in the string are escaped with
        // backslashes. Units are written in base units, so 2.5 mm becomes 0.0025 m, and the
        // timestamp is written as its number 0.
        assertEquals("{name~\"s:a\\{b\\}\\~c\"}{count~l:42}{size~F:2.5|3}{on~b:true}{length~U:0.0025|2|m}{at~T:0}", encoded);
        Map<?, ?> parsed = LWCBinding.parse(encoded);
        assertEquals(values, parsed);

        Jep jep = LWCFormula.getLWCFormulaJep();
        jep.parse("bind(\"count\", 6 * 7)");
        // bind evaluates its second argument and returns the encoded form of that single entry: 6
        // * 7 gives the long 42.
        assertEquals("{count~l:42}", jep.evaluate());
        // The class name is taken from Total, so renaming or moving the class keeps the formula
        // right.
        jep.parse("execute(\"" + Total.class.getName() + "\", 1, 2, 39)");
        assertEquals(42L, jep.evaluate());
    }
}
