package com.calrinor.wc.report;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import wt.fc.ObjectStore;
import wt.org.WTPrincipal;
import wt.util.WTException;

/**
 * The default views chosen for a type and activity: preference values by key (e.g.
 * "/flex/preferences/&lt;type id&gt;_EDIT_BOM"), set by a user for himself or by an administrator
 * (no owner), held in table FLEXPREFERENCE.
 */
public class CollectionDefaultHelper {

	/**
	 * The user's own value of the key; null when he has none.
	 */
	public static String getUserValue(String key, WTPrincipal user) throws WTException {
		return value("SELECT PREFVALUE FROM FLEXPREFERENCE WHERE PREFKEY = ? AND OWNERNAME = ?", key, user.getName());
	}

	/**
	 * The administrator's value of the key; null when there is none.
	 */
	public static String getAdminValue(String key) throws WTException {
		return value("SELECT PREFVALUE FROM FLEXPREFERENCE WHERE PREFKEY = ? AND OWNERNAME IS NULL", key, null);
	}

	/**
	 * The administrator's value of the first of the keys that has one; null when none has.
	 */
	public static String getAdminValue(Collection<String> keys) throws WTException {
		for (String key : keys) {
			String value = getAdminValue(key);
			if (value != null && !value.isEmpty()) {
				return value;
			}
		}
		return null;
	}

	private static String value(String sql, String key, String owner) throws WTException {
		try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement(sql)) {
			ps.setString(1, key);
			if (owner != null) {
				ps.setString(2, owner);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new WTException(e);
		}
	}
}
