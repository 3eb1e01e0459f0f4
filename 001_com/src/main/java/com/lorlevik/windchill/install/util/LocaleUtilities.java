/*
 * Supplies localize overloads that add the class loader held here and pass the call to the
 * inherited overloads that take a ClassLoader. Resource lookups then use that loader without each
 * caller passing it.
 */
package com.lorlevik.windchill.install.util;

import java.util.Locale;

import org.apache.log4j.Logger;

/*
 * An extension of com.lorlevik.windchill.structconf.util.LocaleUtilities whose
 * localize methods pass on the class loader set through setClassLoader.
 *
 */

public class LocaleUtilities extends com.lorlevik.windchill.structconf.util.LocaleUtilities
{
    static final Logger log = Logger.getLogger( LocaleUtilities.class );
	private static ClassLoader classLoader = null;
	
	public static ClassLoader getClassLoader() {
		return classLoader;
	}
	/**
	 * The first non-null loader passed in is kept and later calls are ignored. Until one is set,
	 * the getter returns null, which is passed through to the inherited methods.
	 */
	public static void setClassLoader(ClassLoader loader) {
		if (classLoader == null){
			classLoader = loader;
		}
	}
		
	/**
	 * None of these overloads recurse: the extra ClassLoader argument selects an inherited method.
	 */
	public static String localize (Object instance, String key, Object[] params, Locale toLocale)
	{
		return localize(instance, key, params, toLocale, getClassLoader());
	}

	public static String localize (Class cls, String key, Object[] params, Locale toLocale)
	{
		return localize(cls, key, params, toLocale, getClassLoader());
	}

	public static String localize (String resourceName, String key, Object[] params, Locale toLocale)
	{
		return localize(resourceName, key, params, toLocale, getClassLoader());
	}

	public static String localize (Object instance, String key, Object[] params)
	{
		return localize(instance, key, params, getClassLoader());
	}

	public static String localize (Class cls, String key, Object[] params)
	{
		return localize(cls, key, params, getClassLoader());
	}

	public static String localize (String resourceName, String key, Object[] params)
	{
		return localize(resourceName, key, params, getClassLoader());
	}
}
