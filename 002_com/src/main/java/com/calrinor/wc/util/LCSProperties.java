/*
 * Looks up settings by key through three sources in turn and trims the value it finds. The typed
 * getters return the default when the key is unset or its text does not parse. props() merges the
 * two lcs.properties sources into one cached Properties and rebuilds it whenever the wt.home
 * system property (or user.dir, when wt.home is unset) changes.
 */
package com.calrinor.wc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import wt.util.WTProperties;

/**
 * The application's settings: a system property, else <code>&lt;wt.home&gt;/codebase/lcs.properties</code>
 * over the shipped <code>codebase/lcs.properties</code> resource, else wt.properties.
 */
public class LCSProperties
{
	private static Properties props;
	private static String home;

	private static synchronized Properties props()
	{
		String h = System.getProperty("wt.home", System.getProperty("user.dir"));
		// Loads on first use and again whenever the home differs from the one the cache was built
		// for.
		if (props == null || !h.equals(home))
		{
			Properties p = new Properties();
			try (InputStream in = LCSProperties.class.getResourceAsStream("/codebase/lcs.properties"))
			{
				if (in != null)
				{
					p.load(in);
				}
			}
			catch (IOException e)
			{
				LCSLog.debug("Cannot read the shipped lcs.properties: " + e);
			}
			// Loaded after the shipped resource, so its keys override the shipped ones, and keys
			// it lacks keep their shipped values.
			File f = new File(h, "codebase" + File.separator + "lcs.properties");
			if (f.isFile())
			{
				try (InputStream in = new FileInputStream(f))
				{
					p.load(in);
				}
				catch (IOException e)
				{
					LCSLog.debug("Cannot read " + f + ": " + e);
				}
			}
			// Set only after both loads, under the class lock, so callers never get a half-filled
			// set.
			props = p;
			home = h;
		}
		return props;
	}

	/** The setting, or null. */
	public static String get(String key)
	{
		String v = System.getProperty(key);
		if (v == null)
		{
			v = props().getProperty(key);
		}
		if (v == null)
		{
			try
			{
				v = WTProperties.getLocalProperties().getProperty(key);
			}
			catch (IOException e)
			{
				v = null;
			}
		}
		return v == null ? null : v.trim();
	}

	public static String get(String key, String def)
	{
		String v = get(key);
		return v == null ? def : v;
	}

	public static int get(String key, int def)
	{
		String v = get(key);
		try
		{
			// "12" gives 12, while "12.5" or "abc" gives def.
			return v == null ? def : Integer.parseInt(v);
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	public static float get(String key, float def)
	{
		String v = get(key);
		try
		{
			return v == null ? def : Float.parseFloat(v);
		}
		catch (NumberFormatException e)
		{
			return def;
		}
	}

	/** True when the setting is "true" (any case). */
	public static boolean getBoolean(String key)
	{
		return "true".equalsIgnoreCase(get(key));
	}
}
