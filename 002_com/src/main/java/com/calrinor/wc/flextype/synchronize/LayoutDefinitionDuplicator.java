package com.calrinor.wc.flextype.synchronize;

import com.lorlevik.core.lwc.common.view.LayoutDefinitionWriteView;

import wt.util.WTException;

/**
 * Makes a type its own copy of a layout it inherits: the copy's context is the synchronizer's
 * target type.
 */
public class LayoutDefinitionDuplicator
{
	private final LayoutDefinitionWriteView layout;
	private final PropertyHolderSynchronizer<?, ?> parent;

	public LayoutDefinitionDuplicator(LayoutDefinitionWriteView layout, PropertyHolderSynchronizer<?, ?> parent)
	{
		this.layout = layout;
		this.parent = parent;
	}

	public LayoutDefinitionWriteView duplicate() throws WTException
	{
		LayoutDefinitionWriteView copy = layout.getWritableView();
		copy.setContextId(parent.getTargetContextId());
		return copy;
	}
}
