package com.calrinor.wc.skusize;

import com.calrinor.wc.foundation.LCSFlexTypedObject;

import wt.util.WTPropertyVetoException;

/**
 * A size object of a SKU (SKUSizeToSeason) that can be switched off.
 */
public class SKUSizeToSeason extends LCSFlexTypedObject
{
	private static final long serialVersionUID = 1L;
	private boolean active = true;

	public boolean isActive() { return active; }
	public void setActive(boolean b) throws WTPropertyVetoException { active = b; }
}
