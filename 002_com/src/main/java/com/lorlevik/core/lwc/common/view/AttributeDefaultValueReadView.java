package com.lorlevik.core.lwc.common.view;

/**
 * The default value of an attribute.
 */
public interface AttributeDefaultValueReadView
{
	public Object getValue();
}
