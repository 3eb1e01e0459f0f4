package com.calrinor.wc.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Multi-valued attribute (MOA) strings: values joined by the delimiter "|~*~|".
 */
public class MOAHelper
{
	public static final String DELIM = "|~*~|";

	/** The values of the MOA string (empty for none), in order, blanks left out. */
	public static List<String> getMOACollection(String s)
	{
		List<String> l = new ArrayList<String>();
		if (!FormatHelper.hasContent(s))
		{
			return l;
		}
		int i = 0;
		while (i <= s.length())
		{
			int j = s.indexOf(DELIM, i);
			String v = (j < 0 ? s.substring(i) : s.substring(i, j)).trim();
			if (v.length() > 0)
			{
				l.add(v);
			}
			if (j < 0)
			{
				break;
			}
			i = j + DELIM.length();
		}
		return l;
	}

	/** The MOA string with the value added. */
	public static String addValue(String moa, String value)
	{
		return FormatHelper.hasContent(moa) ? moa + DELIM + value : value;
	}

	/** Appends the value to the buffer, with the delimiter when the buffer is not empty. */
	public static void addBufferValue(StringBuffer buffer, String value)
	{
		if (buffer.length() > 0)
		{
			buffer.append(DELIM);
		}
		buffer.append(value);
	}

	/** The values joined by the delimiter. */
	public static String toMOAString(Collection<?> values)
	{
		StringBuffer b = new StringBuffer();
		for (Object v : values)
		{
			addBufferValue(b, String.valueOf(v));
		}
		return b.toString();
	}

	/** The MOA string's keys replaced by their texts of the map, joined by the separator. */
	public static String localizeMOAString(String moa, Map<String, String> texts, String separator)
	{
		StringBuilder b = new StringBuilder();
		for (String key : getMOACollection(moa))
		{
			String t = texts == null ? null : texts.get(key);
			b.append(b.length() == 0 ? "" : separator).append(t != null ? t : key);
		}
		return b.toString();
	}

	/** Like {@link #localizeMOAString(String, Map, String)} for the locale's texts. */
	public static String parseOutDelimsLocalized(String moa, String separator, Map<String, String> texts, Locale locale)
	{
		return localizeMOAString(moa, texts, separator);
	}

	/** The same, the texts taken from the value list in the locale (the stored keys when there is no list). */
	public static String parseOutDelimsLocalized(String moa, String separator, com.calrinor.wc.flextype.AttributeValueList list, Locale locale)
	{
		return parseOutDelimsLocalized(moa, separator, list == null ? (Map<String, String>) null : list.toLocalizedMapAll(locale), locale);
	}
}
