/*
 * Renders a label element with the shared attributes and its text escaped; a null text gives an
 * empty label.
 */
package com.lorlevik.core.components.rendering.guicomponents;

/**
 * A text label.
 */
public class Label extends GUIComponent
{
	private final String text;

	public Label(String text) { this.text = text; }

	public String draw() { return "<label" + attributes() + ">" + esc(text) + "</label>"; }
}
