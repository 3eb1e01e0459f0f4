/*
 * Wraps its cells' output in a tr element. addEmptyTD appends a cell with no component and no span
 * attributes.
 */
package com.calrinor.wc.flextype.guicomponents;

import com.lorlevik.core.components.rendering.guicomponents.GUIComponent;
import com.lorlevik.core.components.rendering.guicomponents.GUIComponentArray;

/**
 * A table row of cells.
 */
public class TRComponentArray extends GUIComponentArray
{
	public void addComponent(GUIComponent cell) { addGUIComponent(cell); }

	public void addEmptyTD() { addGUIComponent(new TDComponentArray(null)); }

	public String draw() { return "<tr>" + super.draw() + "</tr>"; }
}
