package com.calrinor.wc.util;

import com.calrinor.wc.db.FlexObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.fc.ObjectStore;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * The users (rows of table WTUSER), cached by id: each a row with the user's name
 * ({@link #NAME}, the full name shown), e-mail and whether the user is disabled
 * ({@link #DELETED}).
 */
public class UserCache
{
	private static final Logger LOGGER = LogR.getLogger(UserCache.class.getName());

	public static final String NAME = "WTUSER.FULLNAME";
	public static final String EMAIL = "WTUSER.EMAIL";
	public static final String DELETED = "WTUSER.DISABLED";

	private static final String SELECT = "SELECT WTUSER.IDA2A2, WTUSER.NAME, WTUSER.FULLNAME, WTUSER.EMAIL, WTUSER.DISABLED FROM WTUSER";

	private static Map<String, FlexObject> users = new HashMap<String, FlexObject>();

	public static synchronized void clearCache()
	{
		users = new HashMap<String, FlexObject>();
	}

	/** The user of the id (a number or "OR:wt.org.WTUser:&lt;n&gt;"); null when there is none. */
	public static synchronized FlexObject getUser(String id) throws WTException
	{
		if (!FormatHelper.hasContent(id))
		{
			return null;
		}
		String n = FormatHelper.getNumericFromOid(id);
		if (!users.containsKey(n))
		{
			Map<String, FlexObject> found = query(SELECT + " WHERE WTUSER.IDA2A2 = ?", n);
			users.put(n, found.get(n));
		}
		return users.get(n);
	}

	/**
	 * The enabled users of the groups (names delimited as a multi-value): their names by id,
	 * ordered by name; none (the failure logged) when the users cannot be read.
	 */
	public static Map<String, String> getUsersForGroupsMap(String groups)
	{
		List<String> names = MOAHelper.getMOACollection(groups);
		StringBuilder sql = new StringBuilder(SELECT + " WHERE WTUSER.DISABLED = 0 AND WTUSER.NAME IN (SELECT M.MEMBERNAME FROM WTGROUPMEMBER M, WTGROUP G WHERE M.GROUPID = G.IDA2A2");
		for (int i = 0; i < names.size(); i++)
		{
			sql.append(i == 0 ? " AND G.NAME IN (?" : ",?");
		}
		sql.append(names.isEmpty() ? ")" : "))").append(" ORDER BY WTUSER.FULLNAME");
		Map<String, String> m = new LinkedHashMap<String, String>();
		try
		{
			for (Map.Entry<String, FlexObject> e : query(sql.toString(), names.toArray(new String[0])).entrySet())
			{
				m.put(e.getKey(), e.getValue().getString(NAME));
			}
		}
		catch (WTException e)
		{
			LOGGER.error("Cannot read the users of " + groups, e);
		}
		return m;
	}

	private static Map<String, FlexObject> query(String sql, String... params) throws WTException
	{
		Map<String, FlexObject> m = new LinkedHashMap<String, FlexObject>();
		try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				ps.setString(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					FlexObject u = new FlexObject();
					u.put("WTUSER.IDA2A2", rs.getString(1));
					u.put("WTUSER.NAME", rs.getString(2));
					u.put(NAME, rs.getString(3));
					u.put(EMAIL, rs.getString(4));
					u.put(DELETED, rs.getString(5));
					m.put(rs.getString(1), u);
				}
			}
		}
		catch (SQLException e)
		{
			throw new WTException(e);
		}
		return m;
	}
}
