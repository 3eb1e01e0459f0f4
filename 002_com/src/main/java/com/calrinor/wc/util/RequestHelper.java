package com.calrinor.wc.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the parameters of a request.
 */
public class RequestHelper
{
	/**
	 * The request's parameters by name; a parameter given several times holds its values
	 * delimited as a multi-value (MOA) string.
	 */
	public static Map<String, String> hashRequest(HttpServletRequest request)
	{
		Map<String, String> m = new HashMap<String, String>();
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();)
		{
			String name = names.nextElement();
			String[] values = request.getParameterValues(name);
			m.put(name, values == null || values.length == 0 ? "" : values.length == 1 ? values[0] : MOAHelper.toMOAString(java.util.Arrays.asList(values)));
		}
		return m;
	}
}
