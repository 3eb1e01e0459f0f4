package com.lorlevik.core.lwc.common.view;

import wt.fc.ObjectIdentifier;

/**
 * A layout (attribute arrangement) of a type.
 */
public interface LayoutDefinitionReadView extends PropertyHolder
{
	/** The type the layout is defined on (null: any). */
	public ObjectIdentifier getContextId();

	public boolean isDeleted();

	public LayoutDefinitionWriteView getWritableView();
}
