/*
 * Reads numbered plugin settings into key maps sorted by priority, and for an object event calls
 * each matching plugin's static method by reflection. plugins stops at the first missing number,
 * so settings 1, 2 and 4 yield only the first two. handleEvent filters by event name and then by
 * applies, which checks the target class before walking the object's flex type and its parents for
 * the type path. LCSQueryPluginManager reuses plugins with its own prefix.
 */
package com.calrinor.wc.foundation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTyped;
import com.calrinor.wc.util.LCSProperties;

import wt.fc.WTObject;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Runs the plugins registered for an object event (PRE_PERSIST, POST_DELETE, ...). A plugin is the
 * setting com.calrinor.wc.foundation.LCSPluginManager.eventPlugin.&lt;n&gt; (n = 1, 2, ...):
 * "targetClass|&lt;class&gt;^targetType|&lt;type path or ALL&gt;^pluginClass|&lt;class&gt;^pluginMethod|&lt;static method(WTObject)&gt;^event|&lt;event&gt;^priority|&lt;n&gt;".
 * Plugins of an event run by priority; a plugin's WTException stops the operation.
 */
public class LCSPluginManager
{
	private static final Logger logger = LogR.getLogger(LCSPluginManager.class.getName());
	static final String PREFIX = "com.calrinor.wc.foundation.LCSPluginManager.eventPlugin.";

	static List<Map<String, String>> plugins(String prefix)
	{
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		for (int n = 1; LCSProperties.get(prefix + n) != null; n++)
		{
			Map<String, String> m = new TreeMap<String, String>();
			for (String pair : LCSProperties.get(prefix + n).split("\\^"))
			{
				// bar > 0 skips pairs with no '|' or an empty key, e.g. "priority" or "|5"; a
				// repeated key overwrites the earlier value.
				int bar = pair.indexOf('|');
				if (bar > 0)
				{
					m.put(pair.substring(0, bar).trim(), pair.substring(bar + 1).trim());
				}
			}
			l.add(m);
		}
		// A missing priority counts as 0, and a non-numeric one makes parseInt throw. The sort is
		// stable, so plugins with priorities 5, none and 2 run as none, 2, 5.
		l.sort(Comparator.comparingInt(m -> m.get("priority") == null ? 0 : Integer.parseInt(m.get("priority"))));
		return l;
	}

	public static void handleEvent(WTObject obj, String event) throws WTException
	{
		for (Map<String, String> p : plugins(PREFIX))
		{
			if (!event.equals(p.get("event")) || !applies(p, obj))
			{
				continue;
			}
			try
			{
				Method m = Class.forName(p.get("pluginClass")).getMethod(p.get("pluginMethod"), WTObject.class);
				m.invoke(null, obj);
			}
			catch (InvocationTargetException e)
			{
				// The plugin's own WTException is rethrown unchanged so its message reaches the
				// caller; any other failure is wrapped.
				if (e.getCause() instanceof WTException)
				{
					throw (WTException) e.getCause();
				}
				throw new WTException(e.getCause());
			}
			catch (ReflectiveOperationException e)
			{
				logger.error("Bad plugin " + p, e);
				throw new WTException(e);
			}
		}
	}

	private static boolean applies(Map<String, String> p, WTObject obj) throws WTException
	{
		String target = p.get("targetClass");
		try
		{
			if (target != null && !Class.forName(target).isInstance(obj))
			{
				return false;
			}
		}
		catch (ClassNotFoundException e)
		{
			// An unknown target class makes the plugin not apply rather than fail the event.
			return false;
		}
		String type = p.get("targetType");
		if (type == null || "ALL".equals(type) || !(obj instanceof FlexTyped))
		{
			return true;
		}
		for (FlexType t = ((FlexTyped) obj).getFlexType(); t != null; t = t.getTypeParent())
		{
			if (type.equals(t.getFullName(true)))
			{
				return true;
			}
		}
		return false;
	}
}
