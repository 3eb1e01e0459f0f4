/*
 * Renders a text input that can be made read-only, disabled, sized or hidden.
 */
package com.lorlevik.core.components.rendering.guicomponents;

/**
 * A text input.
 */
public class TextBox extends GUIComponent
{
	private String value = "";
	private boolean editable = true;
	private boolean enabled = true;
	private int width;

	public void setValue(String v) { value = v; }
	public void setEditable(boolean b) { editable = b; }
	public void setEnabled(boolean b) { enabled = b; }
	public void setWidth(int w) { width = w; }

	public String draw()
	{
		// A hidden box draws nothing unless renderWhileHidden is set; then it draws as type
		// hidden, so its value is still submitted. The size attribute appears only for a positive
		// width, so the default 0 omits it.
		if (hidden && !renderWhileHidden)
		{
			return "";
		}
		return "<input type=\"" + (hidden ? "hidden" : "text") + "\"" + attributes() + " value=\"" + esc(value) + "\""
				+ (width > 0 ? " size=\"" + width + "\"" : "") + (editable ? "" : " readonly") + (enabled ? "" : " disabled") + ">";
	}
}
