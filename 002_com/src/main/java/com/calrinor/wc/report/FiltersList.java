package com.calrinor.wc.report;

import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A saved library filter: the conditions a search is narrowed by. A filter of type
 * {@link #TEMPLATE_FILTER_TYPE} is not applied as conditions; its values are read as search
 * criteria by the template filter helper instead. A range value is written "from" +
 * {@link #RANGE_DELIM} + "to".
 */
public class FiltersList implements Serializable {

	static final long serialVersionUID = 1L;

	public static final String TEMPLATE_FILTER_TYPE = "TEMPLATE";
	public static final String LIBRARY_FILTER_TYPE = "LIBRARY";
	public static final String RANGE_DELIM = "|~RANGE~|";

	private String filterType;
	private Collection<Criteria> criteria = new ArrayList<Criteria>();

	public FiltersList(String filterType) {
		this.filterType = filterType;
	}

	public String getFilterType() {
		return filterType;
	}

	public void addCriteria(Criteria c) {
		criteria.add(c);
	}

	public Collection<Criteria> getCriteria() {
		return criteria;
	}

	/**
	 * Appends the filter's conditions to the statement, each joined by AND.
	 */
	public void addFilterCriteria(PreparedQueryStatement statement) {
		for (Criteria c : criteria) {
			statement.appendAndIfNeeded();
			statement.appendCriteria(c);
		}
	}
}
