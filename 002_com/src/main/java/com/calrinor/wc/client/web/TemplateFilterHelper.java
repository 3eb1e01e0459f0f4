package com.calrinor.wc.client.web;

import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.report.FiltersList;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a template filter as search criteria: each of its conditions becomes the request
 * parameter that the search form would send for that column ("TABLE_column", the search
 * criteria index), a range value "from|~RANGE~|to" becomes the "From" and "To" parameters.
 */
public class TemplateFilterHelper {

	/**
	 * The given criteria with the filter's values put over them; the given map is left as it is.
	 */
	public static Map<String, String> getTemplateFilterParameters(FiltersList filter, Map<String, String> criteria) {
		Map<String, String> params = new HashMap<String, String>();
		if (criteria != null) {
			params.putAll(criteria);
		}
		if (filter == null) {
			return params;
		}
		for (Criteria c : filter.getCriteria()) {
			if (c.getColumn() == null || !c.hasValue()) {
				continue;
			}
			String index = c.getColumn().getTableName() + "_" + c.getColumn().getColumnName();
			String value = c.getValue();
			int range = value.indexOf(FiltersList.RANGE_DELIM);
			if (range >= 0) {
				params.put(index + "From", value.substring(0, range));
				params.put(index + "To", value.substring(range + FiltersList.RANGE_DELIM.length()));
			} else {
				params.put(index, value);
			}
		}
		return params;
	}
}
