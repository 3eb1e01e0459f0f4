package com.calrinor.wc.client.web;

import com.calrinor.wc.util.FormatHelper;

import java.util.Map;

/**
 * An update column for an image attribute: the cell shows the current image and a file input
 * to replace it.
 */
public class UpdateFileTableColumn extends UpdateTableColumn {

	private static final long serialVersionUID = 1L;

	public String drawCell(Map<?, ?> row, String cellClass) {
		String value = getValue(row, tableIndex);
		StringBuilder sb = new StringBuilder("<td class=\"").append(cellClass).append("\" align=\"").append(align).append("\">");
		if (FormatHelper.hasContent(value)) {
			sb.append("<img src=\"").append(FormatHelper.encodeForHTMLAttribute(FormatHelper.formatImageUrl(value))).append("\" border=\"0\" width=\"75\"><br>");
		}
		return sb.append("<input type=\"file\" name=\"").append(FormatHelper.encodeForHTMLAttribute(getFormElementName())).append("\"></td>").toString();
	}
}
