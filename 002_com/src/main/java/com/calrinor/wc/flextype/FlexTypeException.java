package com.calrinor.wc.flextype;

import wt.util.WTException;

/**
 * A type model error, e.g. an attribute or type that does not exist.
 */
public class FlexTypeException extends WTException
{
	private static final long serialVersionUID = 1L;

	public FlexTypeException(String detail)
	{
		super(detail);
	}

	public FlexTypeException(String resourceBundle, String messageKey, Object[] textInserts)
	{
		super(resourceBundle, messageKey, textInserts);
	}
}
