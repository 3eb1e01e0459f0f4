package com.lorlevik.netmarkets.util.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of a submitted form.
 */
public class NmCommandBean
{
	private final Map<String, String> parameters = new HashMap<String, String>();

	public NmCommandBean(Map<String, String> parameters)
	{
		this.parameters.putAll(parameters);
	}

	/** The text of the parameter; null when it was not submitted. */
	public String getTextParameter(String name)
	{
		return parameters.get(name);
	}
}
