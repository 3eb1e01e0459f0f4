package com.calrinor.wc.client.web;

import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.RB;

import java.util.Map;

import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Draws the criteria widgets of a search form. A widget's inputs are named by the search
 * criteria index of what they search ("TABLE_attribute"): a date range by index + "FromDateString"
 * and + "ToDateString", a number range by index + "From" and + "To"; they show the values the
 * criteria map holds under those names.
 */
public class SearchFormGenerator {

	public static String createDateRangeSearchWidget(String label, String index, Map<?, ?> criteria) {
		return FormGenerator.row(label, false, null, FormGenerator.createDateInputField(index + "From", label, value(criteria, index + "FromDateString"), 10, 0)
				+ "&nbsp;-&nbsp;" + FormGenerator.createDateInputField(index + "To", label, value(criteria, index + "ToDateString"), 10, 0));
	}

	public static String createNumRangeSearchWidget(String variableType, String label, String index, double lower, double upper, boolean useUpper, boolean useLower, Map<?, ?> criteria) {
		return createNumRangeSearchWidget(variableType, label, index, lower, upper, useUpper, useLower, criteria, -1);
	}

	/**
	 * @param variableType the attribute's kind ("float", "integer", "currency", ...): the kind of number entered
	 */
	public static String createNumRangeSearchWidget(String variableType, String label, String index, double lower, double upper, boolean useUpper, boolean useLower, Map<?, ?> criteria, int decimals) {
		String datatype = "integer".equals(variableType) || "sequence".equals(variableType) ? "integer" : "float";
		String limits = (useLower ? " lowerlimit=\"" + lower + "\"" : "") + (useUpper ? " upperlimit=\"" + upper + "\"" : "") + (decimals >= 0 ? " decimals=\"" + decimals + "\"" : "");
		return FormGenerator.row(label, false, null, numberInput(index + "From", value(criteria, index + "From"), datatype, limits) + "&nbsp;-&nbsp;"
				+ numberInput(index + "To", value(criteria, index + "To"), datatype, limits));
	}

	/**
	 * The criteria of what every object of the type has: the created and modified date ranges
	 * and the life cycle state, indexed by the type's table at the scope and level (e.g.
	 * "LCSPRODUCT_CREATESTAMPA2").
	 */
	public static String createHardAttributeCriteriaInput(FlexType type, String scope, String level, Map<?, ?> criteria) throws WTException {
		String table = type.getFlexTypeScopeDefinition().getTableName(scope, level, type).toUpperCase();
		String prefix = FormatHelper.hasContent(table) ? table + "_" : "";
		return "<tr>" + createDateRangeSearchWidget(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "createdOn_COL", RB.objA), prefix + "CREATESTAMPA2", criteria) + "</tr>"
				+ "<tr>" + createDateRangeSearchWidget(WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "modifiedOn_COL", RB.objA), prefix + "MODIFYSTAMPA2", criteria) + "</tr>"
				+ "<tr>" + FormGenerator.createTextInput(prefix + "STATESTATE", WTMessage.getLocalizedMessage("com.calrinor.wc.resource.MainRB", "lifeCycleState_LBL", RB.objA),
						value(criteria, prefix + "STATESTATE"), 20, 60, false) + "</tr>";
	}

	private static String value(Map<?, ?> criteria, String key) {
		Object v = criteria == null ? null : criteria.get(key);
		return v == null ? "" : v.toString();
	}

	private static String numberInput(String name, String value, String datatype, String limits) {
		return "<input type=\"text\" name=\"" + FormGenerator.attr(name) + "\" id=\"" + FormGenerator.attr(name) + "\" value=\"" + FormGenerator.attr(value) + "\" size=\"8\" datatype=\"" + datatype + "\"" + limits + ">";
	}
}
