/*
 * Checks the attribute-container functions. Each function is evaluated on a fixture container
 * holding a name and a count, written out with toString, and read back with valueOf on a blank
 * instance. The function read back must give the same result or compare equal, so each function's
 * toString and valueOf have to stay in step. SingleCriterionAttributeContainerSet then uses one
 * function as its membership test, and its inverse, union and intersection are checked against the
 * same container.
 */
package com.lorlevik.core.meta.container.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lorlevik.core.meta.MetaFixture;
import com.lorlevik.core.meta.common.DiscreteSet;

class AttributeContainerFunctionTest {

    static {
        MetaFixture.init();
    }

    /** Functions evaluated on a container's values, written to their text form and read back. */
    @Test
    void functionsCalculateAndRoundTripTheirText() throws Exception {
        Map<String, Object> values = new HashMap<>();
        values.put("name", "bolt");
        values.put("count", 3L);
        AttributeContainer container = MetaFixture.container(values);

        // Joins the attribute's value with the literal suffix: "bolt" + "-M8".
        ACFConcatenate concat = new ACFConcatenate(MetaFixture.attribute("name"), "-M8");
        assertEquals("bolt-M8", concat.calculate(container));
        // valueOf on an empty instance builds a new function from the text, which is then
        // evaluated on the same container.
        assertEquals("bolt-M8", new ACFConcatenate().valueOf(concat.toString()).calculate(container));
        // The placeholders {0} and {1} take the attribute values in order, giving "bolt x 3".
        assertEquals("bolt x 3", new ACFMessageFormat("{0} x {1}", MetaFixture.attribute("name"), MetaFixture.attribute("count")).calculate(container));

        ACFIsElementOf known = new ACFIsElementOf(MetaFixture.attribute("name"), new DiscreteSet(new Object[] { "bolt", "nut" }));
        assertEquals(Boolean.TRUE, known.calculate(container));
        ACFIsElementOf read = (ACFIsElementOf) new ACFIsElementOf().valueOf(known.toString());
        // The set must survive the text form, compared by equals.
        assertEquals(known.getSet(), read.getSet());
        assertEquals(Boolean.TRUE, read.calculate(container));
        ACFNot not = new ACFNot(known);
        assertEquals(Boolean.FALSE, not.calculate(container));
        assertEquals(Boolean.FALSE, new ACFNot().valueOf(not.toString()).calculate(container));
        // The condition is true, so the second argument is returned, not the third.
        assertEquals("standard", new ACFConditionalExpression(known, "standard", "special").calculate(container));
        ACFDescendantsOf descendants = new ACFDescendantsOf(MetaFixture.attribute("name"));
        // This function is compared by equals rather than evaluated.
        assertEquals(descendants, new ACFDescendantsOf().valueOf(descendants.toString()));

        SingleCriterionAttributeContainerSet set = new SingleCriterionAttributeContainerSet(known);
        // With a single container, the inverse holds its complement: the union with it contains
        // the container and the intersection does not.
        assertTrue(set.contains(container));
        assertFalse(set.getInverse().contains(container));
        assertTrue(set.getUnion(set.getInverse()).contains(container));
        assertFalse(set.getIntersection(set.getInverse()).contains(container));
    }

    /** An argument array holding attributes and a nested array reads back from its text form. */
    @Test
    void arrayArgumentsRoundTripTheirText() throws Exception {
        // The Object array inside the argument array is nested, so the text form must handle
        // nesting to read it back equal.
        ACFConcatenate names = new ACFConcatenate(new Object[] { MetaFixture.attribute("name"), new Object[] { "a", "b" } }, "-M8");
        assertEquals(names, new ACFConcatenate().valueOf(names.toString()));
    }
}
