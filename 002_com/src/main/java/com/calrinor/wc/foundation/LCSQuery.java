package com.calrinor.wc.foundation;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.db.QueryStatement;
import com.calrinor.wc.db.QueryTask;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSLog;
import com.calrinor.wc.util.OutOfQueryLimitException;

import wt.fc.ObjectStore;
import wt.fc.ReferenceFactory;
import wt.util.WTException;

/**
 * The base of the query classes: runs statements on the database and turns result rows into
 * objects.
 */
public class LCSQuery implements Externalizable
{
	private static final long serialVersionUID = 1L;
	public static final long EXTERNALIZATION_VERSION_UID = 1L;

	/** The attribute path of the flex type id column of a flex-typed class's table. */
	public static final String TYPED_BRANCH_ID = "typeDefinitionReference.key.branchId";

	/** Writes the format version; a query has no state of its own. */
	public void writeExternal(ObjectOutput output) throws IOException
	{
		output.writeLong(EXTERNALIZATION_VERSION_UID);
	}

	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
	{
		long version = input.readLong();
		if (version != EXTERNALIZATION_VERSION_UID)
		{
			throw new InvalidClassException(LCSQuery.class.getName(), "Local class not compatible: stream version " + version);
		}
	}

	/** Runs the statement (with its paging and limit); the rows as FlexObjects keyed "TABLE.COLUMN". */
	public static SearchResults runDirectQuery(QueryStatement statement) throws WTException
	{
		printStatement(statement);
		try
		{
			return new QueryTask(ObjectStore.get().connection(), statement).runQuery();
		}
		catch (SQLException e)
		{
			throw new WTException(e, "Error running " + statement.getSqlStatement());
		}
		catch (OutOfQueryLimitException e)
		{
			throw new WTException(e, e.getMessage());
		}
	}

	/** Logs the statement with its values. */
	public static void printStatement(QueryStatement statement)
	{
		LCSLog.debug("LCSQuery: " + FormatHelper.formatSQL(statement, true));
	}

	/**
	 * The object the id names: "OR:&lt;class&gt;:&lt;id&gt;" or "VR:&lt;class&gt;:&lt;branch&gt;"
	 * (the latest iteration); a flex type id gives the type. Null for an empty id.
	 */
	public static Object findObjectById(String id) throws WTException
	{
		if (!FormatHelper.hasContent(id))
		{
			return null;
		}
		if (id.startsWith("OR:com.calrinor.wc.flextype.FlexType:"))
		{
			return FlexTypeCache.getFlexType(id);
		}
		return new ReferenceFactory().getReference(id).getObject();
	}

	/** The objects of the rows: the id prefix (e.g. "OR:com.calrinor.wc.moa.LCSMOAObject:") plus the row's value of the key. */
	public static Vector getObjectsFromResults(PreparedQueryStatement statement, String prefix, String key) throws WTException
	{
		return getObjectsFromResults(runDirectQuery(statement), prefix, key);
	}

	public static Vector getObjectsFromResults(SearchResults results, String prefix, String key) throws WTException
	{
		return getObjectsFromResults(results.getResults(), prefix, key);
	}

	public static Vector getObjectsFromResults(Collection rows, String prefix, String key) throws WTException
	{
		Vector v = new Vector();
		for (Object row : rows)
		{
			String id = ((FlexObject) row).getString(key);
			if (FormatHelper.hasContent(id))
			{
				v.add(findObjectById(prefix + id));
			}
		}
		return v;
	}

	/** The object of the first row; null when there is none. */
	public static Object getObjectFromResults(PreparedQueryStatement statement, String prefix, String key) throws WTException
	{
		Vector v = getObjectsFromResults(statement, prefix, key);
		return v.isEmpty() ? null : v.get(0);
	}

	/**
	 * The objects of the ids; each id is split at ":" and its class (part 1) and the part at the
	 * index (the number) name the object.
	 */
	public static Vector getObjectsFromCollection(Collection ids, int index) throws WTException
	{
		Vector v = new Vector();
		if (ids == null)
		{
			return v;
		}
		for (Iterator i = ids.iterator(); i.hasNext();)
		{
			String[] parts = String.valueOf(i.next()).split(":");
			if (parts.length > index && parts.length > 1)
			{
				v.add(findObjectById(parts[0] + ":" + parts[1] + ":" + parts[index]));
			}
		}
		return v;
	}

	/** Paging from the criteria's "fromIndex" and "toIndex" (numbers; others ignored). */
	public void determineRanges(Map criteria, PreparedQueryStatement statement)
	{
		statement.setFromIndex(number(criteria.get("fromIndex")));
		statement.setToIndex(number(criteria.get("toIndex")));
	}

	private static int number(Object o)
	{
		try
		{
			return o == null ? 0 : Integer.parseInt(o.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public void addPossibleSearchCriteria(QueryColumn column, String value, PreparedQueryStatement statement)
	{
		statement.addPossibleSearchCriteria(column, value);
	}

	/** Sorts by the "TABLE.COLUMN" given (with " DESC" for descending), when it has content. */
	public void addPossibleSort(String sortBy, PreparedQueryStatement statement, boolean caseInsensitive)
	{
		if (!FormatHelper.hasContent(sortBy))
		{
			return;
		}
		String s = sortBy.trim();
		boolean desc = s.toUpperCase().endsWith(" DESC");
		if (desc)
		{
			s = s.substring(0, s.length() - 5).trim();
		}
		int dot = s.lastIndexOf('.');
		QueryColumn c = new QueryColumn(dot < 0 ? "" : s.substring(0, dot), s.substring(dot + 1));
		statement.appendSortBy(caseInsensitive ? "UPPER(" + c.getSql() + ")" + (desc ? " DESC" : "") : c.getSql() + (desc ? " DESC" : ""));
	}

	/** Selects the flex type id of the class's rows. */
	public void addFlexTypeInformation(PreparedQueryStatement statement, Class<?> c)
	{
		statement.appendSelectColumn(new QueryColumn(c, TYPED_BRANCH_ID));
	}
}
