package com.calrinor.wc.util;

/**
 * The sort order configured for the search results of a type: the setting
 * <code>com.calrinor.wc.util.PropertySortHelper.&lt;type full name&gt;</code>.
 */
public class PropertySortHelper
{
	/** The sort string of the type (its full name, e.g. "Material\Fabric"); null when none is set. */
	public static String get(String typeFullName)
	{
		return LCSProperties.get("com.calrinor.wc.util.PropertySortHelper." + typeFullName);
	}
}
