package com.calrinor.wc.material;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.calrinor.wc.util.FormatHelper;

import wt.fc.ObjectStore;
import wt.util.WTException;

/**
 * The primary material shown on BOM headers (column primaryMaterial of table FlexBOMPart: the
 * version id of a material-supplier link).
 */
public class PrimaryMaterialUtility
{
	/** Points the BOM headers showing the previous link's version at the saved one. */
	public static void updatePMInfoForBOMHeader(LCSMaterialSupplier previous, LCSMaterialSupplier saved) throws WTException
	{
		if (previous == null || saved == null)
		{
			return;
		}
		try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement("UPDATE FLEXBOMPART SET PRIMARYMATERIAL = ? WHERE PRIMARYMATERIAL = ?"))
		{
			ps.setString(1, FormatHelper.getVersionId(saved));
			ps.setString(2, FormatHelper.getVersionId(previous));
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new WTException(e);
		}
	}
}
