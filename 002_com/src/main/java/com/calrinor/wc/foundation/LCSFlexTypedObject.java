package com.calrinor.wc.foundation;

import com.calrinor.wc.flextype.FlexTypedValues;

import wt.fc.WTObject;

/**
 * The base of the application's flex-typed objects that are not versioned (links, rows of
 * multi-object attributes, colors, placeholders, ...).
 */
public abstract class LCSFlexTypedObject extends WTObject implements FlexTypedValues.Owner
{
	private static final long serialVersionUID = 1L;
	private final FlexTypedValues flexTypedValues = new FlexTypedValues();

	public FlexTypedValues getFlexTypedValues()
	{
		return flexTypedValues;
	}
}
