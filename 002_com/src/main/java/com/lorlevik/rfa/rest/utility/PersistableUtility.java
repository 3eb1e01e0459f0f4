package com.lorlevik.rfa.rest.utility;

import wt.fc.Persistable;
import wt.fc.ReferenceFactory;
import wt.util.WTException;

/**
 * Finds stored objects by their reference string ("OR:&lt;class&gt;:&lt;id&gt;").
 */
public class PersistableUtility {

	public Persistable getPersistable(String id) throws WTException {
		return new ReferenceFactory().getReference(id).getObject();
	}
}
