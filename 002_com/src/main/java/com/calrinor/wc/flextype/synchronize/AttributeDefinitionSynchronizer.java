/*
 * Synchronizes one attribute definition as part of a PropertyHolderSynchronizer tree. It supplies
 * the context type ids of the source and target, and it chooses which source properties get
 * copied. synchronize runs the inherited synchronizeProperties and then hands back the target
 * view.
 */
package com.calrinor.wc.flextype.synchronize;

import java.util.ArrayList;
import java.util.Collection;

import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionWriteView;
import com.lorlevik.core.lwc.common.view.PropertyValueReadView;

import wt.fc.ObjectIdentifier;
import wt.util.WTException;

/**
 * Copies a synchronized attribute's displayName, description and tooltip onto the same attribute
 * of the synchronized type.
 */
public class AttributeDefinitionSynchronizer extends PropertyHolderSynchronizer<AttributeDefinitionReadView, AttributeDefinitionWriteView>
{
	/**
	 * Only these three names are considered, always in this order.
	 */
	private static final String[] PROPERTIES = { "displayName", "description", "tooltip" };

	public AttributeDefinitionSynchronizer(AttributeDefinitionReadView source, AttributeDefinitionWriteView target, PropertyHolderSynchronizer<?, ?> parent)
	{
		super(source, target, parent);
	}

	protected ObjectIdentifier getSourceContextId() { return getSource().getContextTypeView().getOid(); }
	protected ObjectIdentifier getTargetContextId() throws WTException { return getTarget().getContextTypeView().getOid(); }

	protected Collection<PropertyValueReadView> getPropertiesToSynchronize(AttributeDefinitionReadView source)
	{
		Collection<PropertyValueReadView> l = new ArrayList<PropertyValueReadView>();
		for (String name : PROPERTIES)
		{
			PropertyValueReadView p = source.getPropertyValueByName(name);
			// Properties the source lacks are skipped, so the list holds between zero and three
			// entries.
			if (p != null)
			{
				l.add(p);
			}
		}
		return l;
	}

	public AttributeDefinitionWriteView synchronize() throws WTException
	{
		synchronizeProperties();
		// Returns the target from getTarget once its properties have been copied.
		return getTarget();
	}

	public String toString()
	{
		return "Attribute : " + getSource().getName();
	}
}
