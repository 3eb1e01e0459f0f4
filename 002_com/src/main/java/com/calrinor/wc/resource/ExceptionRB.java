/*
 * Maps error message keys to default texts, whose numbered inserts are filled in argument order
 * when the message is formatted.
 */
package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Error messages of the application logic. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.ExceptionRB")
public final class ExceptionRB extends WTListResourceBundle
{
	/**
	 * This text has no inserts, so no arguments are needed.
	 */
	@RBEntry("Access to the list values is denied")
	public static final String ACCESS_TO_LIST_VALUES_DENIED_LBL = "accessToListValuesDenied_LBL";
	/**
	 * Arguments must be passed in this order: first who cannot revise, then the object.
	 */
	@RBEntry("{0} cannot revise {1}.")
	public static final String CANNOT_REVISE_OBJECT_MSG = "cannotReviseObject_MSG";
	/**
	 * Takes one insert, the attribute name.
	 */
	@RBEntry("The object was not updated: attribute {0} is mapped from a placeholder.")
	public static final String DID_NOT_UPDATE_OBJECT_BECAUSE_MAPPED_ATTRIBUTE_MSG = "didNotUpdateObjectBecauseMappedAttribute_MSG";
	@RBEntry("The value of {0} could not be calculated.")
	public static final String ERROR_DERIVING_NUMERIC_MSG = "errorDerivingNumeric_MSG";
	/**
	 * The inserts appear out of order in the text: {0} is the attribute and {1} the value, so
	 * callers pass the attribute first.
	 */
	@RBEntry("The value {1} of {0} is already used; it must be unique.")
	public static final String MUST_BE_UNIQUE_MSG = "mustBeUnique_MSG";
}
