package com.calrinor.wc.util;

/**
 * Resource-bundle helpers: objA is the empty insert list for messages without inserts.
 */
public class RB
{
	public static final Object[] objA = new Object[0];
}
