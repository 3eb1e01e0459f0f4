/*
 * Draws a table cell for a color id: it loads the color and shows its thumbnail image, or a small
 * box filled with its hexadecimal value, and falls back to the escaped id when loading fails.
 */
package com.calrinor.wc.client.web;

import com.calrinor.wc.color.LCSColor;
import com.calrinor.wc.util.FormatHelper;

import java.util.Map;

import wt.fc.ReferenceFactory;

/**
 * A column whose value is the id of a color: the cell shows the color's swatch (its thumbnail,
 * or a box in its hexadecimal value).
 */
public class ColorChoiceTableColumn extends TableColumn {

	private static final long serialVersionUID = 1L;

	protected String tableName;

	public void setTableName(String tableName) { this.tableName = tableName; }

	public String drawCell(Map<?, ?> row, String cellClass) {
		String id = getValue(row, tableIndex);
		String swatch = "";
		// An empty id or "0" gives an empty cell.
		if (FormatHelper.hasContent(id) && !"0".equals(id)) {
			try {
				// A plain number is turned into a full reference string for LCSColor; ids that
				// already start with "OR:" are used as they are.
				LCSColor color = (LCSColor) new ReferenceFactory().getReference(id.startsWith("OR:") ? id : "OR:" + LCSColor.class.getName() + ":" + id).getObject();
				if (color != null) {
					if (FormatHelper.hasContent(color.getThumbnail())) {
						swatch = "<img src=\"" + FormatHelper.encodeForHTMLAttribute(FormatHelper.formatImageUrl(color.getThumbnail())) + "\" border=\"0\" width=\"20\">";
					} else {
						swatch = "<div style=\"height:15px;width:15px;background:#" + FormatHelper.encodeForHTMLAttribute(color.getColorHexidecimalValue()) + ";\"></div>";
					}
				}
			} catch (Exception e) {
				// If looking up or reading the color fails in any way, the cell shows the raw id
				// as escaped text.
				swatch = FormatHelper.encodeForHTMLContent(id);
			}
		}
		return "<td class=\"" + cellClass + "\" align=\"" + align + "\">" + swatch + "</td>";
	}
}
