/*
 * Builds the HTML of form widgets as strings of table cells. Each public create method wraps a
 * body from the private builders (input, number, textArea, select, checkbox, chooser,
 * compositeEntries) in a label cell and an element cell through row(). Widgets with several values
 * keep the stored value in a hidden input with the given name; the visible control gets a suffixed
 * name such as Options, Entries, Content, Percent, Unit, Box or Display. Text is escaped through
 * attr() or FormatHelper's encoders, except a display value passed with encode false. The only
 * state is a per-thread flag: setDisplayImage sets it and the next createDisplay on that thread
 * reads and clears it.
 */
package com.calrinor.wc.client.web;

import com.calrinor.wc.flextype.AttributeValueList;
import com.calrinor.wc.flextype.ForiegnKeyDefinition;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.MOAHelper;
import com.calrinor.wc.util.RB;
import com.calrinor.wc.util.UserCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Draws the markup of the widgets of a flex-typed form (a form named MAINFORM): each
 * create...Input gives the label cell and the element cell of one attribute, each
 * create...WidgetBody only the input, each createDisplay a label and a value. Inputs are named
 * (and have the id of) the form name they are given; a date's text input is that name +
 * "DateString". Limits and the required flag are carried as attributes of the input for the
 * page's validation script.
 */
public class FormGenerator {

	/**
	 * Kept per thread so that one request's setDisplayImage call does not change the displays
	 * drawn by another request; createDisplay removes it after each read.
	 */
	private static final ThreadLocal<Boolean> displayImageForThread = new ThreadLocal<Boolean>();

	public static String startLabel() {
		return "<td class=\"FORMLABEL\" nowrap>";
	}

	/**
	 * Wrapping only drops nowrap; the cell class stays the same.
	 */
	public static String startLabel(boolean wrap) {
		return wrap ? "<td class=\"FORMLABEL\">" : startLabel();
	}

	/**
	 * A null or empty tooltip gives the plain label cell, so there is never an empty title
	 * attribute.
	 */
	public static String startLabel(String tooltip) {
		if (!FormatHelper.hasContent(tooltip)) {
			return startLabel();
		}
		return "<td class=\"FORMLABEL\" nowrap title=\"" + FormatHelper.encodeForHTMLAttribute(tooltip) + "\">";
	}

	public static String endLabel() {
		return "</td>";
	}

	public static String startFormElement() {
		return "<td class=\"FORMELEMENT\">";
	}

	public static String endFormElement() {
		return "</td>";
	}

	public static String startDisplay() {
		return "<td class=\"DISPLAY\">";
	}

	public static String endDisplay() {
		return "</td>";
	}

	public static String endSelect() {
		return "</select>";
	}

	/** An empty label and element cell, to keep the columns of a layout. */
	public static String createPlaceholder() {
		// Each half holds a non-breaking space, so the cells keep their height.
		return "<td class=\"FORMLABEL\">&nbsp;</td><td class=\"FORMELEMENT\">&nbsp;</td>";
	}

	public static String createLabel(String label) {
		return createLabel(label, true);
	}

	public static String createLabel(String label, boolean wrap) {
		return startLabel(wrap) + FormatHelper.encodeForHTMLContent(label) + endLabel();
	}

	/** The next display drawn shows its value as an image. */
	public static void setDisplayImage(boolean image) {
		// Every createDisplay overload, and so also createUOMDisplay and createCompositeDisplay,
		// ends in the ten-argument createDisplay, which uses the flag once and clears it.
		displayImageForThread.set(Boolean.valueOf(image));
	}

	public static String createHiddenInput(String name, String value) {
		return "<input type=\"hidden\" name=\"" + attr(name) + "\" id=\"" + attr(name) + "\" value=\"" + attr(value) + "\">";
	}

	/** A hidden input; for a date its name ends in "DateString". */
	public static String createHiddenInput(String name, String value, boolean date) {
		// For example, "due" becomes "dueDateString", the name createDateInputField gives the
		// visible date text.
		return createHiddenInput(date ? name + "DateString" : name, value);
	}

	/** A button that shows and hides the div of the id. */
	public static String createChangeDivButtons(String divId, String label) {
		// The id is escaped for JavaScript first and then for the attribute, because it sits in a
		// script string inside the href.
		return "<a class=\"button\" href=\"javascript:toggleDiv('" + attr(FormatHelper.encodeForJavascript(divId)) + "')\">" + FormatHelper.encodeForHTMLContent(label) + "</a>";
	}

	// ---------------------------------------------------------------- text

	public static String createTextInput(String name, String label, String value, int size, int maxLength, boolean required) {
		// A maxLength of zero or less writes no maxlength attribute.
		return row(label, required, null, input("text", name, value, size, maxLength > 0 ? " maxlength=\"" + maxLength + "\"" : "", required));
	}

	public static String createTextInput(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required) {
		return row(label, required, null, createTextWidgetBody(name, label, value, size, lower, upper, useUpper, useLower, required));
	}

	public static String createTextInput(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required, boolean disabled, String tooltip) {
		// Unlike createTextWidgetBody, this overload writes no maxlength for the upper limit, only
		// the limit attributes and disabled.
		return row(label, required, tooltip, input("text", name, value, size, limits(lower, upper, useUpper, useLower) + (disabled ? " disabled" : ""), required));
	}

	public static String createTextInput(String name, String label, String value, int size, float lower, float upper, boolean useUpper, boolean useLower, boolean required, boolean disabled, String tooltip) {
		// The float limits are widened to double, so they are written in double's text form.
		return createTextInput(name, label, value, size, (double) lower, (double) upper, useUpper, useLower, required, disabled, tooltip);
	}

	/** A text input; the upper limit, when used, is also its maximum length. */
	public static String createTextWidgetBody(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required) {
		// The limits are printed by Double.toString, and maxlength uses the limit cut down to an
		// int: upper 50 gives upperlimit="50.0" maxlength="50", and 12.9 gives maxlength="12".
		return input("text", name, value, size, limits(lower, upper, useUpper, useLower) + (useUpper && upper > 0 ? " maxlength=\"" + (int) upper + "\"" : ""), required);
	}

	public static String createTextAreaInput(String name, String label, String value, int rows, int cols, double lower, double upper, boolean useUpper, boolean useLower, int height, int width, boolean required, String tooltip, int storageLimit) {
		return row(label, required, tooltip, textArea(name, value, rows, cols, lower, upper, useUpper, useLower, height, width, storageLimit, required));
	}

	public static String createTextAreaWidgetBody(String name, String label, String value, int rows, int cols, double lower, double upper, boolean useUpper, boolean useLower, int height, int width, int storageLimit) {
		// A widget body never carries the required flag; only the row forms of the widget mark it.
		return textArea(name, value, rows, cols, lower, upper, useUpper, useLower, height, width, storageLimit, false);
	}

	// ---------------------------------------------------------------- numbers

	public static String createIntegerInput(String name, String label, String value, int size, int maxLength, boolean required) {
		// maxlength is written even when maxLength is 0 or less, which differs from
		// createTextInput.
		return row(label, required, null, input("text", name, value, size, " maxlength=\"" + maxLength + "\" datatype=\"integer\"", required));
	}

	public static String createIntegerInput(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required) {
		return createIntegerInput(name, label, value, size, lower, upper, useUpper, useLower, required, false, null);
	}

	public static String createIntegerInput(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required, boolean zeroIfEmpty) {
		return createIntegerInput(name, label, value, size, lower, upper, useUpper, useLower, required, zeroIfEmpty, null);
	}

	public static String createIntegerInput(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required, boolean zeroIfEmpty, String tooltip) {
		// decimals 0 adds decimals="0" to the input, but number() never reformats an integer's
		// value.
		return row(label, required, tooltip, number("integer", name, value, size, lower, upper, useUpper, useLower, required, zeroIfEmpty, 0));
	}

	public static String createIntegerWidgetBody(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean zeroIfEmpty) {
		return number("integer", name, value, size, lower, upper, useUpper, useLower, false, zeroIfEmpty, 0);
	}

	public static String createFloatInput(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required) {
		// decimals -1 shows the value as given and writes no decimals attribute.
		return createFloatInput(name, label, value, size, lower, upper, useUpper, useLower, required, false, null, -1);
	}

	public static String createFloatInput(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required, boolean zeroIfEmpty, String tooltip, int decimals) {
		return row(label, required, tooltip, number("float", name, value, size, lower, upper, useUpper, useLower, required, zeroIfEmpty, decimals));
	}

	public static String createFloatWidgetBody(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean zeroIfEmpty, int decimals) {
		return number("float", name, value, size, lower, upper, useUpper, useLower, false, zeroIfEmpty, decimals);
	}

	public static String createCurrencyInput(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required) {
		// The short form shows currencies with two decimals.
		return createCurrencyInput(name, label, value, size, lower, upper, useUpper, useLower, required, false, null, 2);
	}

	public static String createCurrencyInput(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required, boolean zeroIfEmpty, String tooltip, int decimals) {
		return row(label, required, tooltip, number("currency", name, value, size, lower, upper, useUpper, useLower, required, zeroIfEmpty, decimals));
	}

	public static String createCurrencyWidgetBody(String name, String label, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean zeroIfEmpty, int decimals) {
		return number("currency", name, value, size, lower, upper, useUpper, useLower, false, zeroIfEmpty, decimals);
	}

	// ---------------------------------------------------------------- dates

	public static String createDateInput(String name, String label, String value, int size, int maxLength, boolean required, String tooltip) {
		return createDateInput(name, label, value, size, maxLength, required, tooltip, false);
	}

	/** A date input (text named name + "DateString") and its calendar link; disabled when asked. */
	public static String createDateInput(String name, String label, String value, int size, int maxLength, boolean required, String tooltip, boolean disabled) {
		// The date body holds a single <input (the calendar link only has an <img>), so the
		// replacements below add disabled and required to the text field alone.
		String body = createDateInputField(name, label, value, size, maxLength);
		if (disabled) {
			body = body.replace("<input ", "<input disabled ");
		}
		// For example, with both flags the field starts with <input required="true" disabled
		// type="text".
		return row(label, required, tooltip, required ? body.replace("<input ", "<input required=\"true\" ") : body);
	}

	public static String createDateInputField(String name, String label, String value, int size, int maxLength) {
		String field = name + "DateString";
		// A size of zero or less falls back to 10. The calendar link passes the field's name, not
		// the bare name, to showCalendar.
		return "<input type=\"text\" name=\"" + attr(field) + "\" id=\"" + attr(field) + "\" value=\"" + attr(value) + "\" size=\"" + (size > 0 ? size : 10) + "\""
				+ (maxLength > 0 ? " maxlength=\"" + maxLength + "\"" : "") + " datatype=\"date\">"
				+ "<a href=\"javascript:showCalendar('" + attr(FormatHelper.encodeForJavascript(field)) + "')\"><img src=\"images/calendar.gif\" border=\"0\" alt=\"" + attr(label) + "\"></a>";
	}

	// ---------------------------------------------------------------- lists

	public static String createDropDownList(Map<?, ?> values, String name, String selected, String onChange, boolean includeBlank) {
		// Size 1 and no multiple attribute make this a single-choice drop-down.
		return select(values, name, selected, onChange, includeBlank, null, 1, false, false);
	}

	public static String createDropDownList(Map<?, ?> values, String name, String selected, String onChange, Vector<?> order) {
		// With an order, options follow that order and keys that are missing from the map are left
		// out.
		return select(values, name, selected, onChange, true, order, 1, false, false);
	}

	public static String createDropDownList(Map<?, ?> values, String name, String selected, String onChange, int size, boolean multiple) {
		// A size above 1 writes a size attribute, which shows a list box rather than a drop-down.
		return select(values, name, selected, onChange, true, null, size, multiple, false);
	}

	public static String createDropDownListWidget(String label, Map<?, ?> values, String name, String selected, String onChange, boolean required) {
		return row(label, required, null, select(values, name, selected, onChange, true, null, 1, false, required));
	}

	public static String createDropDownListWidget(String label, Map<?, ?> values, String name, String selected, String onChange, boolean required, boolean includeBlank) {
		return row(label, required, null, select(values, name, selected, onChange, includeBlank, null, 1, false, required));
	}

	public static String createDropDownListWidget(String label, Map<?, ?> values, String name, String selected, String onChange, boolean required, Vector<?> order) {
		return row(label, required, null, select(values, name, selected, onChange, true, order, 1, false, required));
	}

	/**
	 * A drop down list in its cells.
	 * @param style a CSS class of the list, or null
	 */
	public static String createDropDownListWidget(String label, Map<?, ?> values, String name, String selected, String onChange, boolean required, boolean includeBlank, Vector<?> order, String style, String tooltip) {
		String body = select(values, name, selected, onChange, includeBlank, order, 1, false, required);
		if (FormatHelper.hasContent(style)) {
			// Only the first "<select " gets the class, which is the list's own tag.
			body = body.replaceFirst("<select ", "<select class=\"" + attr(style) + "\" ");
		}
		return row(label, required, tooltip, body);
	}

	public static String createBooleanDropDownWidget(String label, String name, String value, String onChange, boolean required) {
		Map<String, String> values = new java.util.LinkedHashMap<String, String>();
		values.put("true", WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "yes_LBL", RB.objA));
		values.put("false", WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "no_LBL", RB.objA));
		// Any non-empty value passes through FormatHelper.parseBoolean, so it becomes "true" or
		// "false" and matches an option key; an empty value selects the blank option.
		String selected = FormatHelper.hasContent(value) ? String.valueOf(FormatHelper.parseBoolean(value)) : "";
		return row(label, required, null, select(values, name, selected, onChange, true, null, 1, false, required));
	}

	public static String createMultiChoice(String name, String label, Map<?, ?> values, String selected, boolean required) {
		return createMultiChoice(name, label, values, selected, required, null, false, null);
	}

	public static String createMultiChoice(String name, String label, Map<?, ?> values, String selected, boolean required, Vector<?> order) {
		return createMultiChoice(name, label, values, selected, required, order, false, null);
	}

	public static String createMultiChoice(String name, String label, Map<?, ?> values, String selected, boolean required, Vector<?> order, boolean sorted) {
		return createMultiChoice(name, label, values, selected, required, order, sorted, null);
	}

	public static String createMultiChoice(String name, String label, Map<?, ?> values, String selected, boolean required, Vector<?> order, boolean sorted, String tooltip) {
		return row(label, required, tooltip, createMultiChoiceBody(name, label, values, selected, required, order, sorted));
	}

	/**
	 * A multiple selection; the selected keys are the entries of the delimited (MOA) value, which
	 * a hidden input of the name holds.
	 */
	public static String createMultiChoiceBody(String name, String label, Map<?, ?> values, String selected, boolean required, Vector<?> order, boolean sorted) {
		// A given order takes precedence; the sorted flag only applies when there is no order.
		Vector<?> keys = order;
		if (keys == null && sorted) {
			List<String> l = new ArrayList<String>();
			for (Object k : values.keySet()) {
				l.add(String.valueOf(k));
			}
			// Keys are sorted by their shown text, ignoring case, not by the keys themselves.
			java.util.Collections.sort(l, (a, b) -> String.valueOf(values.get(a)).compareToIgnoreCase(String.valueOf(values.get(b))));
			keys = new Vector<String>(l);
		}
		// select() is given no selected key here, so every option is written as <option
		// value="..."> with nothing after the value; the loop below depends on that exact form.
		String options = select(values, name + "Options", null, "handleWidgetEvent(this);", false, keys, 5, true, required);
		for (String s : MOAHelper.getMOACollection(selected)) {
			// Each entry of the stored value marks its option as selected by text replacement; an
			// entry that matches no option changes nothing.
			options = options.replace("<option value=\"" + attr(s) + "\">", "<option value=\"" + attr(s) + "\" selected>");
		}
		// The hidden input comes first and keeps the stored value unchanged.
		return createHiddenInput(name, selected) + options;
	}

	/** Free entries kept as a delimited (MOA) value: one entry a line. */
	public static String createMultiEntry(String name, String label, String value, int width, boolean required, boolean sorted) {
		return createMultiEntry(name, label, value, width, required, sorted, null, null);
	}

	public static String createMultiEntry(String name, String label, String value, int width, boolean required, boolean sorted, String style, String tooltip) {
		// Sorting only changes the order of the shown lines; the hidden input below keeps the
		// value as it was.
		Collection<String> entries = MOAHelper.getMOACollection(value);
		if (sorted) {
			List<String> l = new ArrayList<String>(entries);
			java.util.Collections.sort(l, String.CASE_INSENSITIVE_ORDER);
			entries = l;
		}
		StringBuilder text = new StringBuilder();
		for (String e : entries) {
			// Entries are joined with newlines, one per line and with no newline at the end.
			text.append(text.length() > 0 ? "\n" : "").append(e);
		}
		// The text area is named name + "Entries", defaults to 40 columns when width is zero or
		// less, and always has 4 rows.
		String body = createHiddenInput(name, value) + "<textarea name=\"" + attr(name) + "Entries\" id=\"" + attr(name) + "Entries\" cols=\"" + (width > 0 ? width : 40)
				+ "\" rows=\"4\"" + (required ? " required=\"true\"" : "") + (FormatHelper.hasContent(style) ? " class=\"" + attr(style) + "\"" : "") + ">" + FormatHelper.encodeForHTMLContent(text.toString()) + "</textarea>";
		return row(label, required, tooltip, body);
	}

	/** A composite value ("&lt;key&gt; &lt;percent&gt;" entries, delimited): its entries, and a list and box to add one. */
	public static String createComposite(String name, String label, Map<String, String> values, String value, boolean required, boolean sorted) {
		return row(label, required, null, createCompositeBody(name, label, values, value, required, sorted));
	}

	public static String createComposite(String name, String label, Map<String, String> values, String value, boolean required, boolean sorted, String tooltip, Collection<?> order) {
		// The order is copied into a Vector for select(); a null order leaves the keys in map
		// order.
		Vector<Object> keys = order == null ? null : new Vector<Object>(order);
		String body = createHiddenInput(name, value) + compositeEntries(name, values, value)
				+ select(values, name + "Content", null, null, true, keys, 1, false, false)
				+ "<input type=\"text\" name=\"" + attr(name) + "Percent\" id=\"" + attr(name) + "Percent\" size=\"4\" datatype=\"float\">";
		return row(label, required, tooltip, body);
	}

	public static String createCompositeBody(String name, String label, Map<?, ?> values, String value, boolean required, boolean sorted) {
		Vector<Object> keys = null;
		// Keys are sorted by their shown text, ignoring case, and only when sorted is true and
		// there is a map.
		if (sorted && values != null) {
			List<Object> l = new ArrayList<Object>(values.keySet());
			java.util.Collections.sort(l, (a, b) -> String.valueOf(values.get(a)).compareToIgnoreCase(String.valueOf(values.get(b))));
			keys = new Vector<Object>(l);
		}
		// The body has the hidden value, the list of current entries, a list named name +
		// "Content" (with a blank first option) to pick a key, and a text box named name +
		// "Percent" for its share.
		return createHiddenInput(name, value) + compositeEntries(name, values, value)
				+ select(values, name + "Content", null, null, true, keys, 1, false, false)
				+ "<input type=\"text\" name=\"" + attr(name) + "Percent\" id=\"" + attr(name) + "Percent\" size=\"4\" datatype=\"float\"" + (required ? " required=\"true\"" : "") + ">";
	}

	public static String createCompositeDisplay(String label, String value, String format, AttributeValueList list, Locale locale) {
		// MOAHelper turns the composite into text for the locale, with entries separated by ", ".
		return createDisplay(label, MOAHelper.parseCompositeString(value, list, locale, ", ", false, 0), format);
	}


	public static String createColorSelectDisplay(String label, String value, AttributeValueList list) {
		// The text comes from the value list in the JVM's default locale; with no list, or a null
		// value, the value itself is shown.
		String text = list == null || value == null ? value : list.getValue(value, Locale.getDefault());
		// The value is also used as the hexadecimal background of the swatch, which is drawn only
		// when the value has content.
		return createLabel(label) + startDisplay() + (FormatHelper.hasContent(value) ? "<span class=\"swatch\" style=\"background:#" + attr(value) + ";\">&nbsp;&nbsp;&nbsp;</span>&nbsp;" : "")
				+ FormatHelper.encodeForHTMLContent(text) + endDisplay();
	}

	// ---------------------------------------------------------------- flags

	public static String createStandardBooleanInput(String name, String label, boolean checked, boolean disabled) {
		// This form is never marked required.
		return row(label, false, null, checkbox(name, checked, false, disabled));
	}

	public static String createStandardBooleanInput(String name, String label, String value, boolean required, boolean checkbox, String tooltip) {
		return row(label, required, tooltip, createStandardBooleanWidgetBody(name, value, required, checkbox));
	}

	/** A flag: a check box, or (in a table) a yes / no list. */
	public static String createStandardBooleanWidgetBody(String name, String value, boolean required, boolean checkbox) {
		if (checkbox) {
			// As a check box, the value is read through FormatHelper.parseBoolean into checked or
			// not.
			return checkbox(name, FormatHelper.parseBoolean(value), required, false);
		}
		Map<String, String> values = new java.util.LinkedHashMap<String, String>();
		values.put("true", WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "yes_LBL", RB.objA));
		values.put("false", WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "no_LBL", RB.objA));
		// The blank option is offered only when the flag is not required, so a required flag must
		// be set to yes or no.
		return select(values, name, FormatHelper.hasContent(value) ? String.valueOf(FormatHelper.parseBoolean(value)) : "", null, !required, null, 1, false, required);
	}

	// ---------------------------------------------------------------- references, users, images

	public static String createChooserWidget(String name, String label, String display, String currentId, ForiegnKeyDefinition ref, boolean required, String typeId) {
		// Passes a null tooltip.
		return createChooserWidget(name, label, display, currentId, ref, required, typeId, null);
	}

	/**
	 * The chosen object (its display, and its id in a hidden input of the name) and the link that
	 * opens the chooser of the referenced module for the type.
	 */
	public static String createChooserWidget(String name, String label, String display, String currentId, ForiegnKeyDefinition ref, boolean required, String typeId, String tooltip) {
		// The body holds the id in a hidden input with the given name, the display text and the
		// chooser link.
		return row(label, required, tooltip, chooser(name, display, currentId, ref, typeId, required));
	}

	public static String createSimpleChooserWidget(String name, String label, String display, String currentId, ForiegnKeyDefinition ref, String typeId) {
		// Never required, and it has no tooltip.
		return row(label, false, null, chooser(name, display, currentId, ref, typeId, false));
	}

	/**
	 * A list of the enabled users of the groups (names delimited), by full name, holding the user ids.
	 */
	public static String createUserSelect(String groups, String label, String name, String value, boolean required) throws WTException {
		// The map from UserCache gives the option keys and texts; a blank option comes first.
		return row(label, required, null, select(UserCache.getUsersForGroupsMap(groups), name, value, null, true, null, 1, false, required));
	}

	/** The image and a link to replace it (the module's update action for the owner). */
	public static String createImageWidget(String attName, String label, String value, String action, String ownerId) {
		// The action, owner id and attribute name are passed to the page's setImage script. The
		// label is used both as the row label and as the link text.
		String body = createImageWidgetNoUpdate(value) + "<br><a href=\"javascript:setImage('" + attr(FormatHelper.encodeForJavascript(action)) + "','"
				+ attr(FormatHelper.encodeForJavascript(ownerId)) + "','" + attr(FormatHelper.encodeForJavascript(attName)) + "')\">" + FormatHelper.encodeForHTMLContent(label) + "</a>";
		return row(label, false, null, body);
	}

	public static String createImageWidgetNoUpdate(String value) {
		// With no image the cell holds a non-breaking space, so it still renders.
		if (!FormatHelper.hasContent(value)) {
			return "&nbsp;";
		}
		String url = FormatHelper.formatImageUrl(value);
		// The image is shown 75 pixels wide and opens the full URL in the page's image viewer.
		return "<a href=\"javascript:launchImageViewer('" + attr(FormatHelper.encodeForJavascript(url)) + "')\"><img src=\"" + attr(url) + "\" border=\"0\" width=\"75\"></a>";
	}

	// ---------------------------------------------------------------- units of measure

	/** The value (kept in the first unit) and the unit; with several units, a list to choose the shown one. */
	public static String createUOMInput(String name, String label, String value, int width, boolean required, String uomType, List<String> units, List<String> sigDigits, String tooltip) {
		// The width defaults to 10. datatype="float" and uomtype are left on the input for the
		// page's script.
		StringBuilder body = new StringBuilder(input("text", name, value, width > 0 ? width : 10, " datatype=\"float\" uomtype=\"" + attr(uomType) + "\"", required));
		// With two or more units, the list is named name + "Unit" and the first unit is
		// preselected. With one unit, that unit is shown as text. With none, nothing follows the
		// input.
		if (units != null && units.size() > 1) {
			Map<String, String> m = new java.util.LinkedHashMap<String, String>();
			for (String u : units) {
				m.put(u, u);
			}
			body.append(select(m, name + "Unit", units.get(0), null, false, null, 1, false, false));
		} else if (units != null && !units.isEmpty()) {
			body.append("&nbsp;").append(FormatHelper.encodeForHTMLContent(units.get(0)));
		}
		return row(label, required, tooltip, body.toString());
	}

	public static String createUOMDisplay(String label, String value, String uomType, List<String> units, List<String> sigDigits) {
		String shown = value == null ? "" : value;
		// The first sigDigits entry sets the number of decimals; an entry that is not an integer
		// makes Integer.parseInt throw.
		if (FormatHelper.hasContent(value) && sigDigits != null && !sigDigits.isEmpty()) {
			shown = FormatHelper.formatWithoutSymbols(FormatHelper.parseDouble(value), Integer.parseInt(sigDigits.get(0).trim()));
		}
		if (FormatHelper.hasContent(shown) && units != null && !units.isEmpty()) {
			// The first unit is added after a space, and only when there is something to show.
			shown = shown + " " + units.get(0);
		}
		return createDisplay(label, shown, "STRING_FORMAT");
	}

	// ---------------------------------------------------------------- displays

	public static String createDisplay(String label, String value, String format) {
		// The defaults are: no link, escaped text, decimals as stored, no tooltip, no currency
		// code, no quick-info link and no cell id.
		return createDisplay(label, value, format, null, true, Integer.valueOf(-1), null, null, null, null);
	}

	public static String createDisplay(String label, Date value, String format, String link, String elementId) {
		// DATE_TIME_FORMAT includes the time, any other format shows the date only, and a null
		// date shows as empty text.
		String text = value == null ? "" : ("DATE_TIME_FORMAT".equals(format) ? FormatHelper.formatWithTime(value) : FormatHelper.format(value));
		return createDisplay(label, text, "STRING_FORMAT", link, true, Integer.valueOf(-1), null, null, null, elementId);
	}

	/**
	 * A label and a value.
	 * @param format how the value is shown: BOOLEAN_FORMAT, FLOAT_FORMAT, INT_FORMAT, LONG_FORMAT,
	 *            CURRENCY_FORMAT, URL_FORMAT or STRING_FORMAT
	 * @param link where the value links to, or null
	 * @param encode whether the value is text (else it is markup, shown as it is)
	 * @param decimals the decimals of a number (-1: as stored)
	 * @param tooltip the label's tooltip, or null
	 * @param currencyCode the code after a currency value, or null
	 * @param quickInfoUrl a page giving more about the value, opened from an icon; or null
	 * @param elementId the id of the value's cell, or null
	 */
	public static String createDisplay(String label, String value, String format, String link, boolean encode, Integer decimals, String tooltip, String currencyCode, String quickInfoUrl, String elementId) {
		// formatValue runs first, so a number is already formatted before any escaping.
		String text = formatValue(value, format, decimals == null ? -1 : decimals.intValue(), currencyCode);
		boolean image = Boolean.TRUE.equals(displayImageForThread.get());
		// The flag is cleared before the value is checked, so an image display with an empty value
		// uses up the flag and shows as plain text.
		displayImageForThread.remove();
		// An image takes precedence over escaping; the value is used as the image URL.
		if (image && FormatHelper.hasContent(value)) {
			text = createImageWidgetNoUpdate(value);
		} else if (encode) {
			text = FormatHelper.encodeForHTMLContent(text);
		}
		// The link is skipped for an image, because the image already links to the viewer.
		if (FormatHelper.hasContent(link) && !image) {
			text = "<a href=\"" + attr(link) + "\">" + text + "</a>";
		}
		if (FormatHelper.hasContent(quickInfoUrl)) {
			text = text + "&nbsp;<a href=\"" + attr(quickInfoUrl) + "\"><img src=\"images/info.gif\" border=\"0\"></a>";
		}
		// The id goes on the value cell, not on the label.
		String cell = FormatHelper.hasContent(elementId) ? "<td class=\"DISPLAY\" id=\"" + attr(elementId) + "\">" : startDisplay();
		return startLabel(tooltip) + FormatHelper.encodeForHTMLContent(label) + endLabel() + cell + text + endDisplay();
	}

	/** The value in the named format (decimals -1: as stored). */
	static String formatValue(String value, String format, int decimals, String currencyCode) {
		// Values that FormatHelper.hasContentAllowZero rejects format to an empty string in every
		// format.
		if (!FormatHelper.hasContentAllowZero(value)) {
			return "";
		}
		try {
			if ("BOOLEAN_FORMAT".equals(format)) {
				return WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", FormatHelper.parseBoolean(value) ? "yes_LBL" : "no_LBL", RB.objA);
			}
			if ("INT_FORMAT".equals(format) || "LONG_FORMAT".equals(format)) {
				// The number is rounded to the nearest whole number: "2.5" gives 3 and "7.4" gives
				// 7.
				return String.valueOf(Math.round(FormatHelper.parseDouble(value)));
			}
			if ("FLOAT_FORMAT".equals(format) || "CURRENCY_FORMAT".equals(format)) {
				// With decimals -1 the text stays as stored, and the currency code follows after a
				// space: "12.5" with "USD" gives "12.5 USD".
				String n = decimals >= 0 ? FormatHelper.formatWithoutSymbols(FormatHelper.parseDouble(value), decimals) : value;
				return FormatHelper.hasContent(currencyCode) ? n + " " + currencyCode : n;
			}
		} catch (NumberFormatException e) {
			// A value that does not parse as a number is shown as it is. STRING_FORMAT, URL_FORMAT
			// and unknown formats also return the value unchanged.
			return value;
		}
		return value;
	}

	// ---------------------------------------------------------------- building blocks

	/** The label cell (a "*" before a required one) and the element cell. */
	static String row(String label, boolean required, String tooltip, String body) {
		// The asterisk is markup and is not escaped, while the label text is. The body is added as
		// it is, so callers escape what goes into it.
		return startLabel(tooltip) + (required ? "<span class=\"REQUIRED\">*</span>" : "") + FormatHelper.encodeForHTMLContent(label) + endLabel()
				+ startFormElement() + body + endFormElement();
	}

	static String attr(String s) {
		// A null becomes an empty string before encoding, so the attribute is written empty.
		return FormatHelper.encodeForHTMLAttribute(s == null ? "" : s);
	}

	private static String input(String type, String name, String value, int size, String extra, boolean required) {
		// extra is added to the tag as it is, so callers must escape any text inside it;
		// createUOMInput does this for uomType through attr().
		return "<input type=\"" + type + "\" name=\"" + attr(name) + "\" id=\"" + attr(name) + "\" value=\"" + attr(value) + "\""
				+ (size > 0 ? " size=\"" + size + "\"" : "") + extra + (required ? " required=\"true\"" : "") + ">";
	}

	private static String limits(double lower, double upper, boolean useUpper, boolean useLower) {
		// Each limit is written only when its flag is set; a limit that is not used is left out
		// even when its value is non-zero.
		return (useLower ? " lowerlimit=\"" + lower + "\"" : "") + (useUpper ? " upperlimit=\"" + upper + "\"" : "");
	}

	private static String number(String datatype, String name, String value, int size, double lower, double upper, boolean useUpper, boolean useLower, boolean required, boolean zeroIfEmpty, int decimals) {
		String v = value;
		// An empty value becomes "0" when zeroIfEmpty is set and stays empty otherwise. Integers
		// are never reformatted; other types are reformatted only when decimals is 0 or more.
		if (!FormatHelper.hasContentAllowZero(v)) {
			v = zeroIfEmpty ? "0" : "";
		} else if (decimals >= 0 && !"integer".equals(datatype)) {
			try {
				// A value that does not parse keeps the text as entered; only
				// NumberFormatException is caught.
				v = FormatHelper.formatWithoutSymbols(FormatHelper.parseDouble(v), decimals);
			} catch (NumberFormatException e) {
				// shown as entered
			}
		}
		// datatype, the limits and decimals are left as attributes for the page's validation
		// script.
		return input("text", name, v, size, " datatype=\"" + datatype + "\"" + limits(lower, upper, useUpper, useLower) + (decimals >= 0 ? " decimals=\"" + decimals + "\"" : ""), required);
	}

	private static String textArea(String name, String value, int rows, int cols, double lower, double upper, boolean useUpper, boolean useLower, int height, int width, int storageLimit, boolean required) {
		// height takes precedence over rows and width over cols; when both are zero or less the
		// area is 4 rows by 40 columns.
		int r = height > 0 ? height : (rows > 0 ? rows : 4);
		int c = width > 0 ? width : (cols > 0 ? cols : 40);
		int max = storageLimit;
		// The smaller positive limit wins: storageLimit 2000 with upper 255 gives maxlength 255,
		// storageLimit 0 with upper 80 gives 80, and an upper limit at or above storageLimit is
		// ignored.
		if (useUpper && upper > 0 && (max <= 0 || upper < max)) {
			max = (int) upper;
		}
		// The upper limit is not written as upperlimit here; it only feeds maxlength. The lower
		// limit is written as lowerlimit.
		return "<textarea name=\"" + attr(name) + "\" id=\"" + attr(name) + "\" rows=\"" + r + "\" cols=\"" + c + "\"" + (max > 0 ? " maxlength=\"" + max + "\"" : "")
				+ (useLower ? " lowerlimit=\"" + lower + "\"" : "") + (required ? " required=\"true\"" : "") + ">" + FormatHelper.encodeForHTMLContent(value == null ? "" : value) + "</textarea>";
	}

	private static String checkbox(String name, boolean checked, boolean required, boolean disabled) {
		// The hidden input with the name holds "true" or "false". The box is named name + "Box",
		// and its onclick copies the checked state into the hidden input through
		// document.MAINFORM, so this works only in a form with that name.
		return createHiddenInput(name, String.valueOf(checked)) + "<input type=\"checkbox\" name=\"" + attr(name) + "Box\" id=\"" + attr(name) + "Box\"" + (checked ? " checked" : "")
				+ (disabled ? " disabled" : "") + (required ? " required=\"true\"" : "") + " onclick=\"document.MAINFORM['" + attr(FormatHelper.encodeForJavascript(name)) + "'].value=this.checked;\">";
	}

	private static String select(Map<?, ?> values, String name, String selected, String onChange, boolean includeBlank, Collection<?> order, int size, boolean multiple, boolean required) {
		StringBuilder sb = new StringBuilder("<select name=\"").append(attr(name)).append("\" id=\"").append(attr(name)).append("\"");
		// Size 1 or less writes no size attribute, which gives a drop-down.
		if (size > 1) {
			sb.append(" size=\"").append(size).append("\"");
		}
		if (multiple) {
			sb.append(" multiple");
		}
		if (required) {
			sb.append(" required=\"true\"");
		}
		if (FormatHelper.hasContent(onChange)) {
			sb.append(" onchange=\"").append(attr(onChange)).append("\"");
		}
		sb.append(">");
		if (includeBlank) {
			// The blank option has an empty value and comes before all the others.
			sb.append("<option value=\"\"></option>");
		}
		// An order takes precedence over the map's key order; a null map gives a list with no
		// options besides the blank one.
		Collection<?> keys = order != null ? order : (values == null ? new ArrayList<Object>() : values.keySet());
		for (Object k : keys) {
			// Keys in the order that are missing from the map are skipped, so an order can list
			// more keys than the map holds.
			if (values == null || !values.containsKey(k)) {
				continue;
			}
			String key = String.valueOf(k);
			// A key is selected when String.valueOf(key) equals selected exactly; a null selected
			// matches no option.
			sb.append("<option value=\"").append(attr(key)).append("\"").append(key.equals(selected) ? " selected" : "").append(">")
					.append(FormatHelper.encodeForHTMLContent(String.valueOf(values.get(k)))).append("</option>");
		}
		return sb.append(endSelect()).toString();
	}

	private static String compositeEntries(String name, Map<?, ?> values, String value) {
		// Keys are copied as strings so that entries split from the stored text can be looked up
		// in a map with any key type.
		Map<String, String> texts = new java.util.HashMap<String, String>();
		if (values != null) {
			for (Map.Entry<?, ?> e : values.entrySet()) {
				texts.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
		StringBuilder sb = new StringBuilder("<div id=\"").append(attr(name)).append("Entries\">");
		for (String entry : MOAHelper.getMOACollection(value)) {
			// Each entry is split at its last space, so keys may contain spaces: "COT 60" shows
			// the text for "COT" followed by " 60%". An entry with no space shows only its key's
			// text, or the key itself when it has no text.
			int sp = entry.lastIndexOf(' ');
			String key = sp < 0 ? entry : entry.substring(0, sp);
			sb.append(FormatHelper.encodeForHTMLContent((texts.containsKey(key) ? texts.get(key) : key) + (sp < 0 ? "" : " " + entry.substring(sp + 1) + "%"))).append("<br>");
		}
		return sb.append("</div>").toString();
	}


	private static String chooser(String name, String display, String currentId, ForiegnKeyDefinition ref, String typeId, boolean required) {
		// A null reference gives an empty module name to launchChooser.
		String module = ref == null ? "" : ref.getChooserModule();
		// The hidden input holds the chosen id, and the span named name + "Display" holds the
		// shown text, so the chooser script can update both.
		return createHiddenInput(name, currentId) + "<span id=\"" + attr(name) + "Display\">" + FormatHelper.encodeForHTMLContent(display == null ? "" : display) + "</span>&nbsp;"
				+ "<a href=\"javascript:launchChooser('" + attr(FormatHelper.encodeForJavascript(module)) + "','" + attr(FormatHelper.encodeForJavascript(name)) + "','"
				+ attr(FormatHelper.encodeForJavascript(typeId)) + "')\"" + (required ? " required=\"true\"" : "") + "><img src=\"images/chooser.gif\" border=\"0\"></a>";
	}
}
