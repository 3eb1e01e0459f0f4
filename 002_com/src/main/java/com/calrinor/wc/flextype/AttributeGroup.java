package com.calrinor.wc.flextype;

import wt.fc.WTObject;

/**
 * A named group of a type's attributes (a row of table FLEXTYPEATTGROUP, its id IDA2A2), shown
 * together.
 */
public class AttributeGroup extends WTObject
{
	private static final long serialVersionUID = 1L;
	String groupName;
	String displayName;
	String description;
	String groupType;
	String backgroundClass;
	int sortingNumber;
	transient FlexType type;

	public AttributeGroup(String groupName, FlexType type)
	{
		this.groupName = groupName;
		this.type = type;
	}

	public String getGroupName()
	{
		return groupName;
	}

	/** The display name when display is true (the name when there is none). */
	public String getGroupName(boolean display)
	{
		return display && displayName != null ? displayName : groupName;
	}

	public String getDescription()
	{
		return description;
	}

	public String getGroupType()
	{
		return groupType;
	}

	public String getBackgroundClass()
	{
		return backgroundClass;
	}

	public FlexType getGroupFlexType()
	{
		return type;
	}

	public int getSortingNumber()
	{
		return sortingNumber;
	}

	public String toString()
	{
		return groupName;
	}
}
