package com.calrinor.wc.moa;

import java.util.Date;

import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.util.FormatHelper;

import wt.enterprise.RevisionControlled;
import wt.fc.WTObject;
import wt.util.WTException;

/**
 * Queries on the rows of multi-object attributes (table LCSMOAOBJECT).
 */
public class LCSMOAObjectQuery extends LCSQuery
{
	private static final long serialVersionUID = 1L;
	private static final String TABLE = "LCSMOAObject";

	/** The rows of every owner for the attribute. */
	public static PreparedQueryStatement findMOACollectionDataQuery(FlexTypeAttribute att) throws WTException
	{
		return findMOACollectionDataQuery(null, att, null, false);
	}

	/**
	 * The rows of the owner (all owners when null) for the attribute (all when null), sorted by the
	 * sort column (by their sorting number when empty); with iterated, only the rows of the
	 * owner's version.
	 */
	public static PreparedQueryStatement findMOACollectionDataQuery(WTObject owner, FlexTypeAttribute att, String sortKey, boolean iterated) throws WTException
	{
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable(TABLE);
		statement.appendSelectColumn(TABLE, "idA2A2");
		statement.appendSelectColumn(TABLE, "sortingNumber");
		if (att != null && att.getRefType() != null)
		{
			for (FlexTypeAttribute a : att.getRefType().getAllAttributes())
			{
				statement.appendSelectColumn(TABLE, a.getColumnName());
			}
		}
		if (owner != null)
		{
			statement.appendCriteria(new Criteria(TABLE, "idA3ownerReference", "?", "="), Long.valueOf(owner.getPersistInfo().getObjectIdentifier().getId()));
			if (iterated && owner instanceof RevisionControlled)
			{
				statement.appendCriteria(new Criteria(TABLE, "ownerVersion", "?", "="), Long.valueOf(((RevisionControlled) owner).getBranchIdentifier()));
			}
		}
		if (att != null)
		{
			statement.appendCriteria(new Criteria(TABLE, "flexTypeAttributeId", "?", "="), Long.valueOf(att.getPersistInfo().getObjectIdentifier().getId()));
		}
		statement.appendSortBy(new QueryColumn(TABLE, FormatHelper.hasContent(sortKey) ? sortKey : "sortingNumber"));
		return statement;
	}

	public static SearchResults findMOACollectionData(WTObject owner, FlexTypeAttribute att, String sortKey) throws WTException
	{
		return runDirectQuery(findMOACollectionDataQuery(owner, att, sortKey, false));
	}

	public static SearchResults findIteratedMOACollectionData(WTObject owner, FlexTypeAttribute att, String sortKey) throws WTException
	{
		return runDirectQuery(findMOACollectionDataQuery(owner, att, sortKey, true));
	}

	/** The owner version's rows that existed at the date (all rows when the date is null). */
	public static SearchResults findEffectiveIteratedMOACollectionData(WTObject owner, FlexTypeAttribute att, String sortKey, Date effectiveDate) throws WTException
	{
		PreparedQueryStatement statement = findMOACollectionDataQuery(owner, att, sortKey, true);
		if (effectiveDate != null)
		{
			statement.appendCriteria(new Criteria(TABLE, "createStampA2", "?", "<="), new java.sql.Timestamp(effectiveDate.getTime()));
		}
		return runDirectQuery(statement);
	}
}
