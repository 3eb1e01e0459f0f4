package com.lorlevik.rfa.rest.config.logic;

import com.calrinor.wc.util.LCSProperties;
import com.calrinor.wc.util.RB;
import com.lorlevik.rfa.rest.config.model.AbstractConfig;

import java.util.HashMap;
import java.util.Map;

import wt.util.WTException;
import wt.util.WTMessage;

/**
 * Base of the builders of configuration trees: reads settings with their defaults and labels
 * from resource bundles, and makes the nodes.
 */
public abstract class ConfigLogicBuilder {

	public abstract AbstractConfig buildConfig() throws WTException;

	/**
	 * The settings named by the keys of the map, each read through {@link #getProperty} with the
	 * map's value as its default.
	 */
	protected Map<String, Object> getLCSProperties(Map<String, Object> defaults) {
		Map<String, Object> values = new HashMap<>();
		for (Map.Entry<String, Object> e : defaults.entrySet()) {
			values.put(e.getKey(), getProperty(e.getKey(), e.getValue()));
		}
		return values;
	}

	/**
	 * The setting, or the default when it is unset; with a Boolean default the setting is read as
	 * a flag.
	 */
	protected Object getProperty(String key, Object defaultValue) {
		String value = LCSProperties.get(key);
		if (value == null) {
			return defaultValue;
		}
		if (defaultValue instanceof Boolean) {
			return Boolean.valueOf(LCSProperties.getBoolean(key));
		}
		return value;
	}

	/**
	 * The text of the key in the bundle.
	 */
	protected String getLabel(String bundle, String key) {
		return WTMessage.getLocalizedMessage(bundle, key, RB.objA);
	}

	protected AbstractConfig getConfigObject(String name, Map<String, Object> properties, Map<String, String> labels, Map<String, AbstractConfig> configs) {
		AbstractConfig config = new AbstractConfig();
		config.setName(name);
		config.setProperties(properties);
		config.setLabels(labels);
		config.setConfigs(configs);
		return config;
	}
}
