package com.calrinor.wc.flextype.datatypes;

import java.io.Serializable;

/**
 * A composite value: parts with their percentages, kept as an MOA string of "key percent" parts.
 */
public class FlexComposite implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final String compositeString;

	public FlexComposite(String compositeString)
	{
		this.compositeString = compositeString;
	}

	public String getCompositeString()
	{
		return compositeString;
	}

	public String toString()
	{
		return compositeString;
	}
}
