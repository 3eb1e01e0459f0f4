package com.lorlevik.core.lwc.common.view;

/**
 * A changeable copy of a type definition.
 */
public interface TypeDefinitionWriteView extends TypeDefinitionReadView, PropertyHolderWriteView
{
	/** Replaces the attribute of the same name. */
	public void setAttribute(AttributeDefinitionWriteView attribute);

	/** Replaces the layout of the same name (or adds it). */
	public void setLayout(LayoutDefinitionWriteView layout);
}
