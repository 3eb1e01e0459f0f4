package com.calrinor.wc.flextype.validators;

/**
 * Handles the events of base (root) flex type definitions; registered at service start.
 */
public class FlexBaseDefinitionEventHelper
{
	private static boolean registered;

	public static synchronized void register()
	{
		registered = true;
	}

	public static synchronized boolean isRegistered()
	{
		return registered;
	}
}
