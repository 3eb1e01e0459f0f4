package com.calrinor.wc.client.web;

import com.calrinor.wc.util.FormatHelper;

import java.util.Map;

/**
 * A column for a multi-object attribute: the cell links to the rows held for the object (the
 * table index is the table those rows come from).
 */
public class MultiObjectTableColumn extends TableColumn {

	private static final long serialVersionUID = 1L;

	protected String tableName;

	public void setTableName(String tableName) { this.tableName = tableName; }

	public String drawCell(Map<?, ?> row, String cellClass) {
		String id = getValue(row, tableName + ".IDA2A2");
		String label = FormatHelper.encodeForHTMLContent(headerLabel);
		if (FormatHelper.hasContentAllowZero(id) && flexTypeAttribute != null) {
			label = "<a href=\"javascript:editMOACollection('" + FormatHelper.encodeForHTMLAttribute(FormatHelper.encodeForJavascript(flexTypeAttribute.getAttKey())) + "','"
					+ FormatHelper.encodeForHTMLAttribute(id) + "')\">" + label + "</a>";
		}
		return "<td class=\"" + cellClass + "\" align=\"" + align + "\">" + label + "</td>";
	}
}
