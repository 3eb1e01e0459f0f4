package com.calrinor.wc.foundation;

import com.calrinor.wc.flextype.FlexTypedValues;

import wt.enterprise.RevisionControlled;
import wt.util.WTPropertyVetoException;

/**
 * The base of the application's flex-typed, revision-controlled objects (materials, suppliers,
 * seasons, specifications, ...), with a primary image.
 */
public abstract class LCSRevisionControlled extends RevisionControlled implements FlexTypedValues.Owner
{
	private static final long serialVersionUID = 1L;
	private final FlexTypedValues flexTypedValues = new FlexTypedValues();
	private String primaryImageURL;

	public FlexTypedValues getFlexTypedValues()
	{
		return flexTypedValues;
	}

	public String getPrimaryImageURL()
	{
		return primaryImageURL;
	}

	public void setPrimaryImageURL(String url) throws WTPropertyVetoException
	{
		primaryImageURL = url;
	}
}
