package com.lorlevik.core.lwc.server.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered providers of constraints defined outside the type model.
 */
public class ExternalConstraintProviderHelper
{
	private static final List<Object> providers = new ArrayList<Object>();

	/** Registers the provider (once). */
	public static synchronized void register(Object provider)
	{
		for (Object p : providers)
		{
			if (p.getClass() == provider.getClass())
			{
				return;
			}
		}
		providers.add(provider);
	}

	public static synchronized List<Object> getProviders()
	{
		return new ArrayList<Object>(providers);
	}
}
