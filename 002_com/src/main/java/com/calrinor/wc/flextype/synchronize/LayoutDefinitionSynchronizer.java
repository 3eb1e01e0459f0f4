/*
 * Synchronizes one layout: the only property copied is displayName, read from the source layout
 * and written onto the target through the base class's synchronizeProperties, after which the same
 * target view is returned to the caller. The context ids come straight from the two layouts, and
 * canSynch lets a caller skip a target that has been deleted.
 */
package com.calrinor.wc.flextype.synchronize;

import java.util.ArrayList;
import java.util.Collection;

import com.lorlevik.core.lwc.common.view.LayoutDefinitionReadView;
import com.lorlevik.core.lwc.common.view.LayoutDefinitionWriteView;
import com.lorlevik.core.lwc.common.view.PropertyValueReadView;

import wt.fc.ObjectIdentifier;
import wt.util.WTException;

/**
 * Copies a layout's displayName onto the layout of the same name of the synchronized type. A
 * deleted target layout cannot be synchronized.
 */
public class LayoutDefinitionSynchronizer extends PropertyHolderSynchronizer<LayoutDefinitionReadView, LayoutDefinitionWriteView>
{
	public LayoutDefinitionSynchronizer(LayoutDefinitionReadView source, LayoutDefinitionWriteView target, PropertyHolderSynchronizer<?, ?> parent)
	{
		super(source, target, parent);
	}

	protected ObjectIdentifier getSourceContextId() { return getSource().getContextId(); }
	protected ObjectIdentifier getTargetContextId() throws WTException { return getTarget().getContextId(); }

	protected Collection<PropertyValueReadView> getPropertiesToSynchronize(LayoutDefinitionReadView source)
	{
		Collection<PropertyValueReadView> l = new ArrayList<PropertyValueReadView>();
		// A source layout without a displayName gives an empty collection, so
		// synchronizeProperties leaves the target unchanged.
		PropertyValueReadView p = source.getPropertyValueByName("displayName");
		if (p != null)
		{
			l.add(p);
		}
		return l;
	}

	public boolean canSynch() throws WTException
	{
		// getTarget throws a WTException when there is no target, so a missing target makes this
		// check fail instead of returning false.
		return !getTarget().isDeleted();
	}

	public LayoutDefinitionWriteView synchronize() throws WTException
	{
		synchronizeProperties();
		return getTarget();
	}

	public String toString()
	{
		return "Layout : " + getSource().getName();
	}
}
