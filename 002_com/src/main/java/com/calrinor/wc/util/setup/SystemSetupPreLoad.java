package com.calrinor.wc.util.setup;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.calrinor.wc.foundation.LCSLogic;
import com.calrinor.wc.util.LCSProperties;

import wt.fc.ObjectStore;
import wt.util.WTException;

/**
 * Set-up before a data load: the root folder and the folders named by the setting
 * com.calrinor.wc.util.setup.SystemSetup.folders (comma separated, below the root; default
 * "Materials,MaterialSupplier,Products,Suppliers") are made if missing.
 */
public class SystemSetupPreLoad
{
	public static void doSystemSetup() throws WTException
	{
		String root = LCSLogic.DEFAULT_ROOT_FOLDER_LOCATION;
		createFolder(root);
		for (String f : LCSProperties.get("com.calrinor.wc.util.setup.SystemSetup.folders", "Materials,MaterialSupplier,Products,Suppliers").split(","))
		{
			if (f.trim().length() > 0)
			{
				createFolder(root + "/" + f.trim());
			}
		}
	}

	private static void createFolder(String path) throws WTException
	{
		try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement("INSERT INTO WTFOLDER (FOLDERPATH) SELECT ? WHERE NOT EXISTS (SELECT 1 FROM WTFOLDER WHERE FOLDERPATH = ?)"))
		{
			ps.setString(1, path);
			ps.setString(2, path);
			ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new WTException(e);
		}
	}
}
