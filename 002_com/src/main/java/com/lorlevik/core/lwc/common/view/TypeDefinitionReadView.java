package com.lorlevik.core.lwc.common.view;

import java.util.Collection;

import com.lorlevik.core.meta.common.TypeIdentifier;

/**
 * A type definition: properties, attributes and layouts.
 */
public interface TypeDefinitionReadView extends PropertyHolder
{
	/** True for a type of a persisted class itself (not a sub type defined in the type manager). */
	public boolean isModeled();

	public AttributeDefinitionReadView getAttributeByName(String name);

	public Collection<AttributeDefinitionReadView> getAllAttributes();

	public Collection<LayoutDefinitionReadView> getAllLayouts();

	public TypeIdentifier getTypeIdentifier();
}
