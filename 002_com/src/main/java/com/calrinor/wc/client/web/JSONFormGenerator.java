/*
 * Builds JSON object strings that describe form widgets for a page assembled by script. Each
 * public factory passes its widget kind and key/value pairs either to widget(), which puts the
 * common keys first, or straight to json(). json() drops pairs whose value is null and hands every
 * kept key and value to value(), which writes strings, numbers, booleans, maps and collections
 * recursively. A per-thread flag set by setDisplayImage is read and cleared by the next
 * ten-argument createDisplay on the same thread, so the setter has to be called just before that
 * display is built.
 */
package com.calrinor.wc.client.web;

import com.calrinor.wc.flextype.AttributeValueList;
import com.calrinor.wc.flextype.ForiegnKeyDefinition;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.MOAHelper;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Describes the widgets of a flex-typed form as JSON objects for a script-built page (the
 * counterpart of {@link FormGenerator}): each object names its "widget" kind ("text", "integer",
 * "float", "currency", "textArea", "date", "choice", "multiChoice", "multiEntry", "composite",
 * "boolean", "chooser", "image", "uom", "hidden", "label", "display") and carries the form
 * name, label, value, options, limits and flags of the widget. A "topText" is drawn above the
 * widget; "massChange" asks for the menu that sets the value on all rows.
 */
public class JSONFormGenerator {

	/**
	 * Per-thread image flag, read once and removed by the ten-argument createDisplay; an unset
	 * flag counts as false because Boolean.TRUE.equals(null) is false.
	 */
	private static final ThreadLocal<Boolean> threadDisplayImage = new ThreadLocal<Boolean>();

	public static String startDisplay() {
		// Opens a display object whose markup string is left open: the caller appends the markup
		// and closes it with endDisplay, and nothing in between goes through value(), so the
		// caller must supply text that is already JSON-escaped.
		return "{\"widget\":\"display\",\"markup\":\"";
	}

	public static String endDisplay() {
		// Closes the markup string and the object opened by startDisplay.
		return "\"}";
	}

	/** The next display is an image. */
	public static void setDisplayImage(boolean image) {
		// Kept per thread so that concurrent requests each see only their own flag; it stays set
		// until a createDisplay on this thread consumes it.
		threadDisplayImage.set(Boolean.valueOf(image));
	}

	public static String createLabel(String label) {
		// json() drops null values, so a null label yields just {"widget":"label"}.
		return json("widget", "label", "label", label);
	}

	public static String createHiddenInput(String name, String value) {
		return json("widget", "hidden", "name", name, "value", value);
	}

	// ---------------------------------------------------------------- text and numbers

	public static String createTextInput(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required, boolean disabled, String topText) {
		// limits() always returns a map, so "limits" is always written: with useLower true, lower
		// 0 and useUpper false it is {"lower":0.0}, and with both flags false it is {}.
		return widget("text", name, label, value, required, topText, false, "size", size, "limits", limits(lower, upper, useUpper, useLower), "disabled", disabled);
	}

	public static String createTextInput(String name, String label, String value, int size, float lower, float upper, boolean useUpper, boolean useLower, boolean required, boolean disabled, String topText) {
		// The floats are widened to double, so 0.1f reaches the JSON as 0.10000000149011612.
		return createTextInput(name, label, value, size, (double) lower, (double) upper, useUpper, useLower, required, disabled, topText);
	}

	public static String createTextWidgetBody(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required) {
		// Body-only variant: it keeps the required flag but carries no topText and no disabled
		// key.
		return widget("text", name, label, value, required, null, false, "size", size, "limits", limits(lower, upper, useUpper, useLower), "bodyOnly", true);
	}

	public static String createTextAreaInput(String name, String label, String value, int rows, int cols, double lower, double upper, boolean useUpper, boolean useLower, int height, int width, boolean required, String topText, int storageLimit) {
		// A positive height or width overrides rows or cols: rows 4 with height 0 gives "rows":4,
		// and height 8 gives "rows":8. maxLength is an int, so it is always written, even when it
		// is 0.
		return widget("textArea", name, label, value, required, topText, false, "rows", height > 0 ? height : rows, "cols", width > 0 ? width : cols, "limits", limits(lower, upper, useUpper, useLower), "maxLength", storageLimit);
	}

	public static String createTextAreaWidgetBody(String name, String label, String value, int rows, int cols, double lower, double upper, boolean useUpper, boolean useLower, int height, int width, int storageLimit) {
		// Unlike createTextAreaInput, required is always false here.
		return widget("textArea", name, label, value, false, null, false, "rows", height > 0 ? height : rows, "cols", width > 0 ? width : cols, "limits", limits(lower, upper, useUpper, useLower), "maxLength", storageLimit, "bodyOnly", true);
	}

	public static String createIntegerInput(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required, boolean zeroIfEmpty, String topText, boolean massChange) {
		// number() keeps the value as a string, so an empty value with zeroIfEmpty is written as
		// the quoted string "0", not as a JSON number.
		return widget("integer", name, label, number(value, zeroIfEmpty), required, topText, massChange, "size", size, "limits", limits(lower, upper, useUpper, useLower));
	}

	public static String createIntegerWidgetBody(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean zeroIfEmpty, boolean massChange) {
		return widget("integer", name, label, number(value, zeroIfEmpty), false, null, massChange, "size", size, "limits", limits(lower, upper, useUpper, useLower), "bodyOnly", true);
	}

	public static String createFloatInput(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required, boolean zeroIfEmpty, String topText, int decimals, boolean massChange) {
		// decimals is boxed to an Integer and written unquoted.
		return widget("float", name, label, number(value, zeroIfEmpty), required, topText, massChange, "size", size, "limits", limits(lower, upper, useUpper, useLower), "decimals", decimals);
	}

	public static String createFloatWidgetBody(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean zeroIfEmpty, int decimals, boolean massChange) {
		return widget("float", name, label, number(value, zeroIfEmpty), false, null, massChange, "size", size, "limits", limits(lower, upper, useUpper, useLower), "decimals", decimals, "bodyOnly", true);
	}

	public static String createCurrencyInput(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required, boolean zeroIfEmpty, String topText, int decimals, boolean massChange) {
		return widget("currency", name, label, number(value, zeroIfEmpty), required, topText, massChange, "size", size, "limits", limits(lower, upper, useUpper, useLower), "decimals", decimals);
	}

	public static String createCurrencyWidgetBody(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean zeroIfEmpty, int decimals, boolean massChange) {
		return widget("currency", name, label, number(value, zeroIfEmpty), false, null, massChange, "size", size, "limits", limits(lower, upper, useUpper, useLower), "decimals", decimals, "bodyOnly", true);
	}

	// ---------------------------------------------------------------- dates

	/** A date widget; its input is named name + "DateString". */
	public static String createDateInput(String name, String label, String value, int size, int maxLength, boolean required, String topText, boolean massChange) {
		// The form name gets a suffix, so "due" becomes "dueDateString". The value is passed on
		// unformatted.
		return widget("date", name + "DateString", label, value, required, topText, massChange, "size", size, "maxLength", maxLength);
	}

	public static String createDateInputField(String name, String label, String value, int size, int maxLength, boolean massChange) {
		return widget("date", name + "DateString", label, value, false, null, massChange, "size", size, "maxLength", maxLength, "bodyOnly", true);
	}

	// ---------------------------------------------------------------- lists

	public static String createDropDownList(Map<?, ?> values, String name, String selected, String onChange, Vector<?> order) {
		// The order vector both sorts the options and filters them, because keys missing from
		// values are skipped. includeBlank is fixed at true here.
		return json("widget", "choice", "name", name, "value", selected, "onChange", onChange, "options", options(values, order), "includeBlank", true, "bodyOnly", true);
	}

	public static String createDropDownList(Map<?, ?> values, String name, String selected, String onChange, boolean includeBlank) {
		// With no order given, options follow the map's own iteration order.
		return json("widget", "choice", "name", name, "value", selected, "onChange", onChange, "options", options(values, null), "includeBlank", includeBlank, "bodyOnly", true);
	}

	public static String createDropDownList(Map<?, ?> values, String name, String selected, String onChange, int size, boolean multiple) {
		// multiple only changes the kind to multiChoice. This overload writes no includeBlank key.
		return json("widget", multiple ? "multiChoice" : "choice", "name", name, "value", selected, "onChange", onChange, "options", options(values, null), "size", size, "bodyOnly", true);
	}

	public static String createDropDownListWidget(String label, Map<?, ?> values, String name, String selected, String onChange, boolean required, boolean includeBlank, Vector<?> order, String style, String topText) {
		return widget("choice", name, label, selected, required, topText, false, "onChange", onChange, "options", options(values, order), "includeBlank", includeBlank, "style", style);
	}

	public static String createMultiChoice(String name, String label, Map<?, ?> values, String selected, boolean required, Vector<?> order, boolean sorted, String topText, boolean massChange) {
		// The selected string is split by MOAHelper.getMOACollection. The result is written as a
		// JSON array when it is a Collection, otherwise as a string.
		return widget("multiChoice", name, label, MOAHelper.getMOACollection(selected), required, topText, massChange, "options", options(values, order), "sorted", sorted);
	}

	public static String createMultiChoiceBody(String name, String label, Map<?, ?> values, String selected, boolean required, Vector<?> order, boolean sorted) {
		return widget("multiChoice", name, label, MOAHelper.getMOACollection(selected), required, null, false, "options", options(values, order), "sorted", sorted, "bodyOnly", true);
	}

	public static String createMultiEntry(String name, String label, String value, int width, boolean required, boolean sorted, String style, String topText, boolean massChange) {
		return widget("multiEntry", name, label, MOAHelper.getMOACollection(value), required, topText, massChange, "width", width, "sorted", sorted, "style", style);
	}

	public static String createComposite(String name, String label, Map<String, String> values, String value, boolean required, boolean sorted, String topText, Collection<?> order, boolean massChange) {
		// Here the order may be any Collection, not only a Vector.
		return widget("composite", name, label, MOAHelper.getMOACollection(value), required, topText, massChange, "options", options(values, order), "sorted", sorted);
	}

	public static String createCompositeBody(String name, String label, Map<?, ?> values, String value, boolean required, boolean sorted, boolean massChange) {
		return widget("composite", name, label, MOAHelper.getMOACollection(value), required, null, massChange, "options", options(values, null), "sorted", sorted, "bodyOnly", true);
	}

	public static String createCompositeDisplay(String label, String value, String format, AttributeValueList list, Locale locale) {
		// The composite value is turned into text by MOAHelper.parseCompositeString with ", "
		// between the parts, then shown as a plain display in the given format.
		return createDisplay(label, MOAHelper.parseCompositeString(value, list, locale, ", ", false, 0), format);
	}


	public static String createColorSelectDisplay(String label, String value, AttributeValueList list) {
		// When both list and value are present, the shown value is list.getValue in the default
		// locale, and the raw value goes to "color". A null value drops both keys.
		return json("widget", "display", "label", label, "value", list == null || value == null ? value : list.getValue(value, Locale.getDefault()), "color", value);
	}

	// ---------------------------------------------------------------- flags, references, images, units

	/** A flag: a check box, or (in a table) a yes / no list. */
	public static String createStandardBooleanInput(String name, String label, String value, boolean required, boolean checkbox, String topText) {
		// The string is parsed to a Boolean so that the JSON holds an unquoted true or false.
		return widget("boolean", name, label, Boolean.valueOf(FormatHelper.parseBoolean(value)), required, topText, false, "checkbox", checkbox);
	}

	public static String createStandardBooleanWidgetBody(String name, String value, boolean required, boolean checkbox) {
		return widget("boolean", name, null, Boolean.valueOf(FormatHelper.parseBoolean(value)), required, null, false, "checkbox", checkbox, "bodyOnly", true);
	}

	public static String createChooserWidget(String name, String label, String display, String currentId, ForiegnKeyDefinition ref, boolean required, String typeId, String topText, boolean massChange) {
		// A null ref gives a null module, so the "module" key is omitted.
		return widget("chooser", name, label, currentId, required, topText, massChange, "display", display, "module", ref == null ? null : ref.getChooserModule(), "typeId", typeId);
	}

	public static String createSimpleChooserWidget(String name, String label, String display, String currentId, ForiegnKeyDefinition ref, String typeId) {
		return widget("chooser", name, label, currentId, false, null, false, "display", display, "module", ref == null ? null : ref.getChooserModule(), "typeId", typeId);
	}

	public static String createImageWidget(String attName, String label, String value, String action, String ownerId) {
		// The image URL is built only when value has content; otherwise it is null and the "url"
		// key is left out.
		return json("widget", "image", "name", attName, "label", label, "value", value, "url", FormatHelper.hasContent(value) ? FormatHelper.formatImageUrl(value) : null, "action", action, "ownerId", ownerId);
	}

	public static String createImageWidgetNoUpdate(String value) {
		return json("widget", "image", "value", value, "url", FormatHelper.hasContent(value) ? FormatHelper.formatImageUrl(value) : null);
	}

	public static String createUOMInput(String name, String label, String value, int width, boolean required, String uomType, List<String> units, List<String> sigDigits, String topText) {
		// units and sigDigits are written as JSON arrays by value(); null lists are omitted.
		return widget("uom", name, label, value, required, topText, false, "width", width, "uomType", uomType, "units", units, "sigDigits", sigDigits);
	}

	public static String createUOMDisplay(String label, String value, String uomType, List<String> units, List<String> sigDigits) {
		return json("widget", "display", "label", label, "value", value, "uomType", uomType, "units", units, "sigDigits", sigDigits);
	}

	// ---------------------------------------------------------------- displays

	public static String createDisplay(String label, String value, String format) {
		// Defaults: no link, encode true (so "markup" is false), decimals -1, and no tooltip,
		// currency, quick-info URL or attribute key.
		return createDisplay(label, value, format, null, true, Integer.valueOf(-1), null, null, null, null);
	}

	public static String createDisplay(String label, Date value, String format, String link, String attKey) {
		// The time is included only when the format is "DATE_TIME_FORMAT", and a null date becomes
		// "". The formatted text is then passed on with format STRING_FORMAT instead of the
		// caller's format.
		String text = value == null ? "" : ("DATE_TIME_FORMAT".equals(format) ? FormatHelper.formatWithTime(value) : FormatHelper.format(value));
		return createDisplay(label, text, "STRING_FORMAT", link, true, Integer.valueOf(-1), null, null, null, attKey);
	}

	/**
	 * A label and a value in its format (see {@link FormGenerator#createDisplay(String, String, String, String, boolean, Integer, String, String, String, String)}),
	 * with the key of the attribute it shows.
	 */
	public static String createDisplay(String label, String value, String format, String link, boolean encode, Integer decimals, String tooltip, String currencyCode, String quickInfoUrl, String attKey) {
		// The flag is read and then removed, so a setDisplayImage call affects only this one
		// display.
		boolean image = Boolean.TRUE.equals(threadDisplayImage.get());
		threadDisplayImage.remove();
		// A null decimals is treated as -1, and "markup" is the inverse of encode.
		return json("widget", "display", "label", label, "attKey", attKey, "value", FormGenerator.formatValue(value, format, decimals == null ? -1 : decimals.intValue(), currencyCode),
				"format", format, "link", link, "markup", !encode, "image", image, "tooltip", tooltip, "quickInfo", quickInfoUrl);
	}

	// ---------------------------------------------------------------- JSON

	private static String widget(String kind, String name, String label, Object value, boolean required, String topText, boolean massChange, Object... more) {
		// 14 is the length of base (seven pairs). If base grows without this number changing, the
		// second arraycopy throws ArrayIndexOutOfBoundsException.
		Object[] kv = new Object[14 + more.length];
		// required and massChange are autoboxed and never null, so they are always written, false
		// included. A null name, label, value or topText is dropped by json().
		Object[] base = { "widget", kind, "name", name, "label", label, "value", value, "required", required, "topText", topText, "massChange", massChange };
		System.arraycopy(base, 0, kv, 0, base.length);
		// The extra pairs follow the common ones. json() does not remove duplicates, so repeating
		// a common key in more writes it twice.
		System.arraycopy(more, 0, kv, base.length, more.length);
		return json(kv);
	}

	private static Map<String, Object> limits(double lower, double upper, boolean useUpper, boolean useLower) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		// Each bound is written only when its flag is set, lower before upper.
		if (useLower) {
			m.put("lower", lower);
		}
		if (useUpper) {
			m.put("upper", upper);
		}
		return m;
	}

	private static String number(String value, boolean zeroIfEmpty) {
		// The value is kept when FormatHelper.hasContentAllowZero accepts it; otherwise it is
		// replaced by "0" or "", depending on zeroIfEmpty.
		return FormatHelper.hasContentAllowZero(value) ? value : (zeroIfEmpty ? "0" : "");
	}

	private static Map<String, Object> options(Map<?, ?> values, Collection<?> order) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (values != null) {
			// Keys are turned into strings, so an Integer key 1 becomes "1". Order entries missing
			// from values are skipped, and values not named in order are dropped.
			for (Object k : order != null ? order : values.keySet()) {
				if (values.containsKey(k)) {
					m.put(String.valueOf(k), values.get(k));
				}
			}
		}
		return m;
	}

	/** A JSON object of the keys and values given in turn; null values are left out. */
	static String json(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		// The loop stops before an unpaired trailing key, so json("a", 1, "b") writes only
		// {"a":1}.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			// Only top-level null values are skipped here; a null inside a map or collection is
			// written as null by value().
			if (kv[i + 1] == null) {
				continue;
			}
			// A length above 1 means a pair already follows "{", so commas appear only between
			// written pairs.
			if (sb.length() > 1) {
				sb.append(",");
			}
			// Keys go through value() too, so they are quoted and escaped like any other string.
			value(sb, kv[i]);
			sb.append(":");
			value(sb, kv[i + 1]);
		}
		return sb.append("}").toString();
	}

	private static void value(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Boolean || v instanceof Number) {
			// Booleans and numbers are written through toString without quotes.
			sb.append(v);
		} else if (v instanceof Map) {
			sb.append("{");
			for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator(); it.hasNext();) {
				Map.Entry<?, ?> e = it.next();
				// Map keys are turned into strings before being written, so every key becomes a
				// quoted JSON string.
				value(sb, String.valueOf(e.getKey()));
				sb.append(":");
				value(sb, e.getValue());
				sb.append(it.hasNext() ? "," : "");
			}
			sb.append("}");
		} else if (v instanceof Collection) {
			sb.append("[");
			for (Iterator<?> it = ((Collection<?>) v).iterator(); it.hasNext();) {
				value(sb, it.next());
				sb.append(it.hasNext() ? "," : "");
			}
			sb.append("]");
		} else {
			sb.append("\"");
			// Any other object is written as its toString text, escaped character by character.
			for (char c : v.toString().toCharArray()) {
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
			}
			sb.append("\"");
		}
	}
}
