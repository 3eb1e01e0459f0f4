/*
 * Holds specification texts by key: labels, section headings and two request types.
 */
package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Texts of specifications. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.SpecificationRB")
public final class SpecificationRB extends WTListResourceBundle
{
	@RBEntry("Condensed Tracked Changes")
	public static final String CONDENSED_TRACKED_CHANGES_LBL = "condensedTrackedChanges_LBL";
	/**
	 * The "_HEAD" keys are section headings, not labels.
	 */
	@RBEntry("Construction")
	public static final String CONSTRUCTION_HEAD = "construction_HEAD";
	@RBEntry("Expanded Tracked Changes")
	public static final String EXPANDED_TRACKED_CHANGES_LBL = "expandedTrackedChanges_LBL";
	@RBEntry("Imported Component")
	public static final String IMP_COMPONENT_LBL = "impComponent_LBL";
	@RBEntry("Measurements")
	public static final String MEASUREMENTS_HEAD = "measurements_HEAD";
	/**
	 * The key string equals the constant name, in upper case, unlike the camel-case keys above.
	 */
	@RBEntry("Full Tech Pack")
	public static final String FULL_TECH_PACK = "FULL_TECH_PACK";
	/**
	 * Same naming as the entry above.
	 */
	@RBEntry("Sample Request")
	public static final String SAMPLE_REQUEST = "SAMPLE_REQUEST";
}
