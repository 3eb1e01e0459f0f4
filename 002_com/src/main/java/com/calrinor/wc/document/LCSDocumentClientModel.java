package com.calrinor.wc.document;

import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.util.FormatHelper;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * A document as a client edits it: the document loaded by {@link #load(String)}, whose values the
 * model reads and sets. The changes are stored only when the document is persisted.
 */
public class LCSDocumentClientModel {

	private LCSDocument document;

	public LCSDocumentClientModel() {
	}

	/**
	 * Loads the document of the id, e.g. "OR:com.calrinor.wc.document.LCSDocument:1002".
	 */
	public void load(String oid) throws WTException {
		document = (LCSDocument) LCSQuery.findObjectById(oid);
	}

	public LCSDocument getBusinessObject() {
		return document;
	}

	public FlexType getFlexType() throws WTException {
		return document.getFlexType();
	}

	public Object getValue(String key) throws WTException {
		return document.getValue(key);
	}

	/**
	 * Sets the value; a text given for a boolean, number or integer attribute (as a form or an XML
	 * file gives it) is set as a Boolean, Double or Long.
	 */
	public void setValue(String key, Object value) throws WTException, WTPropertyVetoException {
		if (value instanceof String && FormatHelper.hasContent((String) value) && getFlexType() != null) {
			String type = getFlexType().getAttribute(key).getAttVariableType();
			if ("boolean".equals(type)) {
				value = Boolean.valueOf(FormatHelper.parseBoolean((String) value));
			}
			else if ("float".equals(type) || "currency".equals(type) || "uom".equals(type)) {
				value = Double.valueOf(FormatHelper.parseDouble((String) value));
			}
			else if ("integer".equals(type) || "sequence".equals(type)) {
				value = Long.valueOf((long) FormatHelper.parseDouble((String) value));
			}
		}
		document.setValue(key, value);
	}
}
