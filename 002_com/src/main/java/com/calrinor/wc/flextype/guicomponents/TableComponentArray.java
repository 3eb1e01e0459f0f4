/*
 * Wraps its rows' drawn output, in the order they were added, in a table element.
 */
package com.calrinor.wc.flextype.guicomponents;

import com.lorlevik.core.components.rendering.guicomponents.GUIComponent;
import com.lorlevik.core.components.rendering.guicomponents.GUIComponentArray;

/**
 * An HTML table of rows.
 */
public class TableComponentArray extends GUIComponentArray
{
	public void addComponent(GUIComponent row) { addGUIComponent(row); }

	public String draw() { return "<table>" + super.draw() + "</table>"; }
}
