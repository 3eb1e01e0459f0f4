/*
 * Holds one result-table column's settings, filled through its setters, and turns a row map into
 * HTML. The table generator calls drawHeader once and drawCell for each row. drawCell builds the
 * cell from getDisplayValue, which reads the row through getValue and then applies the list,
 * constant or format settings. Subclasses override drawCell or getDisplayValue and reuse getValue
 * for their own lookups.
 */
package com.calrinor.wc.client.web;

import com.calrinor.wc.flextype.AttributeValueList;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.MOAHelper;
import com.calrinor.wc.util.RB;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import wt.util.WTMessage;

/**
 * One column of a result table: which value of a row it shows (the table index, e.g.
 * "LCSPRODUCT.IDA2A2"), how it is formatted and linked, and its header. The
 * {@link TableGenerator} asks each column to draw its header and, for every row, its cell.
 */
public class TableColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Key into each row map; getValue also tries it upper-cased.
	 */
	protected String tableIndex;
	protected String headerLabel = "";
	protected String headerAlign = "left";
	protected String headerLink;
	protected String align = "left";
	protected String columnWidth;
	protected String format;
	protected String attributeType;
	protected String currencyCode;
	protected String constantValue;
	protected String linkMethod;
	/**
	 * Prepended to the link id before it is passed to the link method; an empty prefix passes the
	 * bare id.
	 */
	protected String linkMethodPrefix = "";
	protected String linkTableIndex;
	/**
	 * When set, this key is used for the link id instead of linkTableIndex.
	 */
	protected String versionTableIndex;
	protected String ownerIdPrefix;
	protected String ownerRefIndex;
	/**
	 * Decimal places for FLOAT_FORMAT and CURRENCY_FORMAT; INT_FORMAT always uses zero.
	 */
	protected int decimalPrecision = 2;
	protected int minCharWidth;
	protected int imageWidth;
	protected boolean displayed;
	protected boolean wrapping = true;
	/**
	 * When false, and this is not an image column, the display text goes into the cell without
	 * HTML encoding.
	 */
	protected boolean formatHTML = true;
	/**
	 * When true, constantValue is shown in every row in place of the row's value.
	 */
	protected boolean constantDisplay;
	protected boolean image;
	protected boolean useQuickInfo;
	/**
	 * When set, it takes precedence over format and maps stored keys to their display values.
	 */
	protected AttributeValueList list;
	protected FlexTypeAttribute flexTypeAttribute;

	public String getTableIndex() { return tableIndex; }
	public void setTableIndex(String tableIndex) { this.tableIndex = tableIndex; }
	public String getHeaderLabel() { return headerLabel; }
	public void setHeaderLabel(String headerLabel) { this.headerLabel = headerLabel; }
	public void setHeaderAlign(String headerAlign) { this.headerAlign = headerAlign; }
	public void setHeaderLink(String headerLink) { this.headerLink = headerLink; }
	public void setAlign(String align) { this.align = align; }
	public void setColumnWidth(String columnWidth) { this.columnWidth = columnWidth; }
	public void setFormat(String format) { this.format = format; }
	public String getAttributeType() { return attributeType; }
	public void setAttributeType(String attributeType) { this.attributeType = attributeType; }
	public void setCurrencyCode(String currencyCode) { this.currencyCode = currencyCode; }
	public void setConstantValue(String constantValue) { this.constantValue = constantValue; }
	public void setConstantDisplay(boolean constantDisplay) { this.constantDisplay = constantDisplay; }
	public void setLinkMethod(String linkMethod) { this.linkMethod = linkMethod; }
	public void setLinkMethodPrefix(String linkMethodPrefix) { this.linkMethodPrefix = linkMethodPrefix; }
	public void setLinkTableIndex(String linkTableIndex) { this.linkTableIndex = linkTableIndex; }
	public void setVersionTableIndex(String versionTableIndex) { this.versionTableIndex = versionTableIndex; }
	public void setOwnerIdPrefix(String ownerIdPrefix) { this.ownerIdPrefix = ownerIdPrefix; }
	public void setOwnerRefIndex(String ownerRefIndex) { this.ownerRefIndex = ownerRefIndex; }
	public void setDecimalPrecision(int decimalPrecision) { this.decimalPrecision = decimalPrecision; }
	public int getMinCharWidth() { return minCharWidth; }
	public void setMinCharWidth(int minCharWidth) { this.minCharWidth = minCharWidth; }
	public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }
	public void setImage(boolean image) { this.image = image; }
	public boolean isDisplayed() { return displayed; }
	public void setDisplayed(boolean displayed) { this.displayed = displayed; }
	public boolean isWrapping() { return wrapping; }
	public void setWrapping(boolean wrapping) { this.wrapping = wrapping; }
	public void setFormatHTML(boolean formatHTML) { this.formatHTML = formatHTML; }
	public void setUseQuickInfo(boolean useQuickInfo) { this.useQuickInfo = useQuickInfo; }
	public void setList(AttributeValueList list) { this.list = list; }
	public FlexTypeAttribute getFlexTypeAttribute() { return flexTypeAttribute; }
	public void setFlexTypeAttribute(FlexTypeAttribute flexTypeAttribute) { this.flexTypeAttribute = flexTypeAttribute; }

	/**
	 * The header cell; with a header link the label is drawn as that link.
	 */
	public String drawHeader(String cellClass) {
		StringBuilder sb = new StringBuilder("<td class=\"").append(cellClass).append("\" align=\"").append(headerAlign).append("\"");
		if (columnWidth != null) {
			sb.append(" width=\"").append(columnWidth).append("\"");
		}
		// The header is always nowrap, unlike cells, which follow the wrapping flag.
		sb.append(" nowrap>");
		String label = FormatHelper.encodeForHTMLContent(headerLabel);
		if (headerLink != null) {
			sb.append("<a href=\"").append(FormatHelper.encodeForHTMLAttribute(headerLink)).append("\">").append(label).append("</a>");
		} else {
			sb.append(label);
		}
		return sb.append("</td>").toString();
	}

	/**
	 * The cell of this column for one row: the value at the table index, formatted, linked to the
	 * object it names when a link method is set, as an image when this is an image column.
	 */
	public String drawCell(Map<?, ?> row, String cellClass) {
		StringBuilder sb = new StringBuilder("<td class=\"").append(cellClass).append("\" align=\"").append(align).append("\"");
		if (columnWidth != null) {
			sb.append(" width=\"").append(columnWidth).append("\"");
		}
		if (!wrapping) {
			sb.append(" nowrap");
		}
		sb.append(">");
		String display = getDisplayValue(row);
		// An image column turns a non-empty value into an img tag; an empty value stays empty, so
		// no broken image is drawn.
		if (image) {
			if (FormatHelper.hasContent(display)) {
				display = "<img src=\"" + FormatHelper.encodeForHTMLAttribute(FormatHelper.formatImageUrl(display)) + "\" border=\"0\"" + (imageWidth > 0 ? " width=\"" + imageWidth + "\"" : "") + ">";
			}
		} else if (formatHTML) {
			display = FormatHelper.encodeForHTMLContent(display);
		}
		// A link is added only around non-empty text, and only when the row has an id under the
		// version index, or under the link index when no version index is set.
		if (linkMethod != null && FormatHelper.hasContent(display)) {
			String id = getValue(row, versionTableIndex != null ? versionTableIndex : linkTableIndex);
			if (FormatHelper.hasContentAllowZero(id)) {
				// With a null prefix the id is used as is; with prefix "P:" and id "42" the
				// argument is "P:42".
				String arg = linkMethodPrefix == null ? id : linkMethodPrefix + id;
				// An image column without a link index passes the image URL rather than an id to
				// the link method.
				if (image && !FormatHelper.hasContent(linkTableIndex)) {
					arg = FormatHelper.formatImageUrl(getValue(row, tableIndex));
				}
				// The argument sits in a JavaScript string inside an href attribute, so it is
				// encoded for JavaScript first and then for the attribute.
				display = "<a href=\"javascript:" + linkMethod + "('" + FormatHelper.encodeForHTMLAttribute(FormatHelper.encodeForJavascript(arg)) + "')\">" + display + "</a>";
			}
		}
		return sb.append(display).append("</td>").toString();
	}

	/**
	 * The text shown for the row: the constant value, or the stored value in this column's
	 * format, with list keys shown as their display values.
	 */
	public String getDisplayValue(Map<?, ?> row) {
		// A null constant or a missing row value gives an empty cell before any format is applied.
		String value = constantDisplay ? constantValue : getValue(row, tableIndex);
		if (value == null) {
			return "";
		}
		Locale locale = Locale.getDefault();
		if (list != null) {
			// A multi-valued key string is split on the MOA delimiter, and each part is shown
			// localized, joined with ", ".
			if (value.indexOf(MOAHelper.DELIM) >= 0) {
				return MOAHelper.parseOutDelimsLocalized(value, ", ", list, locale);
			}
			String display = list.getValue(value, locale);
			// A key the list does not know is shown raw rather than blank.
			return display != null ? display : value;
		}
		if (format == null) {
			return value;
		}
		if ("BOOLEAN_FORMAT".equals(format)) {
			// An empty value stays empty instead of becoming "no".
			if (!FormatHelper.hasContent(value)) {
				return "";
			}
			return WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", FormatHelper.parseBoolean(value) ? "yes_LBL" : "no_LBL", RB.objA);
		}
		if ("FLOAT_FORMAT".equals(format) || "CURRENCY_FORMAT".equals(format) || "INT_FORMAT".equals(format)) {
			if (!FormatHelper.hasContentAllowZero(value)) {
				return "";
			}
			// With decimalPrecision 2 and FLOAT_FORMAT, the value is written with two decimals;
			// INT_FORMAT passes 0 decimals for the same value.
			String number = FormatHelper.formatWithoutSymbols(FormatHelper.parseDouble(value), "INT_FORMAT".equals(format) ? 0 : decimalPrecision);
			// The currency code follows the number after a space, and only when one is set.
			return "CURRENCY_FORMAT".equals(format) && currencyCode != null ? number + " " + currencyCode : number;
		}
		if ("MOA_FORMAT".equals(format)) {
			StringBuilder sb = new StringBuilder();
			for (Iterator<String> it = MOAHelper.getMOACollection(value).iterator(); it.hasNext();) {
				sb.append(it.next());
				if (it.hasNext()) {
					sb.append(", ");
				}
			}
			return sb.toString();
		}
		if ("GMT_TO_LOCAL_FORMAT".equals(format)) {
			// This format is always narrowed to its date-only variant, so the time part is not
			// shown.
			return FormatHelper.applyFormat(value, "GMT_TO_LOCAL_FORMAT_DATE_ONLY");
		}
		// Any other format name is handed to applyFormat unchanged.
		return FormatHelper.applyFormat(value, format);
	}

	/**
	 * The row's value under the given index as text, null when it has none.
	 */
	protected static String getValue(Map<?, ?> row, String index) {
		// A null row or index yields null, which callers treat as no value.
		if (row == null || index == null) {
			return null;
		}
		Object v = row.get(index);
		if (v == null) {
			// The upper-case fallback lets "lcsproduct.ida2a2" find a row keyed
			// "LCSPRODUCT.IDA2A2".
			v = row.get(index.toUpperCase());
		}
		return v == null ? null : v.toString();
	}
}
