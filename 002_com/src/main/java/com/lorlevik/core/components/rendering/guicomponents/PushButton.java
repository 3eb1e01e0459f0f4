/*
 * Renders a button input with the shared attributes, and the escaped label as its value.
 */
package com.lorlevik.core.components.rendering.guicomponents;

/**
 * A button.
 */
public class PushButton extends GUIComponent
{
	private final String label;

	public PushButton(String label) { this.label = label; }

	public String draw() { return "<input type=\"button\"" + attributes() + " value=\"" + esc(label) + "\">"; }
}
