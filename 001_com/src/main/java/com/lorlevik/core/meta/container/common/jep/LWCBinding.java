package com.lorlevik.core.meta.container.common.jep;

import com.lorlevik.core.meta.common.DataTypesExternalizer;
import com.lorlevik.core.meta.common.FloatingPoint;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import wt.units.FloatingPointWithUnits;
import wt.units.Unit;
import wt.units.UnitFormatException;
import wt.units.WTNumberFormatException;
import wt.util.WTException;

/**
 * A class that encodes a map of parameter bindings into a well-defined syntax,
 * and parses this syntax back into a map of parameter bindings.
 *
 * <p>Each binding is written as <code>{name~t:value}</code>, where <code>t</code>
 * is a one-character datatype code. The reserved special characters are
 * <code>space</code>, tab, <code>\r</code>, <code>\n</code>, <code>{</code>,
 * <code>}</code>, <code>~</code>, <code>"</code> and <code>\</code>.
 * A name or value that contains any of them is enclosed in <code>"</code> and
 * the special characters are escaped with <code>\</code>.
 */
public class LWCBinding {
	/// Mapping of special characters to their encodings
	private static final String[] encodingMap = new String[128]; 
	static {
		// Indexed by character code. Only codes below 128 can be special. Any non-null entry both
		// forces a string to be quoted and ends an unquoted token.
		encodingMap[(int) '{'] = "\\{";
		encodingMap[(int) '}'] = "\\}";
		encodingMap[(int) '~'] = "\\~";
		encodingMap[(int) '"'] = "\\\"";
		encodingMap[(int) '\\'] = "\\\\";
		// Space needs no escape inside quotes, so it maps to itself. The non-null entry still
		// causes any string containing a space to be quoted.
		encodingMap[(int) ' '] = " ";
		encodingMap[(int) '\t'] = "\\t";
		encodingMap[(int) '\r'] = "\\r";
		encodingMap[(int) '\n'] = "\\n";
	}

	/// Encoded binding string to parse
	private String parseInput; 
	/// input.toCharArray
	private char[] chars;
	/// Next character to be read
	private int cursor;

	/**
	 * Main constructor
	 * @param input  A string containing the encoded parameters
	 */
	private LWCBinding(String input) {
		// Kept for error messages, because scanString unescapes quoted strings in place and
		// overwrites parts of chars.
		parseInput = input;
		// A null input parses as no bindings and yields an empty map.
		chars = input != null ? input.toCharArray() : new char[0];
		cursor = 0;
	}

	/**
	 * Encodes a map of (name, value) pairs into a binding string.
	 * @param map  The bindings to encode, or <code>null</code> if there are no bindings
	 * @return A binding string, or the empty string if the incoming parameter is <code>null</code>
	 */
	public static String encode(HashMap<String, Object> map ) {
		if (map == null)
			return "";
		// Bindings are written in the map's iteration order. An empty map also yields the empty
		// string.
		StringBuilder sb = new StringBuilder();
		for(Map.Entry<String, Object> entry : map.entrySet())
        {
			addBinding(sb, entry.getKey(), entry.getValue());
        }
		return sb.toString();
	}

	/**
	 * Encodes a single binding using the same syntax used by {@link #parse(String)}.
	 * @param name  binding's name
	 * @param value binding's value
	 */
	public static String encode(String name, Object value) {
		StringBuilder sb = new StringBuilder();
		addBinding(sb, name, value);
		return sb.toString();
	}

	/**
	 * Parses the specified binding string, and returns a map of the (name, value)
	 * pairs it represents.
	 *
	 * @param input  A serialized list of bindings
	 * @return A map of the parsed bindings
	 * @throws WTException If the specified binding string is syntactically invalid.
	 */
	public static HashMap<String, Object> parse(String input) throws WTException {
		LWCBinding parser = new LWCBinding(input);
		HashMap<String, Object> map = new HashMap<String, Object>();
		int inputLen = parser.chars.length;
		parser.skipWhitespace();
		while(parser.cursor < inputLen) {
			parser.match('{');
			// A name that starts with a special character other than '"' scans as null. This is
			// how a null name, which addString writes as nothing, reads back.
			String name = parser.scanString();
			parser.match('~');
			String value = parser.scanString();
			parser.match('}');
			// Trailing whitespace must be consumed here so the loop stops at the end of input
			// instead of expecting another '{'.
			parser.skipWhitespace();
			// A repeated name keeps the value of its last binding.
			map.put(name, parser.decodeObject(value));
		}
		return map;
	}

	/**
	 * The value is first written as "t:text" and then quoted like a name. For example, encode("n",
	 * "x}") gives {n~"s:x\}"}, and encode("a b", 5) gives {"a b"~i:5}.
	 */
	private static void addBinding(StringBuilder sb, String name, Object value) {
		sb.append('{');
		addString(sb, name);
		sb.append('~');
		addString(sb, encodeObject(value));
		sb.append('}');
	}

	/**
	 * Adds a specified string to the StringBuilder, adding quotes if necessary.
	 * @param s The input string; may be <code>null</code>
	 */
	private static void addString(StringBuilder sb, String s) {
		// A null string writes nothing, so the parser meets the next delimiter and returns null.
		if (s == null)
			return;
		int len = s.length();
		// An empty string is written as "" to keep it distinct from null.
		if (len <= 0) {
			sb.append("\"\"");
			return;
		}

		// If there are any special characters, quote the entire string.
		int i = 0;
		for(i = 0; i < len; ++i)
			if (null != encodeChar(s.charAt(i)))
				break;
		if (i < len) {
			sb.append('"');
			sb.append(s.substring(0, i)); // copy unquoted strings all at once
			while(i < len) {
				char ch = s.charAt(i++);
				String esc = encodeChar(ch);
				if (esc == null)
					sb.append(ch);
				else
					sb.append(esc);
			}
			sb.append('"');
		} else {
			sb.append(s);
		}
	}

	/**
	 * Skips past any space, tab, <code>\r</code>, or <code>\n</code> characters.
	 */
	private void skipWhitespace() {
		while(cursor < chars.length && isWhitespace(chars[cursor]))
			++cursor;
		return;
	}

	/**
	 * Causes the parser to fail if the next character does not match <code>c</code>, and
	 * advances the cursor by one character
	 * @param c  The expected character
	 * @throws WTException If <code>c</code> does not match the next character
	 */
	private void match(char c) throws WTException {
		skipWhitespace();
		if (cursor < chars.length && chars[cursor] == c)
			++cursor;
		else
			throw parseError("expected character '" + c + "'");
	}

	/**
	 * Returns the next string in the input, returning null if the next
	 * token does not start with a valid string character.
	 * @return the next string, which may contain special characters; 
	 * 			may return null if the next token is not a valid string	
	 * @throws WTException If a scanned string is syntactically invalid
	 */
	private String scanString() throws WTException {
		skipWhitespace();
		if (cursor >= chars.length)
			throw parseError("expected name or value");

		// Is the next character a quote?
		if (chars[cursor] != '"') {
			// Extract unquoted value
			int origCursor = cursor;
			// Unquoted text ends at any special character, including whitespace. Nothing read
			// means a null result.
			while( cursor < chars.length  &&  null == encodeChar(chars[cursor]) )
				++cursor;
			return (cursor == origCursor) ? null : new String(chars, origCursor, cursor - origCursor);
		}

		// Extract quoted value, unescaping in place
		++cursor;
		int curStart = cursor;
		// Unescaping writes at dst, which never passes cursor, so each character is read before it
		// can be overwritten.
		int dst = cursor;
		boolean found = false;
		while(cursor < chars.length) {
			char c = chars[cursor++];
			if (c == '"') {
				found = true;
				break;
			} else if (c != '\\') {
				chars[dst++] = c;
				continue;
			}
			if (cursor >= chars.length)
				throw parseError("incomplete escape sequence");
			// Only n, r and t are translated. Any other escaped character stands for itself, so \{
			// gives { and \\ gives \.
			switch (c = chars[cursor++]) {
			case 'n': c = '\n'; break;
			case 'r': c = '\r'; break;
			case 't': c = '\t'; break;
			}
			chars[dst++] = c;
		}
		if (!found)
			throw parseError("missing closing quote");
		// The length counts unescaped characters only. For example, the quoted input "x\~y" yields
		// the three characters x~y.
		return new String(chars, curStart, dst - curStart);
	}

	/**
	 * Returns a generic <code>WTException</code> that has the given error message
	 * and the current cursor position relative to the binding string
	 * @param msg  The error message for the exception
	 * @return An appropriate WTException
	 */
	private WTException parseError(String msg) {
		return parseError(msg, null);
	}

	/**
	 * Returns a generic <code>WTException</code> that has the given error message
	 * and the current cursor position relative to the binding string
	 * @param msg  The error message for the exception
	 * @param nested  An optional nested exception that caused the parse error
	 * @return An appropriate WTException
	 */
	private WTException parseError(String msg, Exception nested) {
		String where;
		if (cursor >= chars.length)
			where = " at end-of-string";
		else
			where = " at offset " + cursor + ", found '" + chars[cursor] + "'";
		return new WTException(nested, "parse error: " + msg + where + " in: " + parseInput);
	}

	/** @return The equivalent escape sequence if the specified character is special in the binding */
	private static String encodeChar(char c) {
		// Characters at or above 128 are never special.
		return c < encodingMap.length ? encodingMap[(int) c] : null;
	}

	/** @return <code>true</code> if the specified character is a space, tab, <code>\r</code>, or <code>\n</code>. */
	private static boolean isWhitespace(char c) {
		return c == ' '   ||
			   c == '\t'  ||
			   c == '\r'  ||
			   c == '\n';
	}

	/**
	 * Returns the encoded string for a Java object value.
	 * @param object  A Java object value
	 * @return An appropriately-encoded string representing the Java object.
	 */
	private static String encodeObject(Object object) {
		if (object == null)
			return "n:";
		
		if (object instanceof String)
			return "s:" + object;
		
		if (object instanceof Integer)
			return "i:" + object;
		
		if (object instanceof Long)
			return "l:" + object;
		
		if (object instanceof Float)
			return "f:" + object;
		
		if (object instanceof Double)
			return "d:" + object;
		
		if (object instanceof Boolean)
			return "b:" + object;
		
		if (object instanceof FloatingPoint) {
			FloatingPoint fp = (FloatingPoint) object;
			// For example, a FloatingPoint with value 2.5 and precision 3 is written F:2.5|3.
			return "F:" + fp.getValue() + '|' + fp.getPrecision();
		}
		
		if (object instanceof FloatingPointWithUnits) {
			FloatingPointWithUnits fpu = (FloatingPointWithUnits) object;
			// On reading, the fields are split at the first two '|', so only the units part may
			// itself contain '|'.
			return "U:" + fpu.getValue() + '|' + fpu.getPrecision() + '|' + fpu.getUnits();
		}

		// Timestamp and java.sql.Date extend java.util.Date, so they must be tested first or they
		// would decode as a plain java.util.Date. Only the millisecond time is written.
		if (object instanceof Timestamp)
			return "T:" + ((Timestamp) object).getTime();
		
		if (object instanceof java.sql.Date)
			return "Z:" + ((java.sql.Date) object).getTime();
		
		if (object instanceof java.util.Date)
			return "D:" + ((java.util.Date) object).getTime();

		return "x:" + DataTypesExternalizer.toExternalForm(object); // fall back to the externalized form
	}

	/**
	 * Returns the Java object value for an encoded string.
	 * @param value  An encoded object
	 * @return The equivalent Java object value
	 * @throws WTException If the specified string has an invalid encoding
	 */
	private Object decodeObject(String value) throws WTException {
		// Every encoded value has at least a type code and a colon, as in "n:".
		if (value == null || value.length() < 2)
			throw parseError("invalid encoded value: " + value);

		char datatype = value.charAt(0);
		char delim = value.charAt(1);
		String encValue = value.substring(2);
		if (delim != ':')
			throw parseError("invalid encoded value, missing colon: " + value);

		int delimIndex;
		switch (datatype) {
		case 'x': // externalized form
			return DataTypesExternalizer.fromExternalForm(encValue);

		case 's':
			return encValue;

		case 'i':
			try { return Integer.valueOf(encValue); }
			catch (NumberFormatException e) { throw parseError("invalid integer value: " + value, e); }

		case 'l':
			try { return Long.valueOf(encValue); }
			catch (NumberFormatException e) { throw parseError("invalid long value: " + value, e); }

		case 'f':
			try { return Float.valueOf(encValue); }
			catch (NumberFormatException e) { throw parseError("invalid float value: " + value, e); }

		case 'd':
			try { return Double.valueOf(encValue); }
			catch (NumberFormatException e) { throw parseError("invalid double value: " + value, e); }

		case 'b':
			// This never fails. Any text other than a case-insensitive "true" decodes as false.
			return Boolean.valueOf(encValue);

		case 'n':
			// Null is accepted only as exactly "n:".
			if (encValue.length() != 0)
				throw parseError("invalid encoded value, extra characters in null: " + value);
			return null;

		case 'D':
			try { return new java.util.Date(Long.parseLong(encValue)); }
			catch (NumberFormatException e) { throw parseError("invalid date value: " + value, e); }

		case 'Z':
			try { return new java.sql.Date(Long.parseLong(encValue)); }
			catch (NumberFormatException e) { throw parseError("invalid date value: " + value, e); }

		case 'T':
			try { return new java.sql.Timestamp(Long.parseLong(encValue)); }
			catch (NumberFormatException e) { throw parseError("invalid timestamp value: " + value, e); }

		case 'F': // FloatingPoint value
			// The split is at the first '|'. The part after it must be a plain integer precision.
			delimIndex = encValue.indexOf("|");
			if (delimIndex < 0)
				throw parseError("invalid floating-point value: " + value);
			try {
				double fpval = Double.parseDouble(encValue.substring(0, delimIndex));
				int precision = Integer.parseInt(encValue.substring(delimIndex + 1));
				return new FloatingPoint(fpval, precision);
			} catch (NumberFormatException e) {
				throw parseError("invalid floating-point value: " + value, e);
			}

		case 'U': // FloatingPointWithUnits value
			delimIndex = encValue.indexOf("|");
			if (delimIndex < 0)
				throw parseError("invalid floating-point-with-units value: " + value);
			int delimIndex2 = encValue.indexOf("|", delimIndex + 1);
			if (delimIndex2 < 0)
				throw parseError("invalid floating-point-with-units value: " + value);
			try {
				String fpval = encValue.substring(0, delimIndex);
				int precision = Integer.parseInt(encValue.substring(delimIndex + 1, delimIndex2));
				String units = encValue.substring(delimIndex2 + 1);
				// The value part is handed to Unit as text, not parsed here.
				return new FloatingPointWithUnits(new Unit(fpval, precision, units));
			} catch (NumberFormatException e) {
				throw parseError("invalid floating-point-with-units value: " + value, e);
			} catch (WTNumberFormatException e) {
				throw parseError("invalid floating-point-with-units value: " + value, e);
			} catch (UnitFormatException e) {
				throw parseError("invalid floating-point-with-units value: " + value, e);
			}

		default: throw parseError("unknown datatype (" + datatype + ") in encoded value: " + value);
		}
	}
}
