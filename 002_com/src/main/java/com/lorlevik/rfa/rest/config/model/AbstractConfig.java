package com.lorlevik.rfa.rest.config.model;

import java.util.Map;

/**
 * A node of a configuration tree as the REST services answer it: its name, its properties, its
 * labels (by key) and its child configurations (by name).
 */
public class AbstractConfig {

	private String name;
	private Map<String, Object> properties;
	private Map<String, String> labels;
	private Map<String, AbstractConfig> configs;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Map<String, Object> getProperties() { return properties; }
	public void setProperties(Map<String, Object> properties) { this.properties = properties; }
	public Map<String, String> getLabels() { return labels; }
	public void setLabels(Map<String, String> labels) { this.labels = labels; }
	public Map<String, AbstractConfig> getConfigs() { return configs; }
	public void setConfigs(Map<String, AbstractConfig> configs) { this.configs = configs; }
}
