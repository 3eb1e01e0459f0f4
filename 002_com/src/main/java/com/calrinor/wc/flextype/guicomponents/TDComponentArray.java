/*
 * Draws its components inside a td element, adding colspan and rowspan only when greater than 1.
 * For example, (c, 2, 1) draws "<td colspan=\"2\">" followed by c's output and "</td>".
 */
package com.calrinor.wc.flextype.guicomponents;

import com.lorlevik.core.components.rendering.guicomponents.GUIComponent;
import com.lorlevik.core.components.rendering.guicomponents.GUIComponentArray;

/**
 * A table cell of components, spanning columns and rows.
 */
public class TDComponentArray extends GUIComponentArray
{
	private final int colspan;
	private final int rowspan;

	public TDComponentArray(GUIComponent first)
	{
		this(first, 1, 1);
	}

	public TDComponentArray(GUIComponent first, int colspan, int rowspan)
	{
		this.colspan = colspan;
		this.rowspan = rowspan;
		// A null first component leaves the cell empty; TRComponentArray.addEmptyTD relies on
		// this.
		if (first != null)
		{
			addGUIComponent(first);
		}
	}

	public void addComponent(GUIComponent c) { addGUIComponent(c); }

	public String draw()
	{
		return "<td" + (colspan > 1 ? " colspan=\"" + colspan + "\"" : "") + (rowspan > 1 ? " rowspan=\"" + rowspan + "\"" : "") + ">" + super.draw() + "</td>";
	}
}
