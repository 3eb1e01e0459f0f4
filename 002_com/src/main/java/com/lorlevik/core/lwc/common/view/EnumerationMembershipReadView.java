package com.lorlevik.core.lwc.common.view;

/**
 * The membership of an entry in an enumeration.
 */
public interface EnumerationMembershipReadView
{
	public EnumerationEntryReadView getMember();

	public EnumerationDefinitionReadView getEnumeration();
}
