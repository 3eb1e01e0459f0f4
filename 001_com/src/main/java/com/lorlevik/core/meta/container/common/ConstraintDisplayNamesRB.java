/*
 * Maps keys to English display texts for a localized list resource bundle: each constant's value
 * is the lookup key and its RBEntry annotation is the text returned for it. The first group is
 * keyed by fully qualified constraint class names and yields short display names. The rest are
 * message templates keyed by numeric or symbolic strings, where {0}, {1} and {2} are positional
 * placeholders filled from the argument array supplied when the message is formatted. Callers
 * refer to the constants so that the key strings are kept in one place.
 */
package com.lorlevik.core.meta.container.common;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * The RBUUID value, without the RB suffix of the class name, is the identifier this bundle's
 * entries are published under.
 */
@RBUUID("com.lorlevik.core.meta.container.common.ConstraintDisplayNames")
public final class ConstraintDisplayNamesRB extends WTListResourceBundle {
	/**
	 * Display-name entries are keyed by the exact fully qualified class name string, so a caller
	 * holding a constraint class's name can look up its label directly.
	 */
	@RBEntry("Value Required Constraint")
	public static final String PRIVATE_CONSTANT_0 = "com.lorlevik.core.meta.container.common.impl.ValueRequiredConstraint";

	@RBEntry("Wildcard Constraint")
	public static final String PRIVATE_CONSTANT_1 = "com.lorlevik.core.meta.container.common.impl.WildcardConstraint";

	@RBEntry("LowerCase Constraint")
	public static final String PRIVATE_CONSTANT_2 = "com.lorlevik.core.meta.container.common.impl.LowerCaseConstraint";

	@RBEntry("UpperCase Constraint")
	public static final String PRIVATE_CONSTANT_3 = "com.lorlevik.core.meta.container.common.impl.UpperCaseConstraint";

	@RBEntry("Suggested Values Constraint")
	public static final String PRIVATE_CONSTANT_4 = "com.lorlevik.core.meta.container.common.impl.SuggestedValuesConstraint";

	@RBEntry("String Length Constraint")
	public static final String PRIVATE_CONSTANT_5 = "com.lorlevik.core.meta.container.common.impl.StringLengthConstraint";

	@RBEntry("String Format Constraint")
	public static final String PRIVATE_CONSTANT_6 = "com.lorlevik.core.meta.container.common.impl.StringFormatConstraint";

	@RBEntry("Single Valued Constraint ")
	public static final String PRIVATE_CONSTANT_7 = "com.lorlevik.core.meta.container.common.impl.SingleValuedConstraint";

	@RBEntry("Hidden Constraint")
	public static final String PRIVATE_CONSTANT_8 = "com.lorlevik.core.meta.container.common.impl.HiddenConstraint";

	@RBEntry("Immutable Constraint ")
	public static final String PRIVATE_CONSTANT_9 = "com.lorlevik.core.meta.container.common.impl.ImmutableConstraint";

	@RBEntry("Range Constraint ")
	public static final String PRIVATE_CONSTANT_10 = "com.lorlevik.core.meta.container.common.impl.RangeConstraint";

	@RBEntry("Discrete Set Constraint  ")
	public static final String PRIVATE_CONSTANT_11 = "com.lorlevik.core.meta.container.common.impl.DiscreteSetConstraint";

	@RBEntry("Significant Figures Set Constraint  ")
	public static final String PRIVATE_CONSTANT_12 = "com.lorlevik.core.meta.container.common.impl.SignificantFiguresAnalogSetConstraint";

	@RBEntry("Value Hidden Constraint")
	public static final String PRIVATE_CONSTANT_13 = "com.lorlevik.core.meta.container.common.impl.ValueHiddenConstraint";

	/**
	 * These keys point into a different package from the entries above; a key matches only the
	 * exact name string, so moving or renaming the named class without changing the string leaves
	 * that class without a display name.
	 */
	@RBEntry("Fixed Value Constraint")
	public static final String PRIVATE_CONSTANT_14 = "com.lorlevik.windchill.enterprise.part.common.FixedValueConstraint";
	
	@RBEntry("Occurrenceable Unit Constraint")
	public static final String PRIVATE_CONSTANT_15 = "com.lorlevik.windchill.enterprise.part.common.OccurrencableUnitConstraint";
	
	@RBEntry("Unique Among Siblings Constraint")
	public static final String PRIVATE_CONSTANT_16 = "com.lorlevik.windchill.enterprise.part.common.UniqueAmongSiblingsConstraint";
	
	@RBEntry("String Byte Length Constraint")
	public static final String PRIVATE_CONSTANT_17 = "com.lorlevik.core.meta.container.common.impl.StringByteLengthConstraint";
  
	/**
	 * From here on, keys are short strings rather than class names. Every key value must be unique
	 * in the bundle, because a repeated value would make two entries share one lookup key.
	 */
	@RBEntry("Occurrences exist that must be removed before the unit can be changed from each.")
	public static final String CANNOT_CHANGE_QUANTITY_UNIT_TO_NON_OCCURRENCES = "70";

	/**
	 * Only two arguments are used: {0} the attribute and {1} a single argument carrying all the
	 * allowed ranges as one piece of text.
	 */
	@RBEntry("The value for attribute {0} must be in one of the following ranges: {1}")
	public static final String MULTIPLE_RANGE_VIOLATION = "71";

	/**
	 * Worked example: arguments {"Weight", 1, 10} format to "The value for Weight must be between
	 * 1 and 10, inclusive."
	 */
	@RBEntry("The value for {0} must be between {1} and {2}, inclusive.")
	public static final String UPPER_OR_LOWER_RANGE_VIOLATION = "72";

	@RBEntry("The value for {0} must be greater than or equal to {1}.")
	public static final String LOWER_RANGE_VIOLATION = "73";

	@RBEntry("The value for {0} must be less than or equal to {1}.")
	public static final String UPPER_RANGE_VIOLATION = "74";

	@RBEntry("The value for {0} is not within the defined range.")
	public static final String RANGE_VIOLATION = "75";

	@RBEntry("The value for {0} cannot be changed.")
	public static final String IMMUTABLE_ATTRIBUTE_VIOLATION = "76";

	@RBEntry("You must enter a value for {0}.")
	public static final String VALUE_REQUIRED_ATTRIBUTE_VIOLATION = "77";

	/**
	 * Arguments follow the range messages above: {1} is the minimum and {2} the maximum length,
	 * both counted in characters.
	 */
	@RBEntry("The value for attribute {0} must be between {1} and {2} characters in length, inclusive.")
	public static final String UPPER_OR_LOWER_STRING_LENGTH_VIOLATION = "79";

	@RBEntry("The value for attribute {0} must be at least {1} characters in length.")
	public static final String LOWER_STRING_LENGTH_VIOLATION = "80";

	@RBEntry("The value for attribute {0} cannot be longer than {1} characters.")
	public static final String UPPER_STRING_LENGTH_VIOLATION = "81";

	@RBEntry("The value for attribute {0} does not meet the defined string length requirements.")
	public static final String STRING_LENGTH_VIOLATION = "82";

	/**
	 * The second sentence is fixed text, so it appears whatever argument values are passed.
	 */
	@RBEntry("The value for attribute {0} must be one of the following: {1}. The pre-existing value may no longer be valid for this attribute.")
	public static final String DISCRETE_SET_VIOLATION = "83";

	@RBEntry("The value for attribute {0} violates the constraints defined for this attribute.")
	public static final String UNDEFINED_CONSTRAINT_VIOLATION = "84";

	/**
	 * {1} is the required format written with the letters L, D and C that the sentence defines, so
	 * a format shown as "LLDD" asks for two letters followed by two digits.
	 */
	@RBEntry("The value for attribute {0} must be in the format {1} where L is one letter, D is one digit, and C is one letter or digit.")
	public static final String STRING_FORMAT_VIOLATION = "85";

	@RBEntry("The value for attribute {0} must be all upper case.")
	public static final String STRING_UPPERCASE_VIOLATION = "86";

	/**
	 * Each wildcard message takes the attribute as {0} and the literal text to compare against as
	 * {1}, shown inside double quotes.
	 */
	@RBEntry("The value for attribute {0} must be \"{1}\".")
	public static final String WILDCARD_EQUALS_VIOLATION = "87";

	@RBEntry("The value for attribute {0} must start with \"{1}\".")
	public static final String WILDCARD_STARTS_WITH_VIOLATION = "88";

	@RBEntry("The value for attribute {0} cannot start with \"{1}\".")
	public static final String WILDCARD_DOES_NOT_START_WITH_VIOLATION = "89";

	@RBEntry("The value for attribute {0} must end with \"{1}\".")
	public static final String WILDCARD_ENDS_WITH_VIOLATION = "90";

	@RBEntry("The value for attribute {0} cannot end with \"{1}\".")
	public static final String WILDCARD_DOES_NOT_END_WITH_VIOLATION = "91";

	@RBEntry("The value for attribute {0} must contain the text \"{1}\".")
	public static final String WILDCARD_CONTAINS_VIOLATION = "92";

	@RBEntry("The value for attribute {0} cannot contain the text \"{1}\".")
	public static final String WILDCARD_DOES_NOT_CONTAIN_VIOLATION = "93";

	@RBEntry("There is more than one value for attribute {0}.")
	public static final String SINGLE_VALUE_VIOLATION = "94";

	@RBEntry("The value for attribute {0} must be all lower case.")
	public static final String STRING_LOWERCASE_VIOLATION = "95";

	/**
	 * No placeholders, so any arguments passed with this key do not appear in the text.
	 */
	@RBEntry("Quantity with Unit \"each\" must be a positive whole number value.")
	public static final String QUANTITY_NOT_FIXED_VIOLATION = "96";

	@RBEntry("The value for attribute {0} cannot be \"{1}\".")
	public static final String WILDCARD_NOT_EQUALS_VIOLATION = "97";

	/**
	 * Here the attribute placeholder {0} is itself wrapped in double quotes, unlike most messages
	 * above.
	 */
	@RBEntry("The value of \"{0}\" cannot be set to null, since it is a \"required\" attribute.")
	public static final String REQUIRED_ATTRIBUTE = "98";

	/**
	 * The placeholders appear in the order {1} then {0}; arguments are still bound by index, so
	 * {0} must stay the attribute and {1} the duplicated value.
	 */
	@RBEntry("The value \"{1}\" for {0} must be unique within a sub-assembly")
	public static final String VALUE_MUST_BE_UNIQUE = "99";

	@RBEntry("The value for {0} must be in the range: {1}.")
	public static final String RANGE_VIOLATION_WITH_RANGE = "100";
  
  /**
   * The byte-length messages mirror the character-length ones but count bytes, so a value whose
   * characters take more than one byte each can pass a character limit and fail a byte limit.
   */
  @RBEntry("The value for attribute {0} must be between {1} and {2} bytes in length, inclusive.")
	public static final String UPPER_OR_LOWER_STRING_BYTE_LENGTH_VIOLATION = "101";
  
	@RBEntry("The value for attribute {0} must be at least {1} bytes in length.")
	public static final String LOWER_STRING_BYTE_LENGTH_VIOLATION = "102";

	@RBEntry("The value for attribute {0} cannot be longer than {1} bytes.")
	public static final String UPPER_STRING_BYTE_LENGTH_VIOLATION = "103";

	@RBEntry("The value for attribute {0} does not meet the defined string byte length requirements.")
	public static final String STRING_BYTE_LENGTH_VIOLATION = "104";

  /**
   * Bad execution error message templates.
   */

	@RBEntry("Invalid formula. The combination of operand and operator is invalid. Details are available in the method server logs. See the online help for more information on calculated attribute formulas.")
	public static final String INVALID_FORMULA_BAD_OPERAND = "INVALID_FORMULA_BAD_OPERAND";
	
	/**
	 * The key value differs from the constant's name; lookups go by the value, so any text that
	 * refers to the key directly must use the value.
	 */
	@RBEntry("Invalid formula. An invalid argument is specified for a function. Details are available in the method server logs. See the online help for more information on calculated attribute formulas.")
	public static final String INVALID_FORMULA_BAD_ARGUMENT = "INVALID_FORMULA_BAD_PARAM";
	
	/**
	 * No placeholders; the text is fixed whatever arguments are passed.
	 */
	@RBEntry("Invalid formula. The % operator and mod() function only support integers. See the online help for more information on calculated attribute formulas.")
	public static final String INVALID_MODULUS_OPERAND_OR_PARAM = "INVALID_MODULUS_OPERAND_OR_PARAM";
	
	@RBEntry("Invalid formula. An invalid BusinessAlgorithm class is specified. Details are available in the method server logs.")
	public static final String EXECUTE_WITH_NO_BUSINESS_ALGORITHM = "EXECUTE_WITH_NO_BUSINESS_ALGORITHM";

	@RBEntry("Invalid formula. The first argument to bind() must be a string.")
	public static final String INVALID_BIND_NAME_PARAM = "INVALID_BIND_NAME_PARAM";

	/**
	 * {1} is the regular expression itself, shown inside double quotes.
	 */
	@RBEntry("The value for attribute {0} is not formatted correctly.  It must match the regular expression pattern \"{1}\".")
	public static final String REGULAR_EXPRESSION_VIOLATION = "145";

	@RBEntry("The configuration is invalid, so no values for {0} are available.")
	public static final String EMPTY_DISCRETE_SET_VIOLATION = "146";

	/**
	 * The key is its own constant name, not a number; {1} is the repeated value and {0} the
	 * attribute.
	 */
	@RBEntry("The value \"{1}\" is duplicated for attribute {0}.")
	public static final String NO_DUPLICATE_VALUES_VIOLATION = "NO_DUPLICATE_VALUES_VIOLATION";

}
