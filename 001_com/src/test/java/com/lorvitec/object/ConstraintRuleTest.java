/*
 * Tests the constraint rules that IeNode applies to attribute values. The node helper builds a
 * constraint container in which each named rule class, paired with an attribute binding rule, is
 * bound by name to the attribute weight and given the same data. put stores values as numbered
 * weight instances on the single type instance P1. check expects a fitting value to be taken as
 * instance 1 and an unfitting one to be refused as instance 2, with the exact US-English message
 * and nothing stored. The second test reads back how the rules set the attribute's type summary.
 */
package com.lorvitec.object;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlevik.core.meta.common.AnalogSet;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.ConstraintIdentifier;
import com.lorlevik.core.meta.common.DiscreteSet;
import com.lorlevik.core.meta.common.FloatingPoint;
import com.lorlevik.core.meta.common.IdentifierFactory;
import com.lorlevik.core.meta.common.RegularExpressionSet;
import com.lorlevik.core.meta.common.WildcardSet;
import com.lorlevik.core.meta.container.common.ConstraintData;
import com.lorlevik.core.meta.container.common.ConstraintException;

import java.io.Serializable;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import wt.services.ServiceProviderHelper;
import wt.util.range.Range;

class ConstraintRuleTest {

    private static final IeTypeIdentifier PART = new IeTypeIdentifier("Part");
    private static final IeAttributeTypeIdentifier WEIGHT = new IeAttributeTypeIdentifier("weight", PART);
    private static final IeTypeInstanceIdentifier P1 = new IeTypeInstanceIdentifier(PART, new IeInstanceIdentifier("1"));

    /**
     * Constraint identifiers are parsed from strings by the default IdentifierFactory service,
     * looked up once for the class.
     */
    private static final IdentifierFactory FACTORY = (IdentifierFactory) ServiceProviderHelper.getService(IdentifierFactory.class, "default");
    /**
     * Package prefix shared by the rule class and the binding rule class in every identifier
     * string.
     */
    private static final String IMPL = "com.lorlevik.core.meta.container.common.impl.";

    /** A node whose attribute "weight" has the constraints of the given rules (bound to it by name), each with the data. */
    private static IeNode node(Serializable data, String... rules) throws Exception {
        IeConstraintContainer constraints = new IeConstraintContainer();
        for (String rule : rules) {
            // Each rule gets its own identifier, built from the CONSTRAINT kind, the rule class
            // and the binding rule class, so several rules can apply to weight at once.
            // ConstraintData pairs the shared data with the bound attribute name.
            constraints.put((ConstraintIdentifier) FACTORY.get("CONSTRAINT|" + IMPL + rule + "|" + IMPL + "AttributeBindingRule~~IE|1"),
                    new ConstraintData(data, "weight"));
        }
        IeNode node = new IeNode("p");
        node.setConstraintContainer(constraints);
        return node;
    }

    private static AttributeIdentifier weight(int n) {
        // Each n gives a separate value instance of weight on the same type instance P1; this is
        // how the multi-valued rules see more than one value.
        return WEIGHT.newAttributeIdentifier(P1, new IeInstanceIdentifier(String.valueOf(n)));
    }

    /** Null when the value is taken as the n-th value of weight, else the localized message of the refusal. */
    private static String put(IeNode node, int n, Object value) throws Exception {
        try {
            node.put(weight(n), value);
            return null;
        } catch (ConstraintException e) {
            // Locale.US fixes the message language, so the literal expected strings compare
            // exactly.
            return e.getLocalizedMessage(Locale.US);
        }
    }

    private static void check(String rule, Serializable data, Object good, Object bad, String message) throws Exception {
        IeNode node = node(data, rule);
        assertNull(put(node, 1, good), rule);
        assertEquals(message, put(node, 2, bad), rule);
        // A refused value must leave instance 2 unset.
        assertNull(node.get(weight(2)), rule);
    }

    /** Each rule the program names takes a fitting value and refuses another with its message from ConstraintDisplayNamesRB. */
    @Test
    void eachRuleAcceptsAndRefusesWithItsMessage() throws Exception {
        String attr = "The value for attribute weight ";
        // For ValueRequiredConstraint, the empty string counts as no value.
        check("ValueRequiredConstraint", null, "x", "", "You must enter a value for weight.");
        check("UpperCaseConstraint", null, "ABC", "AbC", attr + "must be all upper case.");
        check("LowerCaseConstraint", null, "abc", "aBc", attr + "must be all lower case.");
        check("RangeConstraint", new AnalogSet(Range.newParameterized(1L, true, 10L, true)), 5L, 12L,
                "The value for weight must be in the range: [1,10].");
        check("SignificantFiguresAnalogSetConstraint", new AnalogSet(Range.newParameterized(new FloatingPoint(0, 3), true, new FloatingPoint(10, 3), true)),
                new FloatingPoint(10.04, 3), new FloatingPoint(10.06, 3), "The value for weight must be in the range: [0.00,10.0].");
        check("DiscreteSetConstraint", new DiscreteSet(new Object[] { "a", "b" }), "a", "z",
                attr + "must be one of the following: a,b. The pre-existing value may no longer be valid for this attribute.");
        check("StringLengthConstraint", new AnalogSet(Range.newParameterized(1L, true, 5L, true)), "abc", "abcdef",
                attr + "must be between 1 and 5 characters in length, inclusive.");
        check("StringByteLengthConstraint", new AnalogSet(Range.newParameterized(null, false, 4L, true)), "abcd", "\u00e4bcd",
                attr + "cannot be longer than 4 bytes.");
        // AB1-23 matches letter, letter, digit, hyphen, digit, digit, while AB1-2X has a letter
        // where the last digit belongs.
        check("StringFormatConstraint", new DiscreteSet(new Object[] { "LLD-DD" }), "AB1-23", "AB1-2X",
                attr + "must be in the format \"LLD-DD\" where L is one letter, D is one digit, and C is one letter or digit.");
        check("WildcardConstraint", new WildcardSet("WT", WildcardSet.STARTS_WITH, false), "WT-1", "X-1", attr + "must start with \"WT\".");
        check("RegularExpressionConstraint", new RegularExpressionSet("[0-9]+"), "123", "12a",
                attr + "is not formatted correctly.  It must match the regular expression pattern \"[0-9]+\".");
        check("SingleValuedConstraint", null, "a", "b", "There is more than one value for attribute weight.");
        // Putting the same value "a" again as a second instance is refused as a duplicate.
        check("NoDuplicateValuesConstraint", null, "a", "a", "The value \"a\" is duplicated for attribute weight.");

        // A height of 12 lies outside the weight range but is accepted, because the rule binds
        // weight by name; the check here is that no exception is thrown.
        node(new AnalogSet(Range.newParameterized(1L, true, 10L, true)), "RangeConstraint")
                .put(new IeAttributeTypeIdentifier("height", PART).newAttributeIdentifier(P1), 12L); // binds "weight" only

        IeNode immutable = node(null, "ImmutableConstraint");
        assertNull(put(immutable, 1, "a"));
        // Putting the same value again on the same instance is allowed; only a different value is
        // refused.
        assertNull(put(immutable, 1, "a"));
        assertEquals("The value for weight cannot be changed.", put(immutable, 1, "b"));
        IeNode required = node(null, "ValueRequiredConstraint", "NoDuplicateValuesConstraint");
        put(required, 1, "a");
        put(required, 2, "b");
        // Putting "b" again on the instance that already holds it is not treated as a duplicate.
        assertNull(put(required, 2, "b"));
        // Removing one of two values leaves weight set, so ValueRequiredConstraint allows it;
        // removing the last value is refused.
        required.remove(weight(1));
        assertEquals("You must enter a value for weight.",
                assertThrows(ConstraintException.class, () -> required.remove(weight(2))).getLocalizedMessage(Locale.US));
    }

    /** The rules put what they mean into the attribute's summary. */
    @Test
    void rulesShapeTheSummary() throws Exception {
        DiscreteSet suggested = new DiscreteSet(new Object[] { "a", "b" });
        // Each rule marks one part of the summary: hidden, value hidden, suggested values from the
        // shared data, required, a maximum cardinality of 1 from single-valued, and not editable
        // from immutable.
        IeAttributeTypeSummary summary = (IeAttributeTypeSummary)node(suggested, "HiddenConstraint", "ValueHiddenConstraint",
                "SuggestedValuesConstraint", "ValueRequiredConstraint", "SingleValuedConstraint", "ImmutableConstraint")
                .getAttributeTypeSummary(WEIGHT);
        assertTrue(summary.isHidden());
        assertTrue(summary.isValueHidden());
        assertEquals(suggested, summary.getSuggestedValueSet());
        assertTrue(summary.isRequired());
        assertEquals(1, summary.getMaxCardinality());
        assertFalse(summary.isEditable());
    }
}
