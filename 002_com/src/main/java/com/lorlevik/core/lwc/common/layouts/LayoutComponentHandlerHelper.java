package com.lorlevik.core.lwc.common.layouts;

import java.util.ArrayList;
import java.util.List;

/**
 * The registered filters of the attributes layouts may show.
 */
public class LayoutComponentHandlerHelper
{
	private static final List<Object> filters = new ArrayList<Object>();

	/** Registers the filter (once per class). */
	public static synchronized void registerAttributeFilter(Object filter)
	{
		for (Object f : filters)
		{
			if (f.getClass() == filter.getClass())
			{
				return;
			}
		}
		filters.add(filter);
	}

	public static synchronized List<Object> getAttributeFilters()
	{
		return new ArrayList<Object>(filters);
	}
}
