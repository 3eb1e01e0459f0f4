package com.lorlevik.rfa.rest.search.builder;

import com.calrinor.wc.db.FlexObject;
import com.lorlevik.rfa.rest.search.SimpleEntitiesResult;
import com.lorlevik.windchill.connected.plm.restcore.model.Entity;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Turns result rows into entities. Each row is an object of one of the given classes: the row
 * key "&lt;CLASS&gt;.IDA2A2" (the class's simple name, upper case) gives its id
 * "OR:&lt;class&gt;:&lt;id&gt;", which the entity carries as its id and under the given reference
 * key; the other values of the row become its attributes.
 */
public class SimpleEntitiesResultBuilder {

	/**
	 * @param results the rows
	 * @param count how many rows are taken, from the first
	 * @param refKey the attribute name under which each entity carries its object reference
	 * @param types the class names the rows can be objects of
	 */
	public Object buildResult(List<FlexObject> results, int count, String refKey, Collection<String> types) {
		SimpleEntitiesResult result = new SimpleEntitiesResult();
		result.setCount(count);
		for (FlexObject row : results) {
			if (result.getItems().size() >= count) {
				break;
			}
			Entity entity = new Entity();
			for (String type : types) {
				String id = row.getString(type.substring(type.lastIndexOf('.') + 1) + ".IDA2A2");
				if (id != null) {
					entity.setId("OR:" + type + ":" + id);
					entity.setTypeId(type);
					break;
				}
			}
			for (Map.Entry<String, Object> e : row.entrySet()) {
				entity.getAttributes().put(e.getKey(), e.getValue());
			}
			entity.getAttributes().put(refKey, entity.getId());
			result.getItems().add(entity);
		}
		return result;
	}
}
