/*
 * A supplier, typed on its master, that reports whether its master marks it as a placeholder.
 */
package com.calrinor.wc.supplier;


import com.calrinor.wc.foundation.LCSRevisionControlled;

/**
 * A supplier.
 */
public class LCSSupplier extends LCSRevisionControlled
{
	private static final long serialVersionUID = 1L;

	public LCSSupplierMaster getMaster() { return (LCSSupplierMaster) super.getMaster(); }
	/**
	 * Returns false when there is no master, so a master-less supplier never counts as a
	 * placeholder.
	 */
	public boolean isPlaceholder() { return getMaster() != null && getMaster().isPlaceholder(); }
}
