/*
 * Builds prepared statements on the material-supplier table from a shared base made by linksOf:
 * the links of one material, latest iteration only, excluding rows in the "wrk" checkout state.
 * Each finder adds its own criteria. It then either turns the first row's id into an object
 * through the OR prefix or returns the raw SearchResults. findSamples instead queries the sample
 * table by the sourcing master id.
 */
package com.calrinor.wc.material;

import java.util.Map;

import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.supplier.LCSSupplierMaster;

import wt.fc.Persistable;
import wt.util.WTException;

/**
 * Queries on material-supplier links (table LCSMaterialSupplier) and their samples.
 */
public class LCSMaterialSupplierQuery extends LCSQuery
{
	private static final long serialVersionUID = 1L;
	private static final String TABLE = "LCSMaterialSupplier";
	private static final String PREFIX = "OR:com.calrinor.wc.material.LCSMaterialSupplier:";

	private static PreparedQueryStatement linksOf(LCSMaterialMaster material)
	{
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable(TABLE);
		statement.appendSelectColumn(TABLE, "idA2A2");
		// Criteria given "?" take the bound value that follows; the others compare against the
		// literal they hold.
		statement.appendCriteria(new Criteria(TABLE, "idA3materialMasterReference", "?", "="), id(material));
		statement.appendCriteria(new Criteria(TABLE, "latestiterationInfo", "1", "="));
		statement.appendCriteria(new Criteria(TABLE, "statecheckoutInfo", "wrk", "<>"));
		return statement;
	}

	private static Long id(Persistable p)
	{
		// Binds the database id of the persisted object as a Long.
		return Long.valueOf(p.getPersistInfo().getObjectIdentifier().getId());
	}

	/** The link of the material and supplier (active or not); null when there is none. */
	public static LCSMaterialSupplier findMaterialSupplier(LCSMaterialMaster material, LCSSupplierMaster supplier) throws WTException
	{
		PreparedQueryStatement statement = linksOf(material);
		statement.appendCriteria(new Criteria(TABLE, "idA3supplierMasterReference", "?", "="), id(supplier));
		// When several rows match, getObjectFromResults keeps only the first, in whatever order
		// the database returns, since no sort is added.
		return (LCSMaterialSupplier) getObjectFromResults(statement, PREFIX, "LCSMATERIALSUPPLIER.IDA2A2");
	}

	/** The material's placeholder link; null when it has none. */
	public static LCSMaterialSupplier findPlaceholder(LCSMaterialMaster material) throws WTException
	{
		PreparedQueryStatement statement = linksOf(material);
		statement.appendCriteria(new Criteria(TABLE, "placeholder", "1", "="));
		// No active criterion is added here, so an inactive placeholder link is still returned.
		return (LCSMaterialSupplier) getObjectFromResults(statement, PREFIX, "LCSMATERIALSUPPLIER.IDA2A2");
	}

	/** The material's active links to real (not placeholder) suppliers. The criteria are not used. */
	public static SearchResults findMaterialSuppliers(LCSMaterialMaster material, Map criteria) throws WTException
	{
		PreparedQueryStatement statement = linksOf(material);
		statement.appendCriteria(new Criteria(TABLE, "active", "1", "="));
		// Requiring placeholder 0 drops the placeholder link, so a material that has only a
		// placeholder yields empty results.
		statement.appendCriteria(new Criteria(TABLE, "placeholder", "0", "="));
		return runDirectQuery(statement);
	}

	/** The samples (table LCSSample) made of the material-supplier link. */
	public SearchResults findSamples(LCSMaterialSupplierMaster master) throws WTException
	{
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable("LCSSample");
		statement.appendSelectColumn("LCSSample", "idA2A2");
		statement.appendCriteria(new Criteria("LCSSample", "idA3sourcingMasterReference", "?", "="), id(master));
		return runDirectQuery(statement);
	}
}
