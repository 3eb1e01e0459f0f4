package com.calrinor.wc.flextype.guiHandlers;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.ConstraintDefinitionReadView;

import wt.util.WTException;

/**
 * The legal values of an attribute given by its enumeration constraints.
 */
public class FlexEnumerationConstraintHelper
{
	/** The values by key with their display texts (empty when no constraint enumerates them). */
	public static Map<String, String> getEnumValuesFromConstraints(AttributeDefinitionReadView attribute, Collection<ConstraintDefinitionReadView> constraints) throws WTException
	{
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (constraints != null)
		{
			for (ConstraintDefinitionReadView c : constraints)
			{
				if ("ENUMERATION".equals(c.getRule()))
				{
					m.putAll(c.getEnumerationValues());
				}
			}
		}
		return m;
	}
}
