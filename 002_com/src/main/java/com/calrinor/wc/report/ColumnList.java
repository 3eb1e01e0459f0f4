package com.calrinor.wc.report;

/**
 * A report view: the columns (attributes) a user or group shows for a type in an activity.
 */
public class ColumnList extends AttributeCollection {

	static final long serialVersionUID = 1L;

	public ColumnList() {
		super();
	}
}
