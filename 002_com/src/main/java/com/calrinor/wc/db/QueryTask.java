/*
 * Runs a QueryStatement over a JDBC Connection and turns the rows into FlexObjects held in a
 * SearchResults, then adds a count per value for each facet column. runQuery sends prepared
 * statements to runPreparedStatementQuery and plain ones through a Statement, and both paths
 * return empty results early when the statement asks for none. Each path calls
 * createSearchResults, which calls constructResultVector to fill the rows and record the total
 * count in the size field, then processFacets, which builds and runs one grouped count query per
 * facet. Every statement and result set opened here is closed here, but the Connection is left
 * open for the caller.
 */
package com.calrinor.wc.db;

import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSLog;
import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.OutOfQueryLimitException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Execute a QueryStatement on a Connection and process
 * the ResultSet into a SearchResults Object.
 */
public class QueryTask {

	/**
	 * The current query statement used by this task.
	 */
	private QueryStatement queryStatement;

	/**
	 * The db query connection.
	 */
	private java.sql.Connection connection;

	/**
	 * The size of the query result set
	 */
	private int size;

	/**
	 * DEBUG turns on the verbose LCSLog calls, CLASSNAME is their prefix, and MAX_FACETS (default
	 * 10) caps how many facet columns processFacets will query.
	 */
	public static transient boolean DEBUG = LCSProperties.getBoolean("com.calrinor.wc.db.QueryTask.verbose");
	public static transient String CLASSNAME = "QueryTask";
	public static transient int MAX_FACETS = LCSProperties.get("com.calrinor.wc.db.facetLimit", 10);

	/**
	 * Constructor with a query statement & a db connection.
	 */
	public QueryTask(java.sql.Connection con, QueryStatement queryStatement) {
		// Nothing runs here; the statement executes only when runQuery is called.
		this.connection = con;
		this.queryStatement = queryStatement;
	}

	/**
	 * Run the query and return the SearchResults.
	 *
	 * @return search results from the query.
	 */
	public SearchResults runQuery () throws SQLException, OutOfQueryLimitException {

		// Prepared statements take their own path, which makes its own return-no-results check, so
		// the check below covers only plain statements.
		if (this.queryStatement instanceof PreparedQueryStatement) {
			return runPreparedStatementQuery();
		}

		/* provide a facility to return no results */
		if (queryStatement.isReturnNoResults()){
			return getEmptyResults();
		}

		if (DEBUG) { LCSLog.debug("QueryTask.runPreparedStatementQuery: building statement"); }

		// A plain Statement runs the SQL text as it is, with no bind values.
		Statement st = this.connection.createStatement();

		String sql = queryStatement.getSqlStatement();

		if (DEBUG) { LCSLog.debug(CLASSNAME + "runQuery: sql = " + sql); }

		ResultSet results = null;
		SearchResults searchResults = null;

		try {

			results = st.executeQuery(sql);

			// Rows are processed first, and then processFacets runs its own facet statements on
			// the same connection while this result set is still open.
			searchResults = createSearchResults(results);
			searchResults.setFacetMap(this.processFacets());

		}
		catch (SQLException e) {
			LCSLog.debug(CLASSNAME + "runQuery: EXCEPTION OCCURED ON STATEMENT: " + sql );
			throw e;
		} finally {
			// The finally block closes the result set and the statement whether the query
			// succeeded or failed, and the SQLException is rethrown after logging.
			if (DEBUG) { LCSLog.debug("QueryTask.runQuery: Closing results and closing preparedStatement"); }
			if (results!=null) {
				results.close();
			}
			st.close();
		}
		return searchResults;
	}
	/**
	 * Run a PreparedQueryStatement and return the SearchResults
	 *
	 * @return search results from the query.
	 */
	private SearchResults runPreparedStatementQuery () throws SQLException, OutOfQueryLimitException {


		/* provide a facility to return no results */
		if (queryStatement.isReturnNoResults()){
			return getEmptyResults();
		}

		if (DEBUG) { LCSLog.debug("QueryTask.runPreparedStatementQuery: building preparedStatement"); }
		PreparedQueryStatement pqs = (PreparedQueryStatement) queryStatement;
		PreparedStatement preparedStatement = this.connection.prepareStatement(pqs.getSqlStatement());

		// Bind values must be set before executeQuery, and facetSearch later reapplies the same
		// bindings to each facet statement.
		pqs.setStatementBindings(preparedStatement);

		ResultSet results = null;
		SearchResults searchResults = null;

		try {
			results = preparedStatement.executeQuery();
			searchResults = createSearchResults(results);
			searchResults.setFacetMap(this.processFacets());

		}
		catch (SQLException e) {
			LCSLog.debug(CLASSNAME + "runPreparedStatementQuery: EXCEPTION OCCURED ON STATEMENT: " + pqs.getSqlStatement());
			throw e;
		} finally {
			if (DEBUG) { LCSLog.debug("QueryTask.runPreparedStatementQuery: Closing results and closing preparedStatement"); }
			if (results!=null) {
				results.close();
			}
			preparedStatement.close();
		}

		return searchResults;
	}

	@Deprecated
	private Map<String,Map<String,Integer>> processFacets() throws SQLException, OutOfQueryLimitException {

		long start = System.currentTimeMillis();
		HashMap<String,Map<String,Integer>> facetMap = new HashMap<>();

		// An empty facet collection skips all facet work, so the map set on the results is then
		// empty.
		if (this.queryStatement.getFacets().size() > 0) {

			if(this.queryStatement.getFacets().size() > MAX_FACETS) {
				if (DEBUG) { LCSLog.debug(CLASSNAME + " processFacets: max facet count exceeded.  ignoring facets more than " + MAX_FACETS); }
			}

			Iterator i = this.getQueryStatement().getFacets().iterator();
			// Only the first MAX_FACETS columns in iteration order are counted; with 12 facets and
			// a limit of 10, the last 2 are dropped. Keys are upper-cased, so two columns that
			// differ only in case share one entry.
			for (int facetCount = 0; i.hasNext() && facetCount < MAX_FACETS; facetCount++) {

				String facetColumn = (String) i.next();
				facetMap.put(facetColumn.toUpperCase(), facetSearch(this.queryStatement, facetColumn));
			}
		}

		long finish = System.currentTimeMillis();

		if (DEBUG) { LCSLog.debug(CLASSNAME + "processFacets: total time to process " + facetMap.keySet().size() + " facets = " + (finish-start)); }
		if (DEBUG) { LCSLog.debug(CLASSNAME + "processFacets: facetMap = " + facetMap );}

		return facetMap;
	}

	@Deprecated
	private Map<String,Integer> facetSearch(QueryStatement queryStatement, String facetColumn) throws SQLException, OutOfQueryLimitException {

		Map<String,Integer> counts = new HashMap<>();
		PreparedQueryStatement facetStatement = createFacetStatement(queryStatement, facetColumn);
		// The facet statement wraps the original query as a subquery, so the original bind values
		// are applied again in the same order, but only when the main statement is prepared.
		PreparedQueryStatement pqs = (this.queryStatement instanceof PreparedQueryStatement) ? (PreparedQueryStatement) this.queryStatement : null;
		PreparedStatement preparedStatement = this.connection.prepareStatement(facetStatement.getSqlStatement());

		if (pqs != null) {
			pqs.setStatementBindings(preparedStatement);
		}

		ResultSet results = null;

		try {

			results = preparedStatement.executeQuery();


			String facetValue = "";
			Integer facetCount = 0;

			while (results.next()) {
				facetValue = results.getString(1);
				facetCount = results.getInt(2);
				// Rows whose facet value is null or blank are left out of the counts.
				if (facetValue != null && !facetValue.trim().isEmpty() && facetCount != null) {
					counts.put(facetValue, facetCount);
				} else {
					if (DEBUG) { LCSLog.debug("QueryTask.processFacets Skipping " + facetColumn + " facetValue: >" + facetValue + "< facetCount: " + facetCount); }
				}
			}


		}
		catch (SQLException e) {
			LCSLog.debug("QueryTask.processFacets runPreparedStatementQuery: EXCEPTION OCCURED ON STATEMENT: " + this.queryStatement.getSqlStatement());
			LCSLog.debug("QueryTask.processFacets runPreparedStatementQuery: EXCEPTION OCCURED ON FACET STATEMENT: " + FormatHelper.formatSQL(facetStatement, false));
			throw e;
		} finally {
			if (DEBUG) { LCSLog.debug("QueryTask.processFacets: Closing results and closing preparedStatement"); }
			if (results!=null) {
				results.close();
			}
			preparedStatement.close();

		}

		return counts;
	}

	/**
	 * Builds a grouped count over the original query. Every select in the clone gets an alias
	 * (alias0, alias1 and so on) and the facet column is added once more as "facet". The outer
	 * statement then selects facet and its count, grouped by facet.
	 */
	private PreparedQueryStatement createFacetStatement(QueryStatement queryStatement, String facetColumn) {

		// Working on a clone keeps the caller's selects and sorts unchanged.
		QueryStatement clone = queryStatement.clone();

		Collection selects = clone.getSelects();
		clone.clearSelects();

		Iterator iter = selects.iterator();
		int i = 0;
		while (iter.hasNext()) {
			String select = (String)iter.next();
			// Each inner column gets a distinct alias, so with selects A and B the subquery
			// exposes alias0, alias1 and then facet.
			clone.appendDummyColumn(select, "alias" + i++);
		}

		// Sorts are cleared because a grouped count does not depend on row order.
		clone.clearSorts();
		clone.appendDummyColumn(facetColumn, "facet");

		PreparedQueryStatement facetStatement = new PreparedQueryStatement();
		facetStatement.appendSelectColumn("","facet","");
		facetStatement.appendSelectCount("facet", "countOf");
		facetStatement.appendFromStatement(clone, "subquery");
		facetStatement.appendGroupBy("facet");

		return facetStatement;
	}

	/**
	 * Create a SearchResults object based on from the ResultSet.
	 */
	private SearchResults createSearchResults (ResultSet results) throws SQLException, OutOfQueryLimitException {

		SearchResults sr = new SearchResults();

		// constructResultVector must run before setResultsFound, since it is what sets this.size.
		sr.setResults(this.constructResultVector(results));
		sr.setResultsFound(this.size);
		sr.setQueryStatement(this.queryStatement);
		sr.setFromIndex(queryStatement.getFromIndex());
		sr.setToIndex(queryStatement.getToIndex());

		// toIndex is capped at the real count; a page ending at 50 over 37 rows reports toIndex
		// 37.
		if (sr.getToIndex() > sr.getResultsFound()) {
			sr.setToIndex(sr.getResultsFound());
		}


		if (DEBUG) { LCSLog.debug(CLASSNAME + "createSearchResults: returning = " + sr);}
		return sr;
	}

	/**
	 * Create an empty SearchResults object for the current query statement.
	 */
	private SearchResults getEmptyResults () {

		SearchResults sr = new SearchResults();

		sr.setResults(new Vector());
		sr.setResultsFound(0);
		sr.setQueryStatement(this.queryStatement);
		sr.setFromIndex(queryStatement.getFromIndex());
		sr.setToIndex(queryStatement.getToIndex());

		// With no results, any positive toIndex becomes 0.
		if (sr.getToIndex() > sr.getResultsFound()) {
			sr.setToIndex(sr.getResultsFound());
		}

		if (DEBUG) { LCSLog.debug(CLASSNAME + "createSearchResults: returning = " + sr);}
		return sr;
	}

	/**
	 * Construct the search result vector of FlexObjects.
	 *
	 */
	private Vector constructResultVector (ResultSet results) throws SQLException, OutOfQueryLimitException {

		Vector resultVector = new java.util.Vector();
		int resultSize = 0;
		int fromIndex = this.queryStatement.getFromIndex();
		int toIndex = this.queryStatement.getToIndex();
		int queryLimit = this.queryStatement.getQueryLimit();

		String value = null;
		String column = null;
		int index = 1;


		FlexObject flex = null;
		Iterator columnIter = null;

		// resultSize counts every row read, including those outside the page, so this.size ends as
		// the total row count. The window is 1-based and inclusive, so fromIndex 11 and toIndex 20
		// keep rows 11 to 20, and an index of 0 leaves that side open.
		while (results.next()) {

			// Increment the number of results
			resultSize++;
			// Only add the flex object if not outside min & max limits.
			if ( (fromIndex > 0 && resultSize < fromIndex) || (toIndex > 0 && resultSize > toIndex) ) {
				continue;
			}
			if (queryLimit>0) {

				// Without paging, the limit is passed when the row count goes over it; with a
				// limit of 500, row 501 throws.
				if (fromIndex==0 && toIndex==0) {
					if (queryLimit < resultSize) {
						throw new OutOfQueryLimitException("Query result is out of limit. Please provide more search critera"); }
				} else {
					// With paging, only a window wider than 50 rows is checked, against the rows
					// read from fromIndex onward. With fromIndex 1, toIndex 100 and a limit of 60,
					// row 62 gives 61 and throws.
					if ((toIndex-fromIndex)>50) {
						if (queryLimit < (resultSize-fromIndex)) {
							throw new OutOfQueryLimitException("Query result is out of limit. Please provide more search critera"); }
					}
				}
			}

			// Values are read by position in select order, so getSelects must list the columns in
			// the same order as the SQL.
			columnIter = this.queryStatement.getSelects().iterator();
			flex = new FlexObject();
			index = 1;

			while(columnIter.hasNext()) {
				column = (String) columnIter.next();
				value = results.getString(index++);
				if (value!=null) {
					flex.put(column, value );
				} else {
					// A SQL NULL is stored as an empty string, so every FlexObject has a key for
					// every select.
					flex.put(column, "" );
				}

			}

			resultVector.add(flex);

		}

		// size holds the total number of rows, not the page size, and is read by
		// createSearchResults.
		this.size = resultSize;
		return resultVector;
	}

	public final QueryStatement getQueryStatement() {
		return this.queryStatement;
	}

	/**
	 * Swapping the statement or connection changes what the next runQuery uses; results already
	 * returned are not affected.
	 */
	public final void setQueryStatement(QueryStatement queryStatement) {
		this.queryStatement = queryStatement;
	}

	public final java.sql.Connection getConnection() {
		return this.connection;
	}

	public final void setConnection(java.sql.Connection connection) {
		this.connection = connection;
	}

}
