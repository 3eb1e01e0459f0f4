package com.lorlevik.core.lwc.common.view;

import wt.fc.ObjectIdentifier;

/**
 * A changeable copy of a layout.
 */
public interface LayoutDefinitionWriteView extends LayoutDefinitionReadView, PropertyHolderWriteView
{
	public void setContextId(ObjectIdentifier contextId);
}
