/*
 * A read view of a definition whose properties can be looked up one by one by name or listed
 * together.
 */
package com.lorlevik.core.lwc.common.view;

import java.util.Collection;

/**
 * A definition with named properties.
 */
public interface PropertyHolder extends ReadView
{
	public PropertyValueReadView getPropertyValueByName(String name);

	public Collection<PropertyValueReadView> getAllPropertyValues();
}
