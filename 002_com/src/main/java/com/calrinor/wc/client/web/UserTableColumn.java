package com.calrinor.wc.client.web;

import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.util.UserCache;

import java.util.Map;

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
			FlexObject user = UserCache.getUser(id);
			if (user != null) {
				return user.getData(UserCache.NAME);
			}
		} catch (Exception e) {
			// not a stored user: show the id
		}
		return id;
	}
}
