package com.calrinor.wc.flextype.synchronize;

import java.util.Collection;

import com.lorlevik.core.lwc.common.view.PropertyHolder;
import com.lorlevik.core.lwc.common.view.PropertyHolderWriteView;
import com.lorlevik.core.lwc.common.view.PropertyValueReadView;

import wt.fc.ObjectIdentifier;
import wt.util.WTException;

/**
 * Copies properties of a source definition onto a target definition (a changeable copy);
 * subclasses say which properties and what more to copy.
 */
public abstract class PropertyHolderSynchronizer<R extends PropertyHolder, W extends PropertyHolderWriteView>
{
	private final R source;
	private final W target;
	private final PropertyHolderSynchronizer<?, ?> parent;

	protected PropertyHolderSynchronizer(R source, W target, PropertyHolderSynchronizer<?, ?> parent)
	{
		this.source = source;
		this.target = target;
		this.parent = parent;
	}

	protected R getSource()
	{
		return source;
	}

	/** The target; a WTException when there is none. */
	protected W getTarget() throws WTException
	{
		if (target == null)
		{
			throw new WTException("No target to synchronize " + source.getName() + " with");
		}
		return target;
	}

	protected PropertyHolderSynchronizer<?, ?> getParent()
	{
		return parent;
	}

	protected abstract ObjectIdentifier getSourceContextId();

	protected abstract ObjectIdentifier getTargetContextId() throws WTException;

	protected abstract Collection<PropertyValueReadView> getPropertiesToSynchronize(R source);

	public abstract W synchronize() throws WTException;

	/** Sets the target's properties to the source's values. */
	protected void synchronizeProperties() throws WTException
	{
		for (PropertyValueReadView p : getPropertiesToSynchronize(source))
		{
			getTarget().setPropertyValue(p.getName(), p.getValue());
		}
	}

	public abstract String toString();
}
