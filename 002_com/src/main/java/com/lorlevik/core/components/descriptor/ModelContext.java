package com.lorlevik.core.components.descriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * The context a form component is built in (values of the page being built).
 */
public class ModelContext extends HashMap<String, Object>
{
	private static final long serialVersionUID = 1L;

	public ModelContext()
	{
	}

	public ModelContext(Map<String, Object> values)
	{
		super(values);
	}
}
