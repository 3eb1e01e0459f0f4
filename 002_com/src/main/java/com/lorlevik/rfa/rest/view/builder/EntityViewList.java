package com.lorlevik.rfa.rest.view.builder;

import com.lorlevik.windchill.connected.plm.restcore.model.Entity;

import java.util.List;

/**
 * The answer of the views service: the views found, as entities, and the id of the default view.
 */
public class EntityViewList {

	private List<Entity> items;
	private String defaultViewId;

	public List<Entity> getItems() { return items; }
	public void setItems(List<Entity> items) { this.items = items; }
	public String getDefaultViewId() { return defaultViewId; }
	public void setDefaultViewId(String defaultViewId) { this.defaultViewId = defaultViewId; }
}
