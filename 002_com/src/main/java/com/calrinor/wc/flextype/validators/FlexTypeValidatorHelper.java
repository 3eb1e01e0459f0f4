package com.calrinor.wc.flextype.validators;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A validator of flex type definitions, registered at service start.
 */
public class FlexTypeValidatorHelper
{
	private static final Set<String> registered = new LinkedHashSet<String>();

	/** Registers this validator (once). */
	public void register()
	{
		synchronized (registered)
		{
			registered.add(getClass().getName());
		}
	}

	public static boolean isRegistered()
	{
		synchronized (registered)
		{
			return registered.contains(FlexTypeValidatorHelper.class.getName());
		}
	}
}
