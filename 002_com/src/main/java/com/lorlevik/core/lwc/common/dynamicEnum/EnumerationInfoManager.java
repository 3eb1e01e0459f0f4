package com.lorlevik.core.lwc.common.dynamicEnum;

import java.lang.reflect.Method;
import java.util.Set;

import wt.util.WTException;

/**
 * Gives the entries of dynamic enumerations: makes the provider of the class, initializes it with
 * the initialization string and asks it for its entries.
 */
public class EnumerationInfoManager
{
	@SuppressWarnings("unchecked")
	public Set<EnumerationEntryInfo> getEnumerationEntryInfos(String providerClass, String initializationString) throws WTException
	{
		try
		{
			Object provider = Class.forName(providerClass).getDeclaredConstructor().newInstance();
			provider.getClass().getMethod("initialize", EnumerationInfoManager.class, String.class).invoke(provider, this, initializationString);
			Method m = provider.getClass().getMethod("getEnumerationEntryInfos");
			return (Set<EnumerationEntryInfo>) m.invoke(provider);
		}
		catch (java.lang.reflect.InvocationTargetException e)
		{
			throw e.getCause() instanceof WTException ? (WTException) e.getCause() : new WTException(e.getCause());
		}
		catch (ReflectiveOperationException e)
		{
			throw new WTException(e);
		}
	}
}
