package com.calrinor.wc.util;

import wt.util.WTException;

/**
 * An application error with a localized message of a resource bundle.
 */
public class LCSException extends WTException
{
	private static final long serialVersionUID = 1L;

	public LCSException(String detail)
	{
		super(detail);
	}

	public LCSException(String resourceBundle, String messageKey, Object[] textInserts)
	{
		super(resourceBundle, messageKey, textInserts);
	}
}
