package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Texts of bills of materials. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.FlexBOMRB")
public final class FlexBOMRB extends WTListResourceBundle
{
	@RBEntry("BOL")
	public static final String BOL_SHORT_LBL = "bolShort_LBL";
	@RBEntry("BOM")
	public static final String BOM_COLUMN_LABEL = "bomColumnLabel";
}
