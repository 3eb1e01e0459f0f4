package com.calrinor.wc.util;

/**
 * A query found more rows than its limit allows.
 */
public class OutOfQueryLimitException extends Exception
{
	private static final long serialVersionUID = 1L;

	public OutOfQueryLimitException(String detail)
	{
		super(detail);
	}
}
