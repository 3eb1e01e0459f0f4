/*
 * Makes a part revision-controlled, with its flex-typed values and a primary image URL; products
 * build on it.
 */
package com.calrinor.wc.part;


import com.calrinor.wc.flextype.FlexTypedValues;

import wt.enterprise.RevisionControlled;
import wt.util.WTPropertyVetoException;

/**
 * A flex-typed, revision-controlled part, with a primary image.
 */
public abstract class LCSPart extends RevisionControlled implements FlexTypedValues.Owner
{
	private static final long serialVersionUID = 1L;
	/**
	 * Final and created with each part, so the getter never returns null and values change in
	 * place.
	 */
	private final FlexTypedValues flexTypedValues = new FlexTypedValues();
	private String partPrimaryImageURL;

	public FlexTypedValues getFlexTypedValues() { return flexTypedValues; }
	public String getPartPrimaryImageURL() { return partPrimaryImageURL; }
	public void setPartPrimaryImageURL(String v) throws WTPropertyVetoException { partPrimaryImageURL = v; }
}
