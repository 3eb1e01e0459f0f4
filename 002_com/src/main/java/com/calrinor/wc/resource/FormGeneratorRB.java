package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Texts of form widgets. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.FormGeneratorRB")
public final class FormGeneratorRB extends WTListResourceBundle
{
	@RBEntry("Content")
	public static final String CONTENT_LBL = "content_LBL";
	@RBEntry("Percentage")
	public static final String PERCENTAGE_LBL = "percentage_LBL";
}
