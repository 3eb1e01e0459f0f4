package com.lorlevik.core.lwc.common.view;

import wt.fc.ObjectIdentifier;

/**
 * A read-only view of a definition of the type model (type, attribute, layout).
 */
public interface ReadView
{
	public ObjectIdentifier getOid();

	public String getName();
}
