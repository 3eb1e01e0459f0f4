package com.calrinor.wc.flextype;

import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;

/**
 * Where an attribute's values are kept in the table of a persisted class.
 */
public class ColumnAllocationInfo
{
	private final AttributeDefinitionReadView attribute;
	private final Class<?> businessClass;

	public ColumnAllocationInfo(AttributeDefinitionReadView attribute, Class<?> businessClass)
	{
		this.attribute = attribute;
		this.businessClass = businessClass;
	}

	public String getAttributeName()
	{
		return attribute == null ? null : attribute.getName();
	}

	/** The column (upper case); null when the attribute has none. */
	public String getColumnName()
	{
		String c = attribute == null ? null : attribute.getDatabaseColumnsLabel();
		return c == null ? null : c.toUpperCase();
	}

	public Class<?> getBusinessClass()
	{
		return businessClass;
	}
}
