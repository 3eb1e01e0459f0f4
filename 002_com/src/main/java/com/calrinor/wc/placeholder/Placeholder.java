package com.calrinor.wc.placeholder;


import com.calrinor.wc.foundation.LCSFlexTypedObject;

import wt.util.WTPropertyVetoException;

/**
 * A placeholder: a planned product line entry, with the attributes later mapped onto the products
 * made from it.
 */
public class Placeholder extends LCSFlexTypedObject
{
	private static final long serialVersionUID = 1L;
	private String primaryImageURL;

	public String getPrimaryImageURL() { return primaryImageURL; }
	public void setPrimaryImageURL(String v) throws WTPropertyVetoException { primaryImageURL = v; }
}
