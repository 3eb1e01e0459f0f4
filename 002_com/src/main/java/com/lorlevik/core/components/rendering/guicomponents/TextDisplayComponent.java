package com.lorlevik.core.components.rendering.guicomponents;

/**
 * Displayed text (BR: a line break).
 */
public class TextDisplayComponent extends GUIComponent
{
	public static final TextDisplayComponent BR = new TextDisplayComponent("", "<br>");
	private final String label;
	private final String html;

	/** A label and HTML text shown as it is. */
	public TextDisplayComponent(String label, String html)
	{
		this.label = label;
		this.html = html;
	}

	public String draw()
	{
		return this == BR ? html : "<span" + attributes() + ">" + esc(label) + html + "</span>";
	}
}
