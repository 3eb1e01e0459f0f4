package com.calrinor.wc.util;

/**
 * The user may not do what was asked.
 */
public class LCSAccessException extends LCSException
{
	private static final long serialVersionUID = 1L;

	public LCSAccessException(String resourceBundle, String messageKey, Object[] textInserts)
	{
		super(resourceBundle, messageKey, textInserts);
	}
}
