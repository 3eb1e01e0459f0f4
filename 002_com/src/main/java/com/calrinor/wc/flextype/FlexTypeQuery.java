package com.calrinor.wc.flextype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import wt.fc.ObjectStore;
import wt.fc.Persistable;
import wt.util.WTException;

/**
 * Queries on the type model.
 */
public class FlexTypeQuery
{
	/**
	 * The access rules of the type and, with inherited, its ancestors' (the rules in force on it) or,
	 * without, its descendants' (the rules of its attributes wherever saved below it), of the access
	 * type and attribute key; a null access type or key matches any.
	 */
	public static Collection<AttributeAccessRule> getAttributeAccessRuleObjects(FlexType type, String accessType, String attKey, boolean inherited) throws WTException
	{
		List<String> typeIds = new ArrayList<String>();
		for (FlexType t = type; t != null && (t == type || inherited); t = t.getTypeParent())
		{
			typeIds.add(t.getIdNumber());
		}
		for (FlexType t : inherited ? new ArrayList<FlexType>() : type.getAllChildren())
		{
			typeIds.add(t.getIdNumber());
		}
		List<AttributeAccessRule> l = new ArrayList<AttributeAccessRule>();
		for (Persistable p : ObjectStore.get().readAll(AttributeAccessRule.class.getName(), null))
		{
			AttributeAccessRule r = (AttributeAccessRule) p;
			if (typeIds.contains(r.getTypeId()) && (accessType == null || accessType.equals(r.getAccessType())) && (attKey == null || attKey.equalsIgnoreCase(r.getAttributeKey())))
			{
				l.add(r);
			}
		}
		return l;
	}

	/** The driven (parent-dependent list) attributes of the type. */
	public Collection<FlexTypeAttribute> findDrivenAttributes(FlexType type) throws WTException
	{
		return FlexTypeUtil.getAttsWithType(type.getAllAttributes(), "driven");
	}
}
