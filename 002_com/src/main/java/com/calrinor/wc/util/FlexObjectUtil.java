package com.calrinor.wc.util;

import com.calrinor.wc.db.FlexObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Helpers for result rows ({@link FlexObject}s).
 */
public class FlexObjectUtil {

	private FlexObjectUtil() {
	}

	/**
	 * Adds the rows of one result to a union of results of several queries: each row is added as a
	 * new row holding, under each key of unionMap, the row's value of the column the key maps to
	 * (e.g. "COMPONENTNAME" to "LCSDOCUMENT.NAME"), and under each key of constantMap its value.
	 */
	public static void unionFlexObjects(Collection rows, Collection union, Map unionMap, Map constantMap) {
		for (Iterator i = rows.iterator(); i.hasNext();) {
			FlexObject row = (FlexObject) i.next();
			FlexObject unionRow = new FlexObject();
			for (Iterator k = unionMap.entrySet().iterator(); k.hasNext();) {
				Map.Entry e = (Map.Entry) k.next();
				unionRow.put((String) e.getKey(), row.get(e.getValue()));
			}
			for (Iterator k = constantMap.entrySet().iterator(); k.hasNext();) {
				Map.Entry e = (Map.Entry) k.next();
				unionRow.put((String) e.getKey(), e.getValue());
			}
			union.add(unionRow);
		}
	}
}
