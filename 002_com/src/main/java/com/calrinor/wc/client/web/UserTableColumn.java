package com.calrinor.wc.client.web;

import java.util.Map;

import wt.fc.Persistable;
import wt.fc.ReferenceFactory;
import wt.org.WTUser;

/**
 * A column whose value is the id of a user: the cell shows the user's full name.
 */
public class UserTableColumn extends TableColumn {

	private static final long serialVersionUID = 1L;

	protected String tableName;

	public void setTableName(String tableName) { this.tableName = tableName; }

	public String getDisplayValue(Map<?, ?> row) {
		String id = getValue(row, tableIndex);
		if (id == null || id.length() == 0 || "0".equals(id)) {
			return "";
		}
		try {
			Persistable p = new ReferenceFactory().getReference("OR:" + WTUser.class.getName() + ":" + id).getObject();
			if (p instanceof WTUser) {
				return ((WTUser) p).getFullName();
			}
		} catch (Exception e) {
			// not a stored user: show the id
		}
		return id;
	}
}
