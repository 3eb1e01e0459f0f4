package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Texts of documents. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.DocumentRB")
public final class DocumentRB extends WTListResourceBundle
{
	@RBEntry("Image Page")
	public static final String IMAGE_PAGE_PG_HEAD = "imagePage_PG_HEAD";
}
