package com.calrinor.wc.flextype;

import java.io.Serializable;
import java.util.Locale;

import com.lorlevik.core.lwc.common.view.PropertyDefinitionReadView;
import com.lorlevik.core.lwc.common.view.PropertyValueReadView;

/**
 * A property value of a flex type, attribute or layout definition (one text for all locales). The
 * properties are defined with fixed ids: displayName 1, description 2, tooltip 3, instantiable 4
 * (others 0).
 */
public class FlexPropertyValue implements PropertyValueReadView, Serializable
{
	private static final long serialVersionUID = 1L;
	private final String name;
	private final Object value;

	public FlexPropertyValue(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	static final java.util.List<String> PROPERTY_IDS = java.util.Arrays.asList("", "displayName", "description", "tooltip", "instantiable");

	public String getName() { return name; }

	public PropertyDefinitionReadView getPropDef()
	{
		final long id = Math.max(0, PROPERTY_IDS.indexOf(name));
		return new PropertyDefinitionReadView()
		{
			public long getId() { return id; }
			public String getName() { return name; }
		};
	}
	public Object getValue() { return value; }
	public String getValueAsString(Locale locale, boolean fallback) { return value == null ? null : value.toString(); }
	public String toString() { return name + "=" + value; }
}
