package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Texts of part structures. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.PartStructRB")
public final class PartStructRB extends WTListResourceBundle
{
	@RBEntry("Part Variations")
	public static final String PART_VARIATIONS_LBL = "partVariations_LBL";
}
