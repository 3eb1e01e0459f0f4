package com.calrinor.wc.client.web;

import com.calrinor.wc.util.FormatHelper;

import java.util.Collection;
import java.util.Map;

/**
 * Draws the frames of the page's groups (border, title bar, content table) and result tables:
 * one header row from the columns, then one row per data row with the cells of the displayed
 * columns, dark and light rows taking turns. Each table drawn gets an id of its own: its div is
 * "T" + id and the table "TBLT" + id.
 */
public class TableGenerator {

	private static int lastTableId = 0;

	private String tableId = "0";
	private boolean clientSort = false;
	private String cellClassDark = "RPT_TBD";
	private String cellClassLight = "RPT_TBL";

	public String getTableId() { return tableId; }

	/**
	 * Takes a new table id.
	 */
	public void setTableId() {
		synchronized (TableGenerator.class) {
			tableId = String.valueOf(++lastTableId);
		}
	}

	public void setClientSort(boolean clientSort) { this.clientSort = clientSort; }
	public String getCellClassDark() { return cellClassDark; }
	public String getCellClassLight() { return cellClassLight; }

	public String startBorder() {
		return "\n<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\" class=\"BORDER\"><tr><td>";
	}

	public String startGroupBorder() {
		return startGroupBorder("GROUPBORDER");
	}

	public String startGroupBorder(String backgroundClass) {
		return "\n<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\" class=\"" + FormatHelper.encodeForHTMLAttribute(backgroundClass) + "\"><tr><td>";
	}

	public String endBorder() {
		return "\n</td></tr></table>";
	}

	public String startTable() {
		return "\n<table width=\"100%\" cellspacing=\"0\" cellpadding=\"2\" border=\"0\">";
	}

	public String endTable() {
		return "\n</table>";
	}

	public String startGroupTitle() {
		return "\n<tr><td class=\"GROUPTITLE\">";
	}

	public String startGroupTitle(String groupId) {
		return "\n<tr><td class=\"GROUPTITLE\" id=\"" + FormatHelper.encodeForHTMLAttribute(groupId) + "Title\">";
	}

	public String endTitle() {
		return "</td></tr>";
	}

	/**
	 * Ends a title bar; with a toggle, the bar ends with the link that shows and hides the
	 * group's content.
	 */
	public String endTitle(String groupId, boolean toggle) {
		if (!toggle) {
			return endTitle();
		}
		return "<a href=\"javascript:toggleDiv('" + FormatHelper.encodeForHTMLAttribute(FormatHelper.encodeForJavascript(groupId)) + "')\">[+/-]</a></td></tr>";
	}

	public String startContentTable() {
		return "\n<tr><td><table width=\"100%\" cellspacing=\"1\" cellpadding=\"2\" border=\"0\">";
	}

	public String startGroupContentTable() {
		return startContentTable();
	}

	public String startGroupContentTable(String groupId) {
		return "\n<tr><td><div id=\"" + FormatHelper.encodeForHTMLAttribute(groupId) + "\"><table width=\"100%\" cellspacing=\"1\" cellpadding=\"2\" border=\"0\">";
	}

	public String endContentTable() {
		return "\n</table></td></tr>";
	}

	/**
	 * Draws a result table under a new table id.
	 * @param data the rows (maps from table index to value)
	 * @param columns the columns; those not displayed are left out
	 * @param title text drawn above the table
	 * @param showTitle whether the title is drawn
	 * @param showCount whether the number of rows is drawn under the table
	 * @param showHeader whether the header row is drawn (sortable by the client when client sort is on)
	 */
	public String drawTable(Collection<?> data, Collection<TableColumn> columns, String title, boolean showTitle, boolean showCount, boolean showHeader) {
		setTableId();
		StringBuilder sb = new StringBuilder("\n<div id=\"T").append(tableId).append("\">");
		if (showTitle && title != null) {
			sb.append(title);
		}
		sb.append("\n<table id=\"TBLT").append(tableId).append("\" width=\"100%\" cellspacing=\"1\" cellpadding=\"2\" border=\"0\">");
		if (showHeader) {
			sb.append("\n<tr>");
			int index = 0;
			for (TableColumn column : columns) {
				if (column.isDisplayed()) {
					String header = column.drawHeader("TABLESUBHEADER");
					if (clientSort) {
						header = header.replaceFirst(">", " onclick=\"sortTableByDom('TBLT" + tableId + "','" + index + "','" + cellClassDark + "','" + cellClassLight + "')\">");
					}
					sb.append(header);
					index++;
				}
			}
			sb.append("</tr>");
		}
		boolean dark = true;
		if (data != null) {
			for (Object o : data) {
				Map<?, ?> row = (Map<?, ?>) o;
				String cellClass = dark ? cellClassDark : cellClassLight;
				sb.append("\n<tr>");
				for (TableColumn column : columns) {
					if (column.isDisplayed()) {
						sb.append(column.drawCell(row, cellClass));
					}
				}
				sb.append("</tr>");
				dark = !dark;
			}
		}
		sb.append("\n</table>");
		if (showCount) {
			sb.append("\n<div class=\"RECORDCOUNT\">").append(data == null ? 0 : data.size()).append("</div>");
		}
		return sb.append("</div>").toString();
	}
}
