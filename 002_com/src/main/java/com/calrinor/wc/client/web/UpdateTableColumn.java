package com.calrinor.wc.client.web;

import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.util.FormatHelper;

import java.util.Map;

/**
 * A column whose cells are inputs: the value of the row is drawn as an editable field named by
 * the attribute key (plus "_" and the level for a multi-level attribute), prefixed with the
 * upper-cased table name and a dot when the column reads from a named table.
 */
public class UpdateTableColumn extends TableColumn {

	private static final long serialVersionUID = 1L;

	protected String tableName;
	protected String scope;
	protected String level;

	public void setFlexTypeAttribute(FlexTypeAttribute att, String tableName) {
		setFlexTypeAttribute(att);
		this.tableName = tableName;
	}

	public String getTableName() { return tableName; }
	public void setScope(String scope) { this.scope = scope; }
	public String getLevel() { return level; }
	public void setLevel(String level) { this.level = level; }

	/**
	 * The name of the input of a cell, e.g. "PRODUCT.photo_SKU".
	 */
	public String getFormElementName() {
		String name = flexTypeAttribute != null ? flexTypeAttribute.getAttKey() : tableIndex;
		if (flexTypeAttribute != null && FormatHelper.hasContent(level)) {
			try {
				if (flexTypeAttribute.getAttFlexType().getFlexTypeScopeDefinition().isAttributeMultiLevel(flexTypeAttribute)) {
					name = name + "_" + level;
				}
			} catch (Exception e) {
				// no scope definition: the plain key
			}
		}
		return tableName != null ? tableName.toUpperCase() + "." + name : name;
	}

	public String drawCell(Map<?, ?> row, String cellClass) {
		String value = getValue(row, tableIndex);
		return "<td class=\"" + cellClass + "\" align=\"" + align + "\"><input type=\"text\" name=\""
				+ FormatHelper.encodeForHTMLAttribute(getFormElementName()) + "\" value=\""
				+ FormatHelper.encodeForHTMLAttribute(value == null ? "" : value) + "\"></td>";
	}
}
