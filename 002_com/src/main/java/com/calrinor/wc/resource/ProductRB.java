package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Texts of products. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.ProductRB")
public final class ProductRB extends WTListResourceBundle
{
	@RBEntry("Child")
	public static final String CHILD_LINK_LBL = "childLink_LBL";
	@RBEntry("Parent")
	public static final String PARENT_LINK_LBL = "parentLink_LBL";
}
