package com.calrinor.wc.sourcing;

import com.calrinor.wc.foundation.LCSRevisionControlled;

import wt.util.WTException;

/**
 * A cost sheet.
 */
public class LCSCostSheet extends LCSRevisionControlled
{
	private static final long serialVersionUID = 1L;

	/** The value of the attribute key on the cost sheet. */
	public Object getLogicalValue(String key) throws WTException { return getValue(key); }
}
