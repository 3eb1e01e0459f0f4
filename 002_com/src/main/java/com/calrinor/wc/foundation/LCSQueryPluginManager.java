package com.calrinor.wc.foundation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import wt.util.WTException;

/**
 * Runs the plugins registered for a query event; each may change or replace the statement. A
 * plugin is the setting com.calrinor.wc.foundation.LCSQueryPluginManager.queryPlugin.&lt;n&gt;:
 * "event|&lt;event&gt;^pluginClass|&lt;class&gt;^pluginMethod|&lt;static method(Object statement, Map params)&gt;^priority|&lt;n&gt;";
 * the method returns the statement to use.
 */
public class LCSQueryPluginManager
{
	static final String PREFIX = "com.calrinor.wc.foundation.LCSQueryPluginManager.queryPlugin.";

	@SuppressWarnings("unchecked")
	public static <T> T handleEvent(String event, T statement, Map params) throws WTException
	{
		for (Map<String, String> p : LCSPluginManager.plugins(PREFIX))
		{
			if (!event.equals(p.get("event")))
			{
				continue;
			}
			try
			{
				Method m = Class.forName(p.get("pluginClass")).getMethod(p.get("pluginMethod"), Object.class, Map.class);
				statement = (T) m.invoke(null, statement, params);
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause() instanceof WTException ? (WTException) e.getCause() : new WTException(e.getCause());
			}
			catch (ReflectiveOperationException e)
			{
				throw new WTException(e);
			}
		}
		return statement;
	}
}
