package com.calrinor.wc.flextype;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * An object whose attributes are defined by its flex type. Values are kept by attribute key; keys
 * are matched ignoring case.
 */
public interface FlexTyped
{
	public FlexType getFlexType() throws WTException;

	public void setFlexType(FlexType type) throws WTException, WTPropertyVetoException;

	public Object getValue(String key) throws WTException;

	public void setValue(String key, Object value) throws WTException, WTPropertyVetoException;
}
