package com.lorlevik.core.lwc.common.view;

import java.util.Map;

/**
 * A constraint of an attribute; an enumeration constraint gives the legal values.
 */
public interface ConstraintDefinitionReadView
{
	/** The kind of rule, e.g. "ENUMERATION". */
	public String getRule();

	/** The legal values by key with their display texts (enumeration constraints). */
	public Map<String, String> getEnumerationValues();
}
