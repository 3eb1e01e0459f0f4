package com.calrinor.wc.util.setup;

import com.calrinor.wc.flextype.FlexTypeCache;

import wt.fc.ObjectStore;
import wt.introspection.WTIntrospector;
import wt.util.WTException;

/**
 * Set-up after a data load: the types and table layouts are read again from the database.
 */
public class SystemSetupPostLoad
{
	public static void doSystemSetup() throws WTException
	{
		FlexTypeCache.clear();
		ObjectStore.get().clearTableCache();
		WTIntrospector.clear();
	}
}
