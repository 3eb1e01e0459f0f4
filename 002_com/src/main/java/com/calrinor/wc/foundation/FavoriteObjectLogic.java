package com.calrinor.wc.foundation;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.calrinor.wc.util.FormatHelper;

import wt.fc.ObjectStore;
import wt.fc.WTObject;
import wt.session.SessionHelper;
import wt.util.WTException;

/**
 * Users' favorite objects (rows of table FAVORITEOBJECT: USERNAME, OBJECTID).
 */
public class FavoriteObjectLogic
{
	/** Removes the object from the favorites of every user (allUsers) or of the session user. */
	public void removeObject(WTObject obj, boolean allUsers) throws WTException
	{
		String sql = "DELETE FROM FAVORITEOBJECT WHERE OBJECTID = ?" + (allUsers ? "" : " AND USERNAME = ?");
		try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement(sql))
		{
			ps.setString(1, FormatHelper.getObjectId(obj));
			if (!allUsers)
			{
				ps.setString(2, SessionHelper.manager.getPrincipal().getName());
			}
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new WTException(e);
		}
	}
}
