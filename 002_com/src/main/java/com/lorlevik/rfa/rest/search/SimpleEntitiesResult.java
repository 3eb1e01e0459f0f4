package com.lorlevik.rfa.rest.search;

import com.lorlevik.windchill.connected.plm.restcore.model.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The entities found by a search, and how many were asked for.
 */
public class SimpleEntitiesResult {

	private List<Entity> items = new ArrayList<Entity>();
	private int count;

	public List<Entity> getItems() { return items; }
	public void setItems(List<Entity> items) { this.items = items; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
}
