package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Texts of the load tools. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.LoadRB")
public final class LoadRB extends WTListResourceBundle
{
	@RBEntry("Usage: ExtractGroups -t / (site groups) or -t /<organization> (organization groups)")
	public static final String EXTRACT_GROUPS1 = "extractGroups1";
	@RBEntry("Writes the groups as a loader file in the working directory.")
	public static final String EXTRACT_GROUPS2 = "extractGroups2";
}
