package com.calrinor.wc.client.web;

import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.MOAHelper;

import java.util.Map;

/**
 * A column for a care and wash attribute: the value holds the chosen symbol codes, one image of
 * each is drawn in the cell.
 */
public class CareWashTableColumn extends TableColumn {

	private static final long serialVersionUID = 1L;

	protected String attributeName;

	public CareWashTableColumn(String attributeName) {
		this.attributeName = attributeName;
	}

	public String drawCell(Map<?, ?> row, String cellClass) {
		String value = getValue(row, tableIndex);
		StringBuilder sb = new StringBuilder("<td class=\"").append(cellClass).append("\" align=\"").append(align).append("\" nowrap>");
		if (FormatHelper.hasContent(value)) {
			for (String code : MOAHelper.getMOACollection(value)) {
				sb.append("<img src=\"").append(FormatHelper.encodeForHTMLAttribute(FormatHelper.formatImageUrl("carewash/" + code + ".gif")))
						.append("\" title=\"").append(FormatHelper.encodeForHTMLAttribute(code)).append("\" border=\"0\">");
			}
		}
		return sb.append("</td>").toString();
	}
}
