package com.lorlevik.windchill.connected.plm.restcore.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object as the REST services answer it: its id (the object reference string), its type
 * and its attribute values by name.
 */
public class Entity {

	private String id;
	private String typeId;
	private Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTypeId() { return typeId; }
	public void setTypeId(String typeId) { this.typeId = typeId; }
	public Map<String, Object> getAttributes() { return attributes; }
	public void setAttributes(Map<String, Object> attributes) { this.attributes = attributes; }
}
