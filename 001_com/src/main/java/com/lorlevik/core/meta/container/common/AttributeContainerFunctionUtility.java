/*
 * Static helpers that turn the arguments of attribute container functions into values, copies and
 * text. resolveArgument evaluates nested functions and looks up attribute and attribute-type
 * identifiers in an AttributeContainer, recursing until a plain value remains; an overload does
 * the same through an association. cloneAndMapArgument rebuilds arguments with identifiers
 * replaced through a map. getArgumentString and argValueOf convert arguments to and from a
 * Type{value} text form, using Array{a|b} for arrays. When the server property read by the static
 * initializer is set, resolved String values may be replaced by enumeration display text.
 */
package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.DataSet;
import com.lorlevik.core.meta.common.DataTypesExternalizer;
import com.lorlevik.core.meta.common.EnumeratedSet;
import com.lorlevik.core.meta.common.EnumerationEntryIdentifier;
import com.lorlevik.core.meta.common.FloatingPoint;
import com.lorlevik.core.meta.common.Hyperlink;
import com.lorlevik.core.meta.common.Identifier;
import com.lorlevik.core.meta.common.IdentifierFactory;
import com.lorlevik.core.meta.common.PartialEnumeratedSet;
import com.lorlevik.core.meta.common.Ratio;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptor;
import com.lorlevik.core.meta.descriptor.common.DefinitionDescriptorFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.services.ServiceProviderHelper;
import wt.units.FloatingPointWithUnits;
import wt.util.ClassCache;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;

public class AttributeContainerFunctionUtility {
    private static final Logger logger = LogR.getLogger(AttributeContainerFunctionUtility.class.getName());
    /**
     * Looked up once at class load. It is used only to fetch display text for enumeration entries
     * that match a resolved String.
     */
    private static final DefinitionDescriptorFactory DESCRIPTOR_FACTORY = (DefinitionDescriptorFactory)ServiceProviderHelper.getService(DefinitionDescriptorFactory.class, "default");
    /**
     * Set once by the static initializer from com.lorlevik.EnableEnumeratedName. When true, String
     * values reached through a type identifier with a context are replaced by enumeration display
     * text.
     */
    public static boolean NAME_ATTR_HAS_ENUM_CONSTRAINT_ENABLED = false;
    /**
     * Type tags that appear before '{' in the argument text form. getArgumentType produces them
     * and argValueOf switches on the same string literals, so any tag change must be made in both
     * places.
     */
    public static final String id_type = "ID";
    public static final String acf_type = "ACF";
    public static final String string_type = "String";
    public static final String fp_unit_type = "FloatingPointWithUnits";
    public static final String fp_type = "FloatingPoint";
    public static final String ratio_type = "Ratio";
    public static final String long_type = "Long";
    public static final String hyperlink_type = "Hyperlink";
    public static final String boolean_type = "Boolean";
    public static final String timestamp_type = "Timestamp";
    public static final String dataset_type = "DataSet";
    /**
     * Delimiters of the text form. The conversion methods below use matching string literals
     * rather than these fields.
     */
    public static final String open_paren = "(";
    public static final String close_paren = ")";
    public static final String arg_separator = ",";
    public static final String array_separator = "|";
    public static final String open_brace = "{";
    public static final String close_brace = "}";
    public static final String array_type = "Array";
    public static final String pid_type = "PID";
    public static final String null_type = "NULL";
    public static final String locale_type = "LOCALE";

    public AttributeContainerFunctionUtility() {
    }

    /**
     * Resolves an argument to a plain value by recursion. null stays null. Functions are
     * calculated against the container, identifiers are looked up in it, and arrays of any of
     * these become an Object[] with each element resolved. If a lookup returns a function, that
     * function is calculated in turn, so a chain of identifier, then function, then "5" ends as
     * "5". Arguments of any other type are returned unchanged.
     */
    public static Object resolveArgument(AttributeContainer container, Object argument) throws InvalidFunctionArgumentException {
        if (argument == null) {
            return null;
        } else if (argument instanceof AttributeContainerFunction[]) {
            AttributeContainerFunction[] functions = (AttributeContainerFunction[])argument;
            // A new Object[] is always built, so the caller gets resolved values and never the
            // input array of functions.
            Object[] results = new Object[functions.length];

            for(int i = 0; i < functions.length; ++i) {
                // Each function's result is resolved again, because a function may itself return
                // an identifier, another function or an array.
                results[i] = resolveArgument(container, functions[i].calculate(container));
            }

            return results;
        } else if (argument instanceof AttributeContainerFunction) {
            AttributeContainerFunction function = (AttributeContainerFunction)argument;
            return resolveArgument(container, function.calculate(container));
        } else if (argument instanceof AttributeTypeIdentifier[]) {
            AttributeTypeIdentifier[] typeIdentifiers = (AttributeTypeIdentifier[])argument;
            Object[] results = new Object[typeIdentifiers.length];

            for(int i = 0; i < typeIdentifiers.length; ++i) {
                // Array elements are looked up directly. No enumeration display substitution is
                // applied to them here.
                results[i] = resolveArgument(container, container.get(typeIdentifiers[i]));
            }

            return results;
        } else if (argument instanceof AttributeTypeIdentifier) {
            AttributeTypeIdentifier typeIdentifier = (AttributeTypeIdentifier)argument;
            // A null container cannot look anything up, so a single identifier argument fails with
            // InvalidFunctionArgumentException instead of resolving.
            if (container == null) {
                throw new InvalidFunctionArgumentException();
            } else {
                Object value = container.get(typeIdentifier);
                // Substitution happens only when the property flag is on, the type identifier has
                // a context and the stored value is a String. The replaced text is then resolved
                // like any other value.
                if (NAME_ATTR_HAS_ENUM_CONSTRAINT_ENABLED && typeIdentifier.getContext() != null && value instanceof String) {
                    value = getArgumentFromEnumConstraintIfPossible((String)value, typeIdentifier);
                }

                return resolveArgument(container, value);
            }
        } else if (argument instanceof AttributeIdentifier[]) {
            AttributeIdentifier[] attributeIdentifiers = (AttributeIdentifier[])argument;
            Object[] results = new Object[attributeIdentifiers.length];

            for(int i = 0; i < attributeIdentifiers.length; ++i) {
                results[i] = resolveArgument(container, container.get(attributeIdentifiers[i]));
            }

            return results;
        } else if (argument instanceof AttributeIdentifier) {
            if (container == null) {
                throw new InvalidFunctionArgumentException();
            } else {
                return resolveArgument(container, container.get((AttributeIdentifier)argument));
            }
        } else if (argument instanceof Object[]) {
            // The typed array branches above must stay before this one, because arrays of
            // functions or identifiers are also instances of Object[]. Mixed arrays end up here,
            // and each element is resolved on its own.
            Object[] elements = (Object[])argument;
            Object[] results = new Object[elements.length];

            for(int i = 0; i < elements.length; ++i) {
                results[i] = resolveArgument(container, elements[i]);
            }

            return results;
        } else {
            return argument;
        }
    }

    /**
     * Returns the display text of the enumeration entry whose key equals name, in the current
     * context locale. It returns name itself when no entry matches. It also returns name when the
     * type summary lookup throws WTException, which is logged and not rethrown.
     */
    private static String getArgumentFromEnumConstraintIfPossible(String name, AttributeTypeIdentifier typeIdentifier) {
        Locale locale = WTContext.getContext().getLocale();
        String result = name;
        Collection typeIdentifiers = new HashSet(1);
        typeIdentifiers.add(typeIdentifier);

        try {
            // The service takes a collection of type identifiers and returns a result keyed by
            // them. A one-element set is passed, and the summary is picked back out with the same
            // identifier.
            AttributeTypeSummary summary = (AttributeTypeSummary)AttributeTypeSummaryHelper.SERVICE.getATS(typeIdentifiers, locale).get(typeIdentifier);
            result = getDisplayValueForNameFromEnumeration(name, summary, locale);
        } catch (WTException e) {
            logger.error(e.getLocalizedMessage(), e);
        }

        return result;
    }

    /**
     * Searches the summary's legal value set. It checks the elements of an EnumeratedSet first,
     * then the other elements of a PartialEnumeratedSet, and the first entry whose key matches
     * name gives the result. The two checks are independent, so a set of both kinds is searched in
     * that order. Falls back to name for a null summary, any other set type, or no match.
     */
    private static String getDisplayValueForNameFromEnumeration(String name, AttributeTypeSummary summary, Locale locale) throws WTException {
        String display;
        if (summary != null) {
            DataSet legalValueSet = summary.getLegalValueSet();
            if (legalValueSet instanceof EnumeratedSet) {
                Object[] elements = ((EnumeratedSet)legalValueSet).getElements();
                Object[] candidates = elements;
                int count = elements.length;

                for(int i = 0; i < count; ++i) {
                    Object element = candidates[i];
                    display = lookupDisplayValueFromElement(name, locale, element);
                    if (display != null) {
                        return display;
                    }
                }
            }

            if (legalValueSet instanceof PartialEnumeratedSet) {
                Object[] otherElements = ((PartialEnumeratedSet)legalValueSet).getOtherElements();
                Object[] candidates = otherElements;
                int count = otherElements.length;

                for(int i = 0; i < count; ++i) {
                    Object element = candidates[i];
                    display = lookupDisplayValueFromElement(name, locale, element);
                    if (display != null) {
                        return display;
                    }
                }
            }
        }

        display = name;
        return display;
    }

    /**
     * Returns display text only when element is an EnumerationEntryIdentifier, its key equals name
     * exactly (case-sensitive), and the descriptor factory returns a descriptor. Any other case
     * gives null, so the caller keeps searching.
     */
    private static String lookupDisplayValueFromElement(String name, Locale locale, Object element) throws WTException {
        if (element instanceof EnumerationEntryIdentifier) {
            EnumerationEntryIdentifier entryIdentifier = (EnumerationEntryIdentifier)element;
            if (entryIdentifier.getKey() != null && entryIdentifier.getKey().equals(name)) {
                DefinitionDescriptor descriptor = DESCRIPTOR_FACTORY.get(entryIdentifier, (AssociationIdentifier)null, locale);
                if (descriptor != null) {
                    return descriptor.getDisplay();
                }
            }
        }

        return null;
    }

    /**
     * Association-aware form of resolveArgument. With a null association it delegates to the
     * two-argument form. Otherwise functions are calculated with the association, and type
     * identifiers are expanded to the attribute identifiers the container holds under that
     * association. Other branches follow the two-argument form.
     */
    public static Object resolveArgument(AttributeContainer container, AssociationIdentifier association, Object argument) throws InvalidFunctionArgumentException {
        if (association == null) {
            return resolveArgument(container, argument);
        } else if (argument == null) {
            return null;
        } else if (argument instanceof AttributeContainerFunction[]) {
            AttributeContainerFunction[] functions = (AttributeContainerFunction[])argument;
            Object[] results = new Object[functions.length];

            for(int i = 0; i < functions.length; ++i) {
                results[i] = resolveArgument(container, association, functions[i].calculate(container, association));
            }

            return results;
        } else if (argument instanceof AttributeContainerFunction) {
            AttributeContainerFunction function = (AttributeContainerFunction)argument;
            return resolveArgument(container, association, function.calculate(container, association));
        } else if (argument instanceof AttributeTypeIdentifier[]) {
            AttributeTypeIdentifier[] typeIdentifiers = (AttributeTypeIdentifier[])argument;
            Object[] results = new Object[typeIdentifiers.length];

            for(int i = 0; i < typeIdentifiers.length; ++i) {
                // Each type identifier is passed back in without a lookup, so it goes through the
                // single-type branch below and gets its association expansion there.
                results[i] = resolveArgument(container, association, typeIdentifiers[i]);
            }

            return results;
        } else if (argument instanceof AttributeTypeIdentifier) {
            // The false flag is passed through unchanged to the container's lookup.
            AttributeIdentifier[] attributeIdentifiers = container.getAttributeIdentifiers(association, (AttributeTypeIdentifier)argument, false);
            if (attributeIdentifiers != null && attributeIdentifiers.length != 0) {
                // Zero matching attributes resolve to null, exactly one to its single value, and
                // several to an Object[] of values. For example, two matches holding 3L and 4L
                // give {3L, 4L}.
                return attributeIdentifiers.length == 1 ? resolveArgument(container, association, attributeIdentifiers[0]) : resolveArgument(container, association, attributeIdentifiers);
            } else {
                return null;
            }
        } else if (argument instanceof AttributeIdentifier[]) {
            AttributeIdentifier[] attributeIdentifiers = (AttributeIdentifier[])argument;
            Object[] results = new Object[attributeIdentifiers.length];

            for(int i = 0; i < attributeIdentifiers.length; ++i) {
                results[i] = resolveArgument(container, association, container.get(attributeIdentifiers[i]));
            }

            return results;
        } else if (argument instanceof AttributeIdentifier) {
            return resolveArgument(container, association, container.get((AttributeIdentifier)argument));
        } else if (argument instanceof Object[]) {
            Object[] elements = (Object[])argument;
            Object[] results = new Object[elements.length];

            for(int i = 0; i < elements.length; ++i) {
                results[i] = resolveArgument(container, association, elements[i]);
            }

            return results;
        } else {
            return argument;
        }
    }

    /**
     * Collects every attribute identifier the arguments refer to. Attribute identifiers are kept
     * as given. Type identifiers are expanded through the container, scoped to the association
     * when one is given. When an expanded attribute stores a function, that function's own
     * recursive arguments are added as well, resolved under the attribute's association context if
     * it has one. Other argument kinds are skipped, and duplicates are kept.
     */
    public static AttributeIdentifier[] resolveArgumentsRecursive(Object[] arguments, AttributeContainer container, AssociationIdentifier association) {
        ArrayList identifiers = new ArrayList();

        for(int i = 0; i < arguments.length; ++i) {
            if (arguments[i] instanceof AttributeIdentifier) {
                identifiers.add((AttributeIdentifier)arguments[i]);
            } else if (arguments[i] instanceof AttributeTypeIdentifier) {
                AttributeIdentifier[] attributeIdentifiers;
                if (association == null) {
                    attributeIdentifiers = container.getAttributeIdentifiers((AttributeTypeIdentifier)arguments[i]);
                } else {
                    attributeIdentifiers = container.getAttributeIdentifiers(association, (AttributeTypeIdentifier)arguments[i], false);
                }

                for(int j = 0; j < attributeIdentifiers.length; ++j) {
                    identifiers.add(attributeIdentifiers[j]);
                    Object internal = container.getInternal(attributeIdentifiers[j]);
                    if (internal instanceof AttributeContainerFunction) {
                        // Also collect the arguments of functions stored as attribute values.
                        identifiers.addAll(Arrays.asList(((AttributeContainerFunction)internal).getArgumentsRecursive(container, attributeIdentifiers[j].getContext() instanceof AssociationIdentifier ? (AssociationIdentifier)attributeIdentifiers[j].getContext() : null)));
                    }
                }
            }
        }

        AttributeIdentifier[] result = new AttributeIdentifier[identifiers.size()];
        result = (AttributeIdentifier[])identifiers.toArray(result);
        return result;
    }

    /**
     * Returns a single-level array holding every non-array element of array and of its nested
     * arrays. null gives null, and an empty array gives a new empty array. At each level the plain
     * elements come first, followed by the flattened contents of nested arrays in order. For
     * example, {1, {2, {3}}, 4} gives {1, 4, 2, 3}.
     */
    public static Object[] flattenArray(Object[] array) {
        if (array == null) {
            return null;
        } else if (array.length == 0) {
            return new Object[0];
        } else {
            Vector nested = new Vector();
            Vector plain = new Vector();

            int size;
            for(size = 0; size < array.length; ++size) {
                if (array[size] instanceof Object[]) {
                    nested.addAll(Arrays.asList(flattenArray((Object[])array[size])));
                } else {
                    plain.add(array[size]);
                }
            }

            // Plain elements come first, followed by the flattened nested elements.
            size = plain.size() + nested.size();

            Object[] result = new Object[size];

            int i;
            for(i = 0; i < plain.size(); ++i) {
                result[i] = plain.elementAt(i);
            }

            for(i = 0; i < nested.size(); ++i) {
                result[i + plain.size()] = nested.elementAt(i);
            }

            return result;
        }
    }

    /**
     * Equality for argument values. The same reference, including both null, counts as equal, and
     * exactly one null does not. An array equals only another array and is compared deeply through
     * arrayEquals. All other values use first.equals(second).
     */
    public static boolean objectEquals(Object first, Object second) {
        if (first == second) {
            return true;
        } else if (first != null && second != null) {
            if (!(first instanceof Object[])) {
                return first.equals(second);
            } else {
                return second instanceof Object[] && arrayEquals((Object[])first, (Object[])second);
            }
        } else {
            return false;
        }
    }

    public static boolean arrayEquals(Object[] first, Object[] second) {
        if (first == second) {
            return true;
        } else if (first != null && second != null) {
            // deepEquals compares nested arrays element by element, so {1, {2}} equals a
            // separately built {1, {2}}.
            return Arrays.deepEquals(first, second);
        } else {
            return false;
        }
    }

    /**
     * Copies an argument, substituting identifiers through argumentMap. Functions are cloned by
     * cloneWithNewArguments with the same map. Identifier arrays get fresh arrays with mapped
     * entries, and mixed Object[] arrays are mapped element by element. Identifiers missing from
     * the map stay as they are. Other values are returned as is.
     */
    public static Object cloneAndMapArgument(HashMap argumentMap, Object argument) throws InvalidFunctionArgumentException {
        if (argument == null) {
            return null;
        } else if (argument instanceof AttributeContainerFunction[]) {
            AttributeContainerFunction[] functions = (AttributeContainerFunction[])argument;
            AttributeContainerFunction[] clones = new AttributeContainerFunction[functions.length];

            for(int i = 0; i < functions.length; ++i) {
                clones[i] = functions[i].cloneWithNewArguments(argumentMap);
            }

            return clones;
        } else if (argument instanceof AttributeContainerFunction) {
            AttributeContainerFunction function = (AttributeContainerFunction)argument;
            return function.cloneWithNewArguments(argumentMap);
        } else if (argument instanceof AttributeTypeIdentifier[]) {
            AttributeTypeIdentifier[] typeIdentifiers = (AttributeTypeIdentifier[])argument;
            AttributeTypeIdentifier[] mapped = new AttributeTypeIdentifier[typeIdentifiers.length];

            for(int i = 0; i < typeIdentifiers.length; ++i) {
                // Type identifiers are tested with containsKey, so a key mapped to null yields
                // null. Attribute identifiers below use get and keep the original when the mapping
                // is null.
                mapped[i] = argumentMap.containsKey(typeIdentifiers[i]) ? (AttributeTypeIdentifier)argumentMap.get(typeIdentifiers[i]) : typeIdentifiers[i];
            }

            return mapped;
        } else if (argument instanceof AttributeTypeIdentifier) {
            return argumentMap.containsKey(argument) ? argumentMap.get(argument) : argument;
        } else if (argument instanceof AttributeIdentifier[]) {
            AttributeIdentifier[] attributeIdentifiers = (AttributeIdentifier[])argument;
            AttributeIdentifier[] mapped = new AttributeIdentifier[attributeIdentifiers.length];

            for(int i = 0; i < attributeIdentifiers.length; ++i) {
                // The map value is cast to AttributeIdentifier, so an attribute identifier must
                // map to another attribute identifier.
                mapped[i] = (AttributeIdentifier)argumentMap.get(attributeIdentifiers[i]);
                if (mapped[i] == null) {
                    mapped[i] = attributeIdentifiers[i];
                }
            }

            return mapped;
        } else if (argument instanceof AttributeIdentifier) {
            Object mapped = argumentMap.get(argument);
            return mapped == null ? argument : mapped;
        } else if (argument instanceof Object[]) {
            Object[] elements = (Object[])argument;
            Object[] mapped = new Object[elements.length];

            for(int i = 0; i < elements.length; ++i) {
                mapped[i] = cloneAndMapArgument(argumentMap, elements[i]);
            }

            return mapped;
        } else {
            return argument;
        }
    }

    /**
     * Parses the text form written by getArgumentString. The tag before the first '{' chooses the
     * type, and the text between that brace and the final character is the value. A missing '{',
     * an unknown tag or any failure while building the value gives
     * InvalidFunctionArgumentException, and build failures are logged first. For example,
     * "Long{42}" gives 42L and "NULL{}" gives null.
     */
    public static Object argValueOf(String text) throws InvalidFunctionArgumentException {
        int index = text.indexOf("{");
        if (index < 0) {
            throw new InvalidFunctionArgumentException();
        } else {
            String type = text.substring(0, index);
            // The final character is dropped without being checked, so "Long{42}" gives the value
            // text "42".
            String value = text.substring(index + 1, text.length() - 1);

            try {
                if (type.equals("Array")) {
                    Vector elements = new Vector();
                    // Splits off one top-level "|" piece at a time, and the last piece is added
                    // after the loop. E.g. "Array{String{a}|Long{1}}" gives ["a", 1L].
                    for(index = indexOfTopLevelSeparator(value); index > 0; index = indexOfTopLevelSeparator(value)) {
                        elements.addElement(argValueOf(value.substring(0, index)));
                        value = value.substring(index + 1);
                    }

                    elements.addElement(argValueOf(value));
                    return elements.toArray();
                } else {
                    int parenIndex;
                    if (type.equals("ID")) {
                        // ID values are parsed by the identifier factory registered under the name
                        // "logical".
                        IdentifierFactory factory = (IdentifierFactory)ServiceProviderHelper.getService(IdentifierFactory.class, "logical");
                        return factory.get(value);
                    } else if (type.equals("ACF")) {
                        // ACF values have the form "ClassName(...)". The text before the first '('
                        // names a class, which is created through its no-argument constructor, and
                        // the whole value, class name included, goes to that instance's valueOf.
                        // Without a '(' the substring fails and surfaces as
                        // InvalidFunctionArgumentException.
                        parenIndex = value.indexOf("(");
                        String className = value.substring(0, parenIndex);
                        return ((AttributeContainerFunction)ClassCache.getClass(className).newInstance()).valueOf(value);
                    } else if (type.equals("String")) {
                        return String.valueOf(value);
                    } else if (type.equals("Long")) {
                        return Long.valueOf(value);
                    } else if (type.equals("Boolean")) {
                        return Boolean.valueOf(value);
                    } else if (type.equals("Timestamp")) {
                        return Timestamp.valueOf(value);
                    } else if (type.equals("FloatingPointWithUnits")) {
                        return FloatingPointWithUnits.valueOf(value);
                    } else if (type.equals("FloatingPoint")) {
                        return FloatingPoint.valueOf(value);
                    } else if (type.equals("Ratio")) {
                        return Ratio.valueOf(value);
                    } else if (type.equals("Hyperlink")) {
                        return Hyperlink.valueOf(value);
                    } else if (type.equals("DataSet")) {
                        return DataTypesExternalizer.fromExternalForm(value);
                    } else if (type.equals("NULL")) {
                        return null;
                    } else if (type.equals("LOCALE")) {
                        // LOCALE ignores its value and yields the current context locale, so a
                        // locale written by getArgumentString is not read back as itself.
                        return WTContext.getContext().getLocale();
                    }
                }
            } catch (Exception e) {
                logger.error(e.getLocalizedMessage(), e);
                throw new InvalidFunctionArgumentException(e);
            }

            // Reached only for a tag that matches none of the branches above.
            throw new InvalidFunctionArgumentException();
        }
    }

    /**
     * Returns the index of the first '|' outside any braces in value, or -1 if there is none;
     * depth counts the '{' not yet closed. In "Array{String{a}|Long{1}}|Long{2}" the first '|' is
     * at depth 1 and skipped, and the one before Long{2} is returned.
     */
    private static int indexOfTopLevelSeparator(String value) {
        int depth = 0;
        for(int i = 0; i < value.length(); ++i) {
            char c = value.charAt(i);
            if (c == '{') {
                ++depth;
            } else if (c == '}') {
                --depth;
            } else if (c == '|' && depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes an argument in the Type{value} form that argValueOf reads. Arrays become Array{...}
     * with elements joined by '|', identifiers use their external form, data sets use
     * DataTypesExternalizer, and other values use toString. null gives an empty string. For
     * example, {"a", 1L} gives "Array{String{a}|Long{1}}".
     */
    public static String getArgumentString(Object argument) {
        if (argument == null) {
            return "";
        } else if (argument instanceof Object[]) {
            StringBuffer buffer = new StringBuffer("Array{");
            Object[] elements = (Object[])argument;

            for(int i = 0; i < elements.length; ++i) {
                buffer.append(getArgumentString(elements[i]));
                if (i != elements.length - 1) {
                    // The separator is skipped after the last element, so an array of n elements
                    // has n-1 separators.
                    buffer.append("|");
                }
            }

            buffer.append("}");
            return buffer.toString();
        } else if (argument instanceof Identifier) {
            Identifier identifier = (Identifier)argument;
            return getArgumentType(argument) + "{" + identifier.toExternalForm() + "}";
        } else if (argument instanceof DataSet) {
            // Written with DataTypesExternalizer to match the DataSet branch of argValueOf, which
            // uses fromExternalForm.
            return getArgumentType(argument) + "{" + DataTypesExternalizer.toExternalForm(argument) + "}";
        } else {
            return getArgumentType(argument) + "{" + argument.toString() + "}";
        }
    }

    /**
     * Returns the tag for an argument's type. Checks run in order, so a value that is an instance
     * of several listed types gets the first matching tag. An unrecognised type yields its class
     * name, which argValueOf has no branch for.
     */
    public static String getArgumentType(Object argument) {
        if (argument instanceof Identifier) {
            return "ID";
        } else if (argument instanceof AttributeContainerFunction) {
            return "ACF";
        } else if (argument instanceof String) {
            return "String";
        } else if (argument instanceof Long) {
            return "Long";
        } else if (argument instanceof Boolean) {
            return "Boolean";
        } else if (argument instanceof FloatingPointWithUnits) {
            return "FloatingPointWithUnits";
        } else if (argument instanceof FloatingPoint) {
            return "FloatingPoint";
        } else if (argument instanceof Timestamp) {
            return "Timestamp";
        } else if (argument instanceof Ratio) {
            return "Ratio";
        } else if (argument instanceof Hyperlink) {
            return "Hyperlink";
        } else if (argument instanceof DataSet) {
            return "DataSet";
        } else {
            return argument instanceof Locale ? "LOCALE" : argument.getClass().getName();
        }
    }

    static {
        try {
            // Read once at class load, defaulting to false. A failure to read server properties
            // aborts class initialization with ExceptionInInitializerError.
            NAME_ATTR_HAS_ENUM_CONSTRAINT_ENABLED = WTProperties.getServerProperties().getProperty("com.lorlevik.EnableEnumeratedName", false);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
