package com.calrinor.wc.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import com.calrinor.wc.db.QueryStatement;

import wt.enterprise.RevisionControlled;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.WTObject;
import wt.util.WTException;

/**
 * Text helpers: content tests, ids of objects ("OR:&lt;class&gt;:&lt;id&gt;", "VR:&lt;class&gt;:&lt;branch&gt;"),
 * number and date formats, HTML and JavaScript encoding.
 */
public class FormatHelper
{
	/** The date form of {@link #format(Date)} and {@link #parseDate(String)}. */
	public static final String DATE_FORMAT = "MM/dd/yyyy";
	public static final String DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss";

	/** False for null, blank text and the text "null"; "0" has content. */
	public static boolean hasContent(String s)
	{
		return s != null && s.trim().length() > 0 && !"null".equals(s.trim());
	}

	/** Like {@link #hasContent(String)}; the name says that "0" counts as content. */
	public static boolean hasContentAllowZero(String s)
	{
		return hasContent(s);
	}

	/** "" for null, else the text. */
	public static String format(String s)
	{
		return s == null ? "" : s;
	}

	public static String format(int i)
	{
		return String.valueOf(i);
	}

	/** The date as MM/dd/yyyy in the default time zone ("" for null). */
	public static String format(Date d)
	{
		return d == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(d);
	}

	public static String formatWithTime(Date d)
	{
		return d == null ? "" : new SimpleDateFormat(DATE_TIME_FORMAT).format(d);
	}

	/** The date as MM/dd/yyyy in GMT. */
	public static String formatIgnoreTimeZone(Date d)
	{
		if (d == null)
		{
			return "";
		}
		SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(d);
	}

	/** The number with the decimals given, without grouping symbols ("1234.50"). */
	public static String formatWithoutSymbols(double d, int decimals)
	{
		StringBuilder p = new StringBuilder("0");
		if (decimals > 0)
		{
			p.append('.');
			for (int i = 0; i < decimals; i++)
			{
				p.append('0');
			}
		}
		return new DecimalFormat(p.toString(), DecimalFormatSymbols.getInstance(Locale.US)).format(d);
	}

	/**
	 * The text in the named form: "CASE_FORMAT" (first letter lower case, e.g. a function name),
	 * "DATE_ONLY_IGNORE_TZ_STRING_FORMAT" and "GMT_TO_LOCAL_FORMAT_DATE_ONLY" (a stored date to
	 * MM/dd/yyyy); other forms leave it as it is.
	 */
	public static String applyFormat(String value, String format)
	{
		return applyFormat(value, format, Locale.getDefault());
	}

	/** "FLOAT_FORMAT": the number with the decimals given (in the default locale); other forms as {@link #applyFormat(String, String)}. */
	public static String applyFormat(String value, String format, int decimals)
	{
		if ("FLOAT_FORMAT".equals(format) && hasContent(value))
		{
			java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance();
			nf.setMinimumFractionDigits(decimals);
			nf.setMaximumFractionDigits(decimals);
			return nf.format(Double.parseDouble(value));
		}
		return applyFormat(value, format);
	}

	public static String applyFormat(String value, String format, Locale locale)
	{
		if (value == null)
		{
			return "";
		}
		if ("CASE_FORMAT".equals(format))
		{
			return value.length() == 0 ? value : Character.toLowerCase(value.charAt(0)) + value.substring(1);
		}
		if ("DATE_ONLY_IGNORE_TZ_STRING_FORMAT".equals(format) || "GMT_TO_LOCAL_FORMAT_DATE_ONLY".equals(format))
		{
			for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd", DATE_FORMAT })
			{
				try
				{
					SimpleDateFormat p = new SimpleDateFormat(f);
					p.setLenient(false);
					return format(p.parse(value));
				}
				catch (ParseException e)
				{
					// try the next form
				}
			}
		}
		return value;
	}

	public static Date parseDate(String s) throws ParseException
	{
		return parseDate(s, DATE_FORMAT);
	}

	public static Date parseDate(String s, String pattern) throws ParseException
	{
		return parseDate(s, pattern, TimeZone.getDefault());
	}

	public static Date parseDate(String s, String pattern, TimeZone zone) throws ParseException
	{
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		f.setTimeZone(zone);
		return f.parse(s.trim());
	}

	/** The date read as GMT. */
	public static Date parseDateIgnoreTZ(String s) throws ParseException
	{
		return parseDate(s, DATE_FORMAT, TimeZone.getTimeZone("GMT"));
	}

	/** The number of the text (0 for none). */
	public static double parseDouble(String s)
	{
		return hasContent(s) ? Double.parseDouble(s.trim()) : 0;
	}

	/** True for "true", "yes", "1", "on" (any case, surrounding blanks ignored). */
	public static boolean parseBoolean(String s)
	{
		if (s == null)
		{
			return false;
		}
		String v = s.trim();
		return "true".equalsIgnoreCase(v) || "yes".equalsIgnoreCase(v) || "1".equals(v) || "on".equalsIgnoreCase(v);
	}

	/**
	 * A composite value (MOA list of "name number" parts, e.g. "Cotton 60,5") with each number read
	 * in the locale and written in standard form ("Cotton 60.5").
	 */
	public static String parseComposite(String s, Locale locale) throws ParseException
	{
		if (!hasContent(s))
		{
			return s;
		}
		StringBuilder b = new StringBuilder();
		for (String part : MOAHelper.getMOACollection(s))
		{
			int sp = part.lastIndexOf(' ');
			String name = sp < 0 ? part : part.substring(0, sp);
			String num = sp < 0 ? "" : part.substring(sp + 1);
			String value = part;
			if (num.length() > 0)
			{
				try
				{
					value = name + " " + java.text.NumberFormat.getNumberInstance(locale).parse(num).doubleValue();
				}
				catch (ParseException e)
				{
					value = part;
				}
			}
			b.append(b.length() == 0 ? "" : MOAHelper.DELIM).append(value);
		}
		return b.toString();
	}

	/** The text with every occurrence of find replaced. */
	public static String replaceString(String s, String find, String replace)
	{
		return s == null ? null : s.replace(find, replace);
	}

	/** The number left-padded with zeros to the width ("007"). */
	public static String prefixZeros(long n, int width)
	{
		return String.format("%0" + width + "d", n);
	}

	public static String prefixZeros(String n, int width)
	{
		StringBuilder b = new StringBuilder(n);
		while (b.length() < width)
		{
			b.insert(0, '0');
		}
		return b.toString();
	}

	/** "OR:&lt;class&gt;:&lt;id&gt;" */
	public static String getObjectId(Persistable obj)
	{
		if (obj == null || obj.getPersistInfo().getObjectIdentifier() == null)
		{
			return "";
		}
		return "OR:" + obj.getPersistInfo().getObjectIdentifier().getStringValue();
	}

	/** "VR:&lt;class&gt;:&lt;branch id&gt;" */
	public static String getVersionId(RevisionControlled obj)
	{
		return obj == null ? "" : "VR:" + obj.getClass().getName() + ":" + obj.getBranchIdentifier();
	}

	/** The number at the end of an id ("12" of "OR:x.Y:12"). */
	public static String getNumericFromOid(String oid)
	{
		if (oid == null)
		{
			return null;
		}
		return oid.substring(oid.lastIndexOf(':') + 1);
	}

	/** The id number of a reference or stored object. */
	public static String getNumericFromReference(Object ref)
	{
		if (ref instanceof ObjectReference)
		{
			return String.valueOf(((ObjectReference) ref).getKey().getId());
		}
		if (ref instanceof Persistable)
		{
			return getNumericObjectIdFromObject((Persistable) ref);
		}
		return ref == null ? "" : getNumericFromOid(ref.toString());
	}

	public static String getNumericObjectIdFromObject(Persistable obj)
	{
		return getNumericFromOid(getObjectId(obj));
	}

	public static String getNumericVersionIdFromObject(RevisionControlled obj)
	{
		return String.valueOf(obj.getBranchIdentifier());
	}

	/** The text made safe inside HTML element content. */
	public static String encodeForHTMLContent(String s)
	{
		if (s == null)
		{
			return "";
		}
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
		{
			switch (c)
			{
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '&': b.append("&amp;"); break;
				case '"': b.append("&quot;"); break;
				case '\'': b.append("&#x27;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	public static String encodeForHTMLAttribute(String s)
	{
		return encodeForHTMLContent(s);
	}

	/** Like {@link #encodeForHTMLContent(String)}, line breaks becoming &lt;br&gt;. */
	public static String encodeAndFormatForHTMLContent(String s)
	{
		return encodeForHTMLContent(s).replace("\r\n", "<br>").replace("\n", "<br>");
	}

	/** The text made safe inside a JavaScript string literal. */
	public static String encodeForJavascript(String s)
	{
		if (s == null)
		{
			return "";
		}
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
		{
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == ',' || c == '_' || c == '-')
			{
				b.append(c);
			}
			else
			{
				b.append(c > 0xFF ? String.format("\\u%04X", (int) c) : String.format("\\x%02X", (int) c & 0xFF));
			}
		}
		return b.toString();
	}

	public static String encodeForHTMLThenJavascript(String s)
	{
		return encodeForJavascript(encodeForHTMLContent(s));
	}

	/** An image path as a URL below the image context ("" for none). */
	public static String formatImageUrl(String s)
	{
		return s == null ? "" : s.replace('\\', '/');
	}

	/** A folder path with the platform's separators. */
	public static String formatOSFolderLocation(String s)
	{
		return s == null ? "" : s.replace('\\', java.io.File.separatorChar).replace('/', java.io.File.separatorChar);
	}

	/** A link to the address ("http://" added when it has no scheme), opened in the target. */
	public static String formatURLAddress(String address, String target)
	{
		if (!hasContent(address))
		{
			return "";
		}
		String url = address.contains("://") || address.startsWith("mailto:") ? address : "http://" + address;
		return "<a href=\"" + encodeForHTMLAttribute(url) + "\"" + (hasContent(target) ? " target=\"" + encodeForHTMLAttribute(target) + "\"" : "") + ">" + encodeForHTMLContent(address) + "</a>";
	}

	/** The statement's SQL, with its parameter values written in when withValues is true. */
	public static String formatSQL(QueryStatement statement, boolean withValues)
	{
		String sql = statement.getSqlStatement();
		if (!withValues)
		{
			return sql;
		}
		StringBuilder b = new StringBuilder();
		int i = 0;
		for (Object v : statement.getBindings())
		{
			int q = sql.indexOf('?', i);
			if (q < 0)
			{
				break;
			}
			b.append(sql, i, q).append(v instanceof Number ? String.valueOf(v) : "'" + v + "'");
			i = q + 1;
		}
		return b.append(sql.substring(i)).toString();
	}

	/** The items of a comma separated list, trimmed. */
	public static List<String> commaSeparatedListToList(String s)
	{
		List<String> l = new ArrayList<String>();
		if (hasContent(s))
		{
			for (String p : s.split(","))
			{
				if (p.trim().length() > 0)
				{
					l.add(p.trim());
				}
			}
		}
		return l;
	}

	/** The keys with their texts from the bundle (the key itself when the bundle, or no bundle, has none). */
	public static Map<String, String> toMap(Collection<String> keys, String bundle)
	{
		Map<String, String> m = new LinkedHashMap<String, String>();
		ResourceBundle rb = null;
		try
		{
			rb = bundle == null ? null : ResourceBundle.getBundle(bundle);
		}
		catch (MissingResourceException e)
		{
			rb = null;
		}
		for (String k : keys)
		{
			String v = k;
			try
			{
				v = rb == null ? k : rb.getString(k);
			}
			catch (MissingResourceException e)
			{
				v = k;
			}
			m.put(k, v);
		}
		return m;
	}
}
