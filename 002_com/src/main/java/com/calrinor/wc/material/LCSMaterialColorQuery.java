/*
 * Builds one prepared statement that selects the ids of material colors whose material-supplier
 * master column equals the link's master id, and runs it through LCSQuery.runDirectQuery.
 */
package com.calrinor.wc.material;

import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.foundation.LCSQuery;

import wt.util.WTException;

/**
 * Queries on material colors (table LCSMaterialColor).
 */
public class LCSMaterialColorQuery extends LCSQuery
{
	private static final long serialVersionUID = 1L;

	/** The material colors of the material-supplier link. */
	public SearchResults findMaterialColorData(LCSMaterialSupplier ms) throws WTException
	{
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable("LCSMaterialColor");
		statement.appendSelectColumn("LCSMaterialColor", "idA2A2");
		// The master id, not the id of this iteration, is bound to the "?" as a Long.
		statement.appendCriteria(new Criteria("LCSMaterialColor", "idA3materialSupplierMasterRe", "?", "="), Long.valueOf(ms.getMasterId()));
		return runDirectQuery(statement);
	}
}
