package com.calrinor.wc.color;

import java.util.Collection;

import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.material.LCSMaterialSupplierMaster;

import wt.fc.Persistable;
import wt.util.WTException;

/**
 * Queries on palettes (table LCSPaletteToMaterialLink: idA3A5 the palette, idA3B5 the
 * material-supplier master).
 */
public class LCSPaletteQuery extends LCSQuery
{
	private static final long serialVersionUID = 1L;

	/** The palette links of the material-supplier (in the palette, or in any palette when it is null). */
	public static Collection findPaletteMaterialLinks(Persistable palette, LCSMaterialSupplierMaster master) throws WTException
	{
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable("LCSPaletteToMaterialLink");
		statement.appendSelectColumn("LCSPaletteToMaterialLink", "idA2A2");
		statement.appendCriteria(new Criteria("LCSPaletteToMaterialLink", "idA3B5", "?", "="), Long.valueOf(master.getPersistInfo().getObjectIdentifier().getId()));
		if (palette != null)
		{
			statement.appendCriteria(new Criteria("LCSPaletteToMaterialLink", "idA3A5", "?", "="), Long.valueOf(palette.getPersistInfo().getObjectIdentifier().getId()));
		}
		return runDirectQuery(statement).getResults();
	}
}
