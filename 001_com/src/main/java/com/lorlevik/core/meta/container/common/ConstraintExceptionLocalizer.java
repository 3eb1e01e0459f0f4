/*
 * Turns a constraint violation into a message key plus an ordered argument list for a localized
 * message. The public entry point appends the attribute name, maps the enforcement rule's class
 * name to a ConstraintKind, and lets that kind append its own arguments and choose the key; a null
 * result or a WTException falls back to "84". Kinds that need only a fixed key take it from the
 * constructor, while the others override getKey and inspect the constraint object. Several of them
 * share addSetBounds to choose among closed, lower-only and upper-only range keys, with an
 * optional ValueLocalizer converting the bounds before they are added.
 */
package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AnalogSet;
import com.lorlevik.core.meta.common.DataTypesUtility;
import com.lorlevik.core.meta.common.DiscreteSet;
import com.lorlevik.core.meta.common.RegularExpressionSet;
import com.lorlevik.core.meta.common.WildcardSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.range.Range;

public class ConstraintExceptionLocalizer {

	private static final Logger logger = LogR.getLogger(ConstraintExceptionLocalizer.class.getName());
	public static final String RESOURCE = ConstraintDisplayNamesRB.class.getName();

    /**
     * Converts a raw bound value into the form placed in the argument list; addSetBounds calls it
     * once for each bound the range actually has, so it is never handed the null of a missing
     * bound.
     */
    public interface ValueLocalizer {
        public Object localizeValue(Object foundationValue) throws WTException;
    }

    /**
     * Same as the six-argument form with no localizer, so range constraints describe the whole set
     * as one string and length bounds are added unconverted.
     */
    public static String getConstraintExceptionMessageKey(String attributeName, Object constrainedValue, String enforcementRuleClassname,
    		Object constraint, ArrayList<Object> list)
    {
        return getConstraintExceptionMessageKey(attributeName, constrainedValue, enforcementRuleClassname, constraint, list, null);
    }

    /**
     * The caller owns list and reads it afterwards as the message arguments: the attribute name is
     * appended first, followed by whatever the chosen kind appends. The list is never cleared, so
     * entries already present stay ahead of the attribute name.
     */
    public static String getConstraintExceptionMessageKey(String attributeName, Object constrainedValue, String enforcementRuleClassname,
    		Object constraint, ArrayList<Object> list, ValueLocalizer localizer)
    {
        list.add(attributeName);
        ConstraintKind kind = ConstraintKind.lookup(enforcementRuleClassname);
        String key = null;
        try
        {
            // If getKey throws after appending some arguments, those entries stay in the list
            // while the key becomes the fallback below.
            key = kind.getKey(constrainedValue, constraint, list, localizer);
        }
        catch (WTException ignore)
        {
            logger.error("unable to get constraint violation message key:  attribute " + attributeName + ", " + " constraint rule: " + enforcementRuleClassname);
        }
        // Null comes from some kinds when the constraint object is not of the expected type, from
        // ranges with no bounds and from unmatched wildcard modes; all of them end as "84".
        if (key == null)
        {
            key = "84";
        }
        return key;
    }

    /**
     * One constant per enforcement rule class name; constants built with only a class name have a
     * null msgKey and must override getKey, since the base getKey would return null.
     */
    private enum ConstraintKind
    {
        UNDEFINED_CONSTRAINT(null, "84"),
        // Core Constraints
        IMMUTABLE_CONSTRAINT("com.lorlevik.core.meta.container.common.impl.ImmutableConstraint", "76"),
        UPPERCASE_CONSTRAINT("com.lorlevik.core.meta.container.common.impl.UpperCaseConstraint", "86"),
        LOWERCASE_CONSTRAINT("com.lorlevik.core.meta.container.common.impl.LowerCaseConstraint", "95"),
        VALUE_REQUIRED_CONSTRAINT("com.lorlevik.core.meta.container.common.impl.ValueRequiredConstraint", "77"),
        SINGLE_VALUED_CONSTRAINT("com.lorlevik.core.meta.container.common.impl.SingleValuedConstraint", "94"),
        FIXED_VALUE_CONSTRAINT("com.lorlevik.windchill.enterprise.part.common.FixedValueConstraint", "96"),
        /**
         * Shares key "96" with the fixed value constraint above, so both produce the same message.
         */
        MPM_FIXED_VALUE_CONSTRAINT("com.lorlevik.windchill.mpml.command.common.MPMFixedValueConstraint", "96"),
        OCCURRENCABLE_UNIT_CONSTRAINT("com.lorlevik.windchill.enterprise.part.common.OccurrencableUnitConstraint", "70"),
        // Link Constraints
        UNIQUE_AMONG_SIBLINGS_CONSTRAINT("com.lorlevik.windchill.enterprise.part.common.UniqueAmongSiblingsConstraint")
        {
            // Appends the offending value after the attribute name, giving arguments
            // [attributeName, constrainedValue].
            String getKey(Object constrainedValue, Object constraint, ArrayList<Object> list, ValueLocalizer localizer)
            {
                list.add(constrainedValue);
                return "99";
            }
        },
        // Aggregation Constraints
        NO_DUPLICATE_VALUES_CONSTRAINT("com.lorlevik.core.meta.container.common.impl.NoDuplicateValuesConstraint")
        {
            String getKey(Object constrainedValue, Object constraint, ArrayList<Object> list, ValueLocalizer localizer)
            {
                list.add(constrainedValue);
                return "NO_DUPLICATE_VALUES_VIOLATION";
            }
        },
        // Value Constraints
        REGULAR_EXPRESSION_CONSTRAINT("com.lorlevik.core.meta.container.common.impl.RegularExpressionConstraint")
        {
            String getKey(Object constrainedValue, Object constraint, ArrayList<Object> list, ValueLocalizer localizer)
            {
                String key = null;
                if (constraint instanceof RegularExpressionSet)
                {
                    list.add(((RegularExpressionSet) constraint).getValue());
                    key = "145";
                }
                return key;
            }
        },
        RANGE_CONSTRAINT("com.lorlevik.core.meta.container.common.impl.RangeConstraint")
        {
            String getKey(Object constrainedValue, Object constraint, ArrayList<Object> list, ValueLocalizer localizer) throws WTException
            {
                String key = "75";
                if (constraint instanceof AnalogSet)
                {
                    // Without a localizer the whole set is rendered as one string with no locale,
                    // and key "100" replaces the bound-based keys.
                    if (localizer == null)
                    {
                        list.add(DataTypesUtility.toString((AnalogSet) constraint, (Locale) null));
                        key = "100";
                    }
                    else
                    {
                        // An AnalogSet whose bounding range has neither bound makes addSetBounds
                        // return null, which overrides the default "75" and ends as "84" in the
                        // caller.
                        key = addSetBounds(list, localizer, ((AnalogSet) constraint).getBoundingRange(), "72", "73", "74");
                    }
                }
                return key;
            }
        },
        /**
         * Reuses the range logic unchanged, so a significant-figures violation gets the same keys
         * and arguments as a range violation.
         */
        SIGNIFICANT_FIGURES_CONSTRAINT("com.lorlevik.core.meta.container.common.impl.SignificantFiguresAnalogSetConstraint")
        {
            String getKey(Object constrainedValue, Object constraint, ArrayList<Object> list, ValueLocalizer localizer) throws WTException
            {
                return RANGE_CONSTRAINT.getKey(constrainedValue, constraint, list, localizer);
            }
        },
        DISCRETE_SET_CONSTRAINT("com.lorlevik.core.meta.container.common.impl.DiscreteSetConstraint")
        {
            String getKey(Object constrainedValue, Object constraint, ArrayList<Object> list, ValueLocalizer localizer)
            {
                String key = null;
                if (constraint instanceof DiscreteSet)
                {
                    Object[] elems = ((DiscreteSet) constraint).getElements();
                    // An empty set adds no argument and returns "146"; otherwise the elements are
                    // joined with commas and no spaces, e.g. elements 1, 2, 3 give "1,2,3" under
                    // key "83".
                    if (elems.length <= 0)
                    {
                        key = "146";
                    }
                    else
                    {
                        String addOn = "";
                        StringBuilder buf = new StringBuilder();
                        for (Object elem : elems)
                        {
                            buf.append(addOn);
                            buf.append(DataTypesUtility.toString(elem, (String) null, (Integer) null, (Locale) null));
                            addOn = ",";
                        }
                        list.add(buf.toString());
                        key = "83";
                    }
                }
                return key;
            }
        },
        STRING_LENGTH_CONSTRAINT("com.lorlevik.core.meta.container.common.impl.StringLengthConstraint")
        {
            String getKey(Object constrainedValue, Object constraint, ArrayList<Object> list, ValueLocalizer localizer) throws WTException
            {
                // "82" is kept only when the constraint is not an AnalogSet; string length bounds
                // pass through the localizer only if one was given.
                String key = "82";
                if (constraint instanceof AnalogSet)
                {
                    key = addSetBounds(list, localizer, ((AnalogSet) constraint).getBoundingRange(), "79", "80", "81");
                }
                return key;
            }
        },
        STRING_BYTE_LENGTH_CONSTRAINT("com.lorlevik.core.meta.container.common.impl.StringByteLengthConstraint")
        {
            String getKey(Object constrainedValue, Object constraint, ArrayList<Object> list, ValueLocalizer localizer) throws WTException
            {
                String key = "104";
                if (constraint instanceof AnalogSet)
                {
                    key = addSetBounds(list, localizer, ((AnalogSet) constraint).getBoundingRange(), "101", "102", "103");
                }
                return key;
            }
        },
        STRING_FORMAT_CONSTRAINT("com.lorlevik.core.meta.container.common.impl.StringFormatConstraint")
        {
            String getKey(Object constrainedValue, Object constraint, ArrayList<Object> list, ValueLocalizer localizer)
            {
                String key = null;
                if (constraint instanceof DiscreteSet)
                {
                    Object[] elems = ((DiscreteSet) constraint).getElements();
                    String addOn = "";
                    StringBuilder buf = new StringBuilder();
                    // Each element is quoted and joined with " or ", so elements A and B give "A"
                    // or "B" in quotes; an empty set still adds an empty string and returns "85".
                    for (Object elem : elems)
                    {
                        buf.append(addOn);
                        buf.append('"');
                        buf.append(elem.toString());
                        buf.append('"');
                        addOn = " or ";
                    }
                    list.add(buf.toString());
                    key = "85";
                }
                return key;
            }
        },
        // Specialization Constraints
        WILDCARD_CONSTRAINT("com.lorlevik.core.meta.container.common.impl.WildcardConstraint")
        {
            String getKey(Object constrainedValue, Object constraint, ArrayList<Object> list, ValueLocalizer localizer)
            {
                String key = null;
                if (constraint instanceof WildcardSet)
                {
                    WildcardSet wSet = (WildcardSet) constraint;
                    // The pattern value is added before the mode is checked, so a mode outside the
                    // four cases below leaves that argument in the list while the key stays null.
                    list.add(wSet.getValue());
                    boolean negation = wSet.isNegated();
                    // wildcard match modes 1 to 4
                    switch (wSet.getMode())
                    {
                        // Each mode has one key for a plain match and another for its negation,
                        // e.g. a negated STARTS_WITH yields "89".
                        case WildcardSet.EQUALS:
                            key = negation ? "97" : "87";
                            break;

                        case WildcardSet.STARTS_WITH:
                            key = negation ? "89" : "88";
                            break;

                        case WildcardSet.ENDS_WITH:
                            key = negation ? "91" : "90";
                            break;

                        case WildcardSet.CONTAINS:
                            key = negation ? "93" : "92";
                            break;
                    }
                }
                return key;
            }
        };

        /**
         * constraintClass is the lookup key in kindMap; msgKey is the fixed key returned by the
         * base getKey and is null for constants that override it.
         */
        String constraintClass;
        String msgKey;
        static HashMap<String, ConstraintKind> kindMap;

        ConstraintKind(String constraintClass)
        {
            this(constraintClass, null);
        }

        ConstraintKind(String constraintClass, String msgKey)
        {
            this.constraintClass = constraintClass;
            this.msgKey = msgKey;
        }

        /**
         * Builds the class-name map on the first call and reuses it afterwards;
         * UNDEFINED_CONSTRAINT is stored under a null key, so a null class name resolves to it
         * directly, and any unlisted name falls back to it as well.
         */
        static ConstraintKind lookup(String constraintClass)
        {
            if (kindMap == null)
            {
                HashMap<String, ConstraintKind> map = new HashMap<String, ConstraintKind>();
                for (ConstraintKind kind : ConstraintKind.values())
                {
                    map.put(kind.constraintClass, kind);
                }
                kindMap = map;
            }
            ConstraintKind kind = kindMap.get(constraintClass);
            if (kind == null)
            {
                kind = UNDEFINED_CONSTRAINT;
            }
            return kind;
        }

        String getKey(Object constrainedValue, Object constraint, ArrayList<Object> list, ValueLocalizer localizer) throws WTException
        {
            return msgKey;
        }

        /**
         * Appends the present bounds in lower, upper order and picks the matching key; for a range
         * from 1 to 40 the list gains 1 then 40 and rangeClosed is returned, while a range with
         * only an upper bound of 40 adds 40 and returns rangePassedUpperBound.
         */
        protected String addSetBounds(ArrayList<Object> list, ValueLocalizer localizer, Range range, String rangeClosed, String rangePassedLowerBound, String rangePassedUpperBound) throws WTException
        {
            boolean hasLowerBound = range.hasLowerBound();
            boolean hasUpperBound = range.hasUpperBound();
            Object lowerBound = hasLowerBound ? range.getLowerBoundValue() : null;
            Object upperBound = hasUpperBound ? range.getUpperBoundValue() : null;
            if (localizer != null)
            {
                lowerBound = hasLowerBound ? localizer.localizeValue(lowerBound) : null;
                upperBound = hasUpperBound ? localizer.localizeValue(upperBound) : null;
            }
            String key = null;
            if (hasLowerBound && hasUpperBound)
            {
                list.add(lowerBound);
                list.add(upperBound);
                key = rangeClosed;
            }
            else if (hasLowerBound)
            {
                list.add(lowerBound);
                key = rangePassedLowerBound;
            }
            else if (hasUpperBound)
            {
                list.add(upperBound);
                key = rangePassedUpperBound;
            }
            // Null when neither bound exists, in which case nothing has been appended.
            return key;
        }
    }
}
