package com.calrinor.wc.flextype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers on collections of attributes.
 */
public class FlexTypeUtil
{
	/** The attributes of the variable type (e.g. "sequence"), in their order. */
	public static Collection<FlexTypeAttribute> getAttsWithType(Collection<FlexTypeAttribute> atts, String variableType)
	{
		List<FlexTypeAttribute> l = new ArrayList<FlexTypeAttribute>();
		for (FlexTypeAttribute att : atts)
		{
			if (att.getAttVariableType().equals(variableType))
			{
				l.add(att);
			}
		}
		return l;
	}

	/** The attributes by key. */
	public static Map<String, FlexTypeAttribute> getAttributeMap(Collection<FlexTypeAttribute> atts)
	{
		Map<String, FlexTypeAttribute> m = new LinkedHashMap<String, FlexTypeAttribute>();
		for (FlexTypeAttribute att : atts)
		{
			m.put(att.getAttKey(), att);
		}
		return m;
	}
}
