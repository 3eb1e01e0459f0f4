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
	public static StringBuffer addBufferValue(StringBuffer buffer, String value)
	{
		if (buffer.length() > 0)
		{
			buffer.append(DELIM);
		}
		buffer.append(value);
		return buffer;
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

	/**
	 * A composite value ("key number" parts in an MOA string) for display: each key replaced by its
	 * text of the list, each number written in the locale with the given decimals and "%"; the parts
	 * joined by the delimiter (with html, by "&lt;br&gt;").
	 */
	public static String parseCompositeString(String composite, com.calrinor.wc.flextype.AttributeValueList list, Locale locale, String delimiter, boolean html, int decimals)
	{
		java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance(locale);
		nf.setMinimumFractionDigits(decimals);
		nf.setMaximumFractionDigits(decimals);
		StringBuilder b = new StringBuilder();
		for (String part : getMOACollection(composite))
		{
			int sp = part.lastIndexOf(' ');
			String key = sp < 0 ? part : part.substring(0, sp);
			String text = list == null ? null : list.getValue(key, locale);
			String out = text != null ? text : key;
			if (sp >= 0)
			{
				try
				{
					out += " " + nf.format(Double.parseDouble(part.substring(sp + 1))) + "%";
				}
				catch (NumberFormatException e)
				{
					out += " " + part.substring(sp + 1);
				}
			}
			b.append(b.length() == 0 ? "" : (html ? "<br>" : delimiter)).append(out);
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

	/** The MOA string's keys replaced by their texts of the list (none: the keys), joined by ", " (else by line breaks). */
	public static String parseOutDelimsLocalized(String moa, boolean commaSeparated, com.calrinor.wc.flextype.AttributeValueList list, Locale locale)
	{
		return parseOutDelimsLocalized(moa, commaSeparated ? ", " : "\n", list, locale);
	}

	/** The MOA string's keys replaced by their texts of the list in the locale, joined by ", ". */
	public static String localizeMOAString(String moa, com.calrinor.wc.flextype.AttributeValueList list, Locale locale)
	{
		return parseOutDelimsLocalized(moa, ", ", list, locale);
	}
}
