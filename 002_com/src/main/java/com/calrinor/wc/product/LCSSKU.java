package com.calrinor.wc.product;


import com.calrinor.wc.foundation.LCSRevisionControlled;

import wt.util.WTException;

/**
 * A SKU (a colorway of a product).
 */
public class LCSSKU extends LCSRevisionControlled
{
	private static final long serialVersionUID = 1L;
	private boolean placeholder;

	public boolean isPlaceholder() { return placeholder; }
	public void setPlaceholder(boolean b) { placeholder = b; }

	/** The value of the attribute key on the SKU. */
	public Object getLogicalValue(String key) throws WTException { return getValue(key); }
}
