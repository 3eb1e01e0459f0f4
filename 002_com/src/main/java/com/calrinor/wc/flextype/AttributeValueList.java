package com.calrinor.wc.flextype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The values of a list (choice) attribute: a key with a display text per locale, and whether the
 * value may still be chosen. The stored form is "key=display" pairs separated by ";" (a key
 * starting with "!" is no longer selectable).
 */
public class AttributeValueList implements Serializable
{
	private static final long serialVersionUID = 1L;
	/** key -> (locale key -> display) */
	private final Map<String, Map<String, String>> values = new LinkedHashMap<String, Map<String, String>>();
	private final List<String> unselectable = new ArrayList<String>();

	public static AttributeValueList newAttributeValueList()
	{
		return new AttributeValueList();
	}

	static AttributeValueList parse(String stored)
	{
		AttributeValueList l = new AttributeValueList();
		if (stored != null)
		{
			for (String pair : stored.split(";"))
			{
				if (pair.trim().length() == 0)
				{
					continue;
				}
				int eq = pair.indexOf('=');
				String key = (eq < 0 ? pair : pair.substring(0, eq)).trim();
				String display = (eq < 0 ? key : pair.substring(eq + 1)).trim();
				if (key.startsWith("!"))
				{
					key = key.substring(1);
					l.unselectable.add(key);
				}
				l.setValue(key, display, null);
			}
		}
		return l;
	}

	/** The key this list uses for the locale: the locale's text, else the language, else "DEFAULT". */
	public String getUsedLocaleKey(Locale locale)
	{
		for (Map<String, String> m : values.values())
		{
			if (locale != null && m.containsKey(locale.toString()))
			{
				return locale.toString();
			}
			if (locale != null && m.containsKey(locale.getLanguage()))
			{
				return locale.getLanguage();
			}
		}
		return "DEFAULT";
	}

	/** Sets the key's display text in the locale (the default text when the locale is null). */
	public void setValue(String key, String display, Locale locale)
	{
		String localeKey = locale == null ? "DEFAULT" : locale.toString();
		Map<String, String> m = values.get(key);
		if (m == null)
		{
			m = new LinkedHashMap<String, String>();
			values.put(key, m);
		}
		m.put(localeKey, display);
		if (!m.containsKey("DEFAULT"))
		{
			m.put("DEFAULT", display);
		}
	}

	/** The display text of the key in the locale (the default text when the locale has none); null for an unknown key. */
	public String getValue(String key, Locale locale)
	{
		Map<String, String> m = values.get(key);
		if (m == null)
		{
			return null;
		}
		String v = m.get(getUsedLocaleKey(locale));
		return v != null ? v : m.get("DEFAULT");
	}

	/** The selectable keys, sorted by display text when sorted is true. */
	public Collection<String> getSelectableKeys(Locale locale, boolean sorted)
	{
		List<String> keys = new ArrayList<String>(toLocalizedMapSelectable(locale).keySet());
		if (sorted)
		{
			Collections.sort(keys, (a, b) -> String.valueOf(getValue(a, locale)).compareToIgnoreCase(String.valueOf(getValue(b, locale))));
		}
		return keys;
	}

	public Map<String, String> toLocalizedMapAll(Locale locale)
	{
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String key : values.keySet())
		{
			m.put(key, getValue(key, locale));
		}
		return m;
	}

	public Map<String, String> toLocalizedMapSelectable(Locale locale)
	{
		Map<String, String> m = toLocalizedMapAll(locale);
		m.keySet().removeAll(unselectable);
		return m;
	}
}
