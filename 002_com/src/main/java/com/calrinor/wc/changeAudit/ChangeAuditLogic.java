package com.calrinor.wc.changeAudit;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.calrinor.wc.util.FormatHelper;

import wt.fc.ObjectStore;
import wt.fc.WTObject;
import wt.util.WTException;

/**
 * The change events recorded for objects (rows of table CHANGEEVENT: OBJECTID, ...).
 */
public class ChangeAuditLogic
{
	/** Deletes the change events of the object. */
	public void deleteRelatedChangeEvent(WTObject obj) throws WTException
	{
		try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement("DELETE FROM CHANGEEVENT WHERE OBJECTID = ?"))
		{
			ps.setString(1, FormatHelper.getObjectId(obj));
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new WTException(e);
		}
	}
}
