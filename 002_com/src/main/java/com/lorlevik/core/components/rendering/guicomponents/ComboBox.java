/*
 * Builds the HTML of a select list: setters fill parallel lists of display and internal values
 * plus flags and hidden fields, then draw() writes a select element with one option per display
 * value, followed by one hidden input per added field.
 */
package com.lorlevik.core.components.rendering.guicomponents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A select list: display values with their internal values, and hidden fields drawn with it.
 */
public class ComboBox extends GUIComponent
{
	private List<String> values = new ArrayList<String>();
	private List<String> internalValues = new ArrayList<String>();
	/**
	 * Insertion order keeps the hidden inputs in the order they were added; adding a name again
	 * replaces its value in place.
	 */
	private final Map<String, String> hiddenFields = new LinkedHashMap<String, String>();
	private boolean editable = true;
	private boolean multiSelect;
	private boolean multiValued;
	/**
	 * Zero, the default, leaves the size attribute out.
	 */
	private int size;

	public void setValues(List<String> v) { values = v; }
	public void setInternalValues(List<String> v) { internalValues = v; }
	public void setEditable(boolean b) { editable = b; }
	public void setMultiSelect(boolean b) { multiSelect = b; }
	public void setMultiValued(boolean b) { multiValued = b; }
	public void setSize(int s) { size = s; }
	public void addHiddenField(String fieldName, String value) { hiddenFields.put(fieldName, value); }

	public String draw()
	{
		if (hidden && !renderWhileHidden)
		{
			return "";
		}
		StringBuilder b = new StringBuilder("<select").append(attributes());
		if (multiSelect || multiValued) b.append(" multiple");
		if (size > 0) b.append(" size=\"").append(size).append('"');
		if (!editable) b.append(" disabled");
		b.append('>');
		for (int i = 0; i < values.size(); i++)
		{
			// Falls back to the display text when internalValues is shorter: values [Red, Blue]
			// with internal [r] give option values r and Blue.
			String internal = i < internalValues.size() ? internalValues.get(i) : values.get(i);
			b.append("<option value=\"").append(esc(internal)).append("\">").append(esc(values.get(i))).append("</option>");
		}
		b.append("</select>");
		// Each key serves as both id and name.
		for (Map.Entry<String, String> e : hiddenFields.entrySet())
		{
			b.append("<input type=\"hidden\" id=\"").append(esc(e.getKey())).append("\" name=\"").append(esc(e.getKey())).append("\" value=\"").append(esc(e.getValue())).append("\">");
		}
		return b.toString();
	}
}
