package com.calrinor.wc.report;

import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;

import java.util.Map;

import wt.util.WTException;

/**
 * Queries behind the reports and report views.
 */
public class ReportQuery {

	/** The mode in which only searchable attributes are columns. */
	public static final String SEARCH_MODE = "SEARCH";

	/**
	 * Adds the columns of a type at a scope and level to the map: each attribute's lookup key,
	 * "&lt;root type name&gt;.&lt;attribute key&gt;" (or "&lt;prefix&gt;.&lt;attribute key&gt;"), with its display name
	 * ("&lt;group&gt; - &lt;name&gt;"). Disabled attributes are left out; so are hidden ones unless
	 * includeHidden, multi-object ones unless expandMultiObject, MOA lists and entries unless
	 * includeMOAtt, and, in {@link #SEARCH_MODE}, those that are not searchable. With
	 * expandObjRef an object reference attribute also contributes the columns of the type it
	 * refers to, keyed below its own key.
	 */
	public void getColumnAttMapForType(FlexType type, Map attMap, String scope, String level, boolean singleLevel, String prefix,
			boolean includeHidden, boolean expandMultiObject, boolean includeMOAtt, String mode, boolean expandObjRef) throws WTException {
		String keyPrefix = prefix != null ? prefix : type.getRootType().getTypeName();
		for (FlexTypeAttribute att : type.getAllAttributes(scope, level, singleLevel)) {
			String variableType = att.getAttVariableType();
			if (!att.isAttEnabled() || (att.isAttHidden() && !includeHidden)
					|| (att.isComplex() && !expandMultiObject)
					|| (("moaList".equals(variableType) || "moaEntry".equals(variableType)) && !includeMOAtt)
					|| (SEARCH_MODE.equals(mode) && !att.isAttSearchable())) {
				continue;
			}
			String key = keyPrefix + "." + att.getAttKey();
			attMap.put(key, att.getAttDisplay(true));
			if (expandObjRef && "object_ref".equals(variableType) && att.getRefType() != null) {
				getColumnAttMapForType(att.getRefType(), attMap, null, null, false, key, includeHidden, false, includeMOAtt, mode, false);
			}
		}
	}
}
