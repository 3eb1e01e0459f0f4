/*
 * Checks that a constraint violation becomes a readable message. The localizer chooses a resource
 * key from the constraint class name and fills an argument list. WTMessage then formats the key
 * with those arguments in US English. Each case passes a simple class name, and message prefixes
 * it with the impl package.
 */
package com.lorlevik.core.meta.container.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.lorlevik.core.meta.MetaFixture;
import com.lorlevik.core.meta.common.AnalogSet;
import com.lorlevik.core.meta.common.DiscreteSet;

import wt.util.WTMessage;
import wt.util.range.Range;

class ConstraintExceptionLocalizerTest {

    static {
        MetaFixture.init();
    }

    /**
     * getConstraintExceptionMessageKey returns the key and also adds the message arguments to
     * args, so each call needs a fresh mutable list.
     */
    private static String message(String rule, Object value, Serializable data) throws Exception {
        ArrayList<Object> args = new ArrayList<>();
        String key = ConstraintExceptionLocalizer.getConstraintExceptionMessageKey("Weight", value,
                "com.lorlevik.core.meta.container.common.impl." + rule, data, args);
        return WTMessage.getLocalizedMessage(ConstraintExceptionLocalizer.RESOURCE, key, args.toArray(), Locale.US);
    }

    /** Each violated rule gives its message from ConstraintDisplayNamesRB, with the constraint's bounds. */
    @Test
    void messagesNameTheAttributeAndTheConstraint() throws Exception {
        // The bounds come from the AnalogSet: the closed range 1 to 10 appears as [1,10].
        assertEquals("The value for Weight must be in the range: [1,10].",
                message("RangeConstraint", 12L, new AnalogSet(Range.newParameterized(1L, true, 10L, true))));
        // With no value and no data, only the attribute name appears.
        assertEquals("You must enter a value for Weight.", message("ValueRequiredConstraint", null, null));
        assertEquals("The value for attribute Weight must be between 1 and 5 characters in length, inclusive.",
                message("StringLengthConstraint", "abcdef", new AnalogSet(Range.newParameterized(1L, true, 5L, true))));
        assertEquals("The value for attribute Weight must be one of the following: a,b. The pre-existing value may no longer be valid for this attribute.",
                message("DiscreteSetConstraint", "z", new DiscreteSet(new Object[] { "a", "b" })));
        // A class name with no message of its own falls back to the generic violation text.
        assertEquals("The value for attribute Weight violates the constraints defined for this attribute.", message("UnknownConstraint", "x", null));
    }
}
