/*
 * Holds four messages that refuse to delete a material supplier, one for each kind of use that
 * blocks the deletion.
 */
package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Texts of material-supplier links. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.MaterialSupplierRB")
public final class MaterialSupplierRB extends WTListResourceBundle
{
	/**
	 * None of these four messages has an insert, so the caller picks the key by the kind of use it
	 * found.
	 */
	@RBEntry("The material supplier cannot be deleted: it is used in a BOM.")
	public static final String CAN_NOT_DELETE_USED_IN_BOM_MSG = "canNotDeleteUsedInBOM_MSG";
	@RBEntry("The material supplier cannot be deleted: it is used as a material color.")
	public static final String CAN_NOT_DELETE_USED_IN_MAT_COL_MSG = "canNotDeleteUsedInMatCol_MSG";
	@RBEntry("The material supplier cannot be deleted: it is used in a palette.")
	public static final String CAN_NOT_DELETE_USED_IN_PALETTE_MSG = "canNotDeleteUsedInPalette_MSG";
	@RBEntry("The material supplier cannot be deleted: it is used in a sample.")
	public static final String CAN_NOT_DELETE_USED_IN_SAMPLE_MSG = "canNotDeleteUsedInSample_MSG";
}
