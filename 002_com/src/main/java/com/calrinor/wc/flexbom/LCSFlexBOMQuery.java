/*
 * Finds the BOM lines that use a material-supplier link by querying table FlexBOMLink directly and
 * returning its raw result rows.
 */
package com.calrinor.wc.flexbom;

import java.util.Collection;

import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.material.LCSMaterialSupplier;

import wt.util.WTException;

/**
 * Queries on bills of materials (table FlexBOMLink: the BOM lines).
 */
public class LCSFlexBOMQuery extends LCSQuery
{
	private static final long serialVersionUID = 1L;

	/** The BOM lines that use the material-supplier link. */
	public static Collection materialSupplierBOMWhereUsed(LCSMaterialSupplier ms) throws WTException
	{
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable("FlexBOMLink");
		// Each row carries only the line's idA2A2 and idA3A5 columns, not loaded BOM objects.
		statement.appendSelectColumn("FlexBOMLink", "idA2A2");
		statement.appendSelectColumn("FlexBOMLink", "idA3A5");
		// The single "?" is bound to the link's master id, not the link's own id.
		statement.appendCriteria(new Criteria("FlexBOMLink", "idA3materialSupplierMasterRe", "?", "="), Long.valueOf(ms.getMasterId()));
		return runDirectQuery(statement).getResults();
	}
}
