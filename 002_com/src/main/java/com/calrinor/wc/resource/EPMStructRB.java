package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Texts of CAD document structures. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.EPMStructRB")
public final class EPMStructRB extends WTListResourceBundle
{
	@RBEntry("CAD Document Variations")
	public static final String CAD_DOC_VARIATIONS_LBL = "cadDocVariations_LBL";
}
