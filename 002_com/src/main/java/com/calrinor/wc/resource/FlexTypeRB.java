/*
 * Holds texts of the type model by key: labels, alerts and messages, several of which take the
 * numbered inserts.
 */
package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Texts of the type model. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.FlexTypeRB")
public final class FlexTypeRB extends WTListResourceBundle
{
	@RBEntry("Add Attribute")
	public static final String ADD_ATTRIBUTE_LBL = "addAttribute_LBL";
	/**
	 * FlexGeneratorRB uses the same key with the same text.
	 */
	@RBEntry("Inherited")
	public static final String INHERITED_LBL = "inherited_LBL";
	@RBEntry("You have no access to the administrative functions.")
	public static final String NO_ACCESS_TO_ADMIN_FUNCTIONS_ALRT = "noAccessToAdminFunctions_ALRT";
	/**
	 * Takes one insert, the attribute that lacks a value.
	 */
	@RBEntry("A value is required for {0}.")
	public static final String REQUIRED_VALUE_ERROR_ALRT = "requiredValueError_ALRT";
	@RBEntry("Search Criteria Layout")
	public static final String SEARCH_CRITERIA_LAYOUT_GRP_TLE = "searchCriteriaLayout_GRP_TLE";
	/**
	 * The inserts are reversed against reading order: {1} is the type and {0} the attribute.
	 */
	@RBEntry("Type {1} has no attribute {0}.")
	public static final String ATTRIBUTE_NOT_FOUND_MSG = "attributeNotFound_MSG";
	/**
	 * Takes two inserts: {0} is the attribute being mapped, {1} its target.
	 */
	@RBEntry("{0} cannot be mapped onto {1}: their variable types differ.")
	public static final String MAPPING_NOT_ALLOWED_MSG = "mappingNotAllowed_MSG";
}
