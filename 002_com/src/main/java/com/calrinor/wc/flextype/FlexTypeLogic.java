package com.calrinor.wc.flextype;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.calrinor.wc.foundation.LCSLogic;

import wt.fc.ObjectStore;
import wt.fc.Persistable;
import wt.util.WTException;

/**
 * Logic of the type model: what goes when attributes or types are deleted. The attributes used
 * by saved views and filters are the rows of table FLEXVIEWATTRIBUTE (VIEWID, TYPEID, ATTKEY).
 */
public class FlexTypeLogic extends LCSLogic
{
	private static final long serialVersionUID = 1L;

	/** Removes the attribute from the saved views and filters of its type. */
	public void deleteFiltersAndViews(FlexTypeAttribute att) throws WTException
	{
		update("DELETE FROM FLEXVIEWATTRIBUTE WHERE TYPEID = ? AND ATTKEY = ?", Long.valueOf(att.getAttFlexType().getIdNumber()), att.getAttKey());
	}

	/** Removes every saved view and filter reference of the type. */
	public void deleteFilterViewReferences(FlexType type) throws WTException
	{
		update("DELETE FROM FLEXVIEWATTRIBUTE WHERE TYPEID = ?", Long.valueOf(type.getIdNumber()), null);
	}

	private static void update(String sql, Long typeId, String attKey) throws WTException
	{
		try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement(sql))
		{
			ps.setLong(1, typeId);
			if (attKey != null)
			{
				ps.setString(2, attKey);
			}
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new WTException(e);
		}
	}

	public Persistable save(Persistable p) throws WTException
	{
		return persist(p);
	}

	@Deprecated
	public void delete(Persistable p) throws WTException
	{
		deleteObject((wt.fc.WTObject) p);
	}
}
