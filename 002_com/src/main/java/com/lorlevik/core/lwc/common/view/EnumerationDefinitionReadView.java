package com.lorlevik.core.lwc.common.view;

/**
 * An enumeration (a list of entries kept in the type model).
 */
public interface EnumerationDefinitionReadView
{
	public long getId();

	public String getName();
}
