package com.lorlevik.core.lwc.common.view;

import java.util.Locale;

/**
 * The value of a named property of a definition (displayName, description, tooltip, instantiable, ...).
 */
public interface PropertyValueReadView
{
	public String getName();

	public Object getValue();

	/** The definition of the property. */
	public PropertyDefinitionReadView getPropDef();

	/** The value as text (localized values in the locale; the default when fallback is true and the locale has none). */
	public String getValueAsString(Locale locale, boolean fallback);
}
