/*
 * Finds the season-product link rows of one product version that point at a placeholder, by
 * building a prepared statement and running it as a direct query.
 */
package com.calrinor.wc.placeholder;

import java.util.Collection;

import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.util.FormatHelper;

import wt.util.WTException;

/**
 * Queries on placeholders.
 */
public class PlaceholderQuery extends LCSQuery
{
	private static final long serialVersionUID = 1L;

	/** The season links (rows) of the product version ("VR:...:&lt;branch&gt;") that have a placeholder. */
	public Collection findSPLsWithPlaceholder(String productVersionId) throws WTException
	{
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable("LCSSeasonProductLink");
		statement.appendSelectColumn("LCSSeasonProductLink", "idA2A2");
		// Binds the numeric part of the version id against roleBObjectId, the link's product side.
		statement.appendCriteria(new Criteria("LCSSeasonProductLink", "roleBObjectId", "?", "="), Long.valueOf(FormatHelper.getNumericFromOid(productVersionId)));
		// IS NOT NULL takes no bound value, so only links with a placeholder remain.
		statement.appendCriteria(new Criteria("LCSSeasonProductLink", "idA3placeholderReference", "", "IS NOT NULL"));
		return runDirectQuery(statement).getResults();
	}
}
