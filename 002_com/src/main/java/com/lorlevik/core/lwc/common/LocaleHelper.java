package com.lorlevik.core.lwc.common;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The locales the type model keeps texts in, with their text form ("en_US"), which also names
 * their value column.
 */
public class LocaleHelper
{
	public static final Map<Locale, String> SUPPORTED_LOCALES;

	static
	{
		Map<Locale, String> m = new LinkedHashMap<Locale, String>();
		for (Locale l : new Locale[] { Locale.US, Locale.UK, Locale.FRENCH, Locale.GERMAN, Locale.ITALIAN, Locale.JAPANESE, Locale.KOREAN,
				Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE, new Locale("es"), new Locale("ru") })
		{
			m.put(l, l.toString());
		}
		SUPPORTED_LOCALES = Collections.unmodifiableMap(m);
	}
}
