package com.lorlevik.core.lwc.common.view;

/**
 * A changeable definition with named properties.
 */
public interface PropertyHolderWriteView extends PropertyHolder
{
	public void setPropertyValue(String name, Object value);
}
