package com.lorlevik.core.lwc.common.view;

/**
 * The definition of a property (displayName, description, ...): its id and name.
 */
public interface PropertyDefinitionReadView
{
	public long getId();

	public String getName();
}
