package com.calrinor.wc.product;

import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;
import com.calrinor.wc.util.FormatHelper;

import java.util.Iterator;
import java.util.Map;

/**
 * Queries of products.
 */
public class LCSProductQuery {

	private LCSProductQuery() {
	}

	/**
	 * A statement over the products of the product master (id "OR:...:&lt;id&gt;" or the number), in
	 * the table alias PARENTPRODUCT, for callers that join their own tables to it.
	 * @param allIterations every iteration, else only the latest ones
	 * @param selectIds whether the products' ids and master ids are selected
	 * @param criteria further conditions, attribute column to value (null for none)
	 */
	public static PreparedQueryStatement getLinkedProductsQuery(String productMasterId, boolean allIterations, boolean selectIds, Map criteria) {
		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable(LCSProduct.class, "PARENTPRODUCT");
		if (selectIds) {
			statement.appendSelectColumn(new QueryColumn("PARENTPRODUCT", LCSProduct.class, "thePersistInfo.theObjectIdentifier.id"));
			statement.appendSelectColumn(new QueryColumn("PARENTPRODUCT", LCSProduct.class, "masterReference.key.id"));
		}
		statement.appendCriteria(new Criteria(new QueryColumn("PARENTPRODUCT", LCSProduct.class, "masterReference.key.id"), "?", "="),
				Long.valueOf(FormatHelper.getNumericFromOid(productMasterId)));
		if (!allIterations) {
			statement.appendCriteria(new Criteria(new QueryColumn("PARENTPRODUCT", LCSProduct.class, "iterationInfo.latest"), "1", "="));
		}
		if (criteria != null) {
			for (Iterator i = criteria.entrySet().iterator(); i.hasNext();) {
				Map.Entry e = (Map.Entry) i.next();
				statement.addPossibleSearchCriteria("PARENTPRODUCT", (String) e.getKey(), (String) e.getValue());
			}
		}
		return statement;
	}
}
