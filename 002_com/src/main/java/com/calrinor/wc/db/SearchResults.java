/*
 * Carries a query's outcome as a plain holder: setters fill it in, and getters return the held
 * objects themselves, not copies. The producing statement is transient, so serialization drops it,
 * while rows, counts, page bounds and facets travel along.
 */
package com.calrinor.wc.db;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The rows of a query (FlexObjects), how many were found, the page they are and the facet counts.
 */
public class SearchResults implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Vector results = new Vector();
	private int resultsFound;
	private int fromIndex;
	private int toIndex;
	private transient QueryStatement queryStatement;
	private Map<String, Map<String, Integer>> facetMap = new HashMap<String, Map<String, Integer>>();

	public Vector getResults() { return results; }
	/**
	 * A Vector is kept as given, so later changes by the caller show here; any other collection is
	 * copied into a new Vector.
	 */
	public void setResults(Collection results) { this.results = results instanceof Vector ? (Vector) results : new Vector(results); }
	public int getResultsFound() { return resultsFound; }
	public void setResultsFound(int resultsFound) { this.resultsFound = resultsFound; }
	public int getFromIndex() { return fromIndex; }
	public void setFromIndex(int fromIndex) { this.fromIndex = fromIndex; }
	public int getToIndex() { return toIndex; }
	public void setToIndex(int toIndex) { this.toIndex = toIndex; }
	public QueryStatement getQueryStatement() { return queryStatement; }
	public void setQueryStatement(QueryStatement queryStatement) { this.queryStatement = queryStatement; }
	/** Counts by value, by upper-case facet column. */
	public Map<String, Map<String, Integer>> getFacetMap() { return facetMap; }
	/**
	 * Replaces the whole map; a null given here is returned as is by the getter.
	 */
	public void setFacetMap(Map<String, Map<String, Integer>> facetMap) { this.facetMap = facetMap; }

	public String toString()
	{
		return "SearchResults[found=" + resultsFound + ", rows=" + results + "]";
	}
}
