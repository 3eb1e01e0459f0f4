package com.calrinor.wc.flextype;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import wt.fc.WTObject;
import wt.util.WTException;

/**
 * A node of the flex type tree (a row of table FLEXTYPE). A type inherits the attributes,
 * groups, lifecycle, team and scope definition of its parent; its root names the persisted class
 * (typeClass) its objects belong to.
 */
public class FlexType extends WTObject
{
	private static final long serialVersionUID = 1L;
	String typeName;
	String displayName;
	String typeClass;
	String scopeDefinition;
	String lifecycleName;
	String teamName;
	long parentId;
	Map<String, String> references = new LinkedHashMap<String, String>();
	boolean creatable = true;
	transient FlexType parent;
	transient List<FlexType> children = new ArrayList<FlexType>();
	transient List<FlexTypeAttribute> ownAttributes = new ArrayList<FlexTypeAttribute>();
	transient List<AttributeGroup> ownGroups = new ArrayList<AttributeGroup>();

	public String getTypeName()
	{
		return typeName;
	}

	public String getTypeDisplayName()
	{
		return displayName != null ? displayName : typeName;
	}

	/** The persisted class of this type's objects, e.g. "com.calrinor.wc.product.LCSProduct". */
	public String getTypeClass()
	{
		return typeClass != null || parent == null ? typeClass : parent.getTypeClass();
	}

	public String getTypeScopeDefinition()
	{
		return scopeDefinition != null || parent == null ? scopeDefinition : parent.getTypeScopeDefinition();
	}

	public FlexTypeScopeDefinition getFlexTypeScopeDefinition()
	{
		return FlexTypeScopeDefinitionFactory.getDefinition(getTypeScopeDefinition(), getTypeClass());
	}

	public String getAssignedLifecycleName()
	{
		return lifecycleName != null || parent == null ? lifecycleName : parent.getAssignedLifecycleName();
	}

	public String getAssignedTeamName()
	{
		return teamName != null || parent == null ? teamName : parent.getAssignedTeamName();
	}

	public FlexType getTypeParent()
	{
		return parent;
	}

	public boolean isTypeRoot()
	{
		return parent == null;
	}

	public FlexType getRootType()
	{
		return parent == null ? this : parent.getRootType();
	}

	/** The names from the root down, separated by "\", e.g. "Product\Apparel". */
	public String getFullName()
	{
		return getFullName(false);
	}

	/** With includeRoot false, the root's name is left out ("Apparel"; "" for the root). */
	public String getFullName(boolean includeRoot)
	{
		if (parent == null)
		{
			return includeRoot ? typeName : "";
		}
		String p = parent.getFullName(includeRoot);
		return p.length() == 0 ? typeName : p + "\\" + typeName;
	}

	public String getFullNameDisplay(boolean includeRoot)
	{
		if (parent == null)
		{
			return includeRoot ? getTypeDisplayName() : "";
		}
		String p = parent.getFullNameDisplay(includeRoot);
		return p.length() == 0 ? getTypeDisplayName() : p + "\\" + getTypeDisplayName();
	}

	/** The type's id. */
	public String getIdNumber()
	{
		return String.valueOf(getPersistInfo().getObjectIdentifier().getId());
	}

	/** The type's id; the persisted class is not needed to find it. */
	public String getIdNumber(Class<?> typeClass)
	{
		return getIdNumber();
	}

	/** The ids from the root down, each preceded by "\", e.g. "\2\15". */
	public String getIdPath()
	{
		return (parent == null ? "" : parent.getIdPath()) + "\\" + getIdNumber();
	}

	public Collection<FlexType> getChildren()
	{
		return new ArrayList<FlexType>(children);
	}

	public Collection<FlexType> getAllChildren()
	{
		List<FlexType> all = new ArrayList<FlexType>();
		for (FlexType c : children)
		{
			all.add(c);
			all.addAll(c.getAllChildren());
		}
		return all;
	}

	public Collection<FlexType> getAllCreatableChildren()
	{
		List<FlexType> all = new ArrayList<FlexType>();
		for (FlexType c : getAllChildren())
		{
			if (c.creatable)
			{
				all.add(c);
			}
		}
		return all;
	}

	public Collection<FlexType> getAllViewableChildren()
	{
		return getAllChildren();
	}

	/** True when the given type is this type or one of its ancestors. */
	public boolean isAncestorType(FlexType type)
	{
		for (FlexType t = this; t != null; t = t.parent)
		{
			if (t.equals(type))
			{
				return true;
			}
		}
		return false;
	}

	/** True when the given type is this type or one of its descendants. */
	public boolean isAssignableFrom(FlexType type)
	{
		return type != null && type.isAncestorType(this);
	}

	/** The type named by a reference of this type (or its ancestors), e.g. "SOURCING_CONFIG_TYPE_ID". */
	public FlexType getReferencedFlexType(String key) throws WTException
	{
		String id = references.get(key);
		if (id == null)
		{
			return parent == null ? null : parent.getReferencedFlexType(key);
		}
		return FlexTypeCache.getFlexType(id);
	}

	/** Own and inherited attributes, the parent's first. */
	public Collection<FlexTypeAttribute> getAllAttributes()
	{
		List<FlexTypeAttribute> all = new ArrayList<FlexTypeAttribute>();
		if (parent != null)
		{
			all.addAll(parent.getAllAttributes());
		}
		all.addAll(ownAttributes);
		return all;
	}

	public Collection<FlexTypeAttribute> getAllAttributes(String scope, String level)
	{
		return getAllAttributes(scope, level, false);
	}

	/**
	 * The attributes of the scope and level. A null scope or level matches any (null and null give
	 * the type's whole definition); an attribute of no scope belongs to every scope, and with
	 * singleLevel false an attribute of no level to every level.
	 */
	public Collection<FlexTypeAttribute> getAllAttributes(String scope, String level, boolean singleLevel)
	{
		List<FlexTypeAttribute> l = new ArrayList<FlexTypeAttribute>();
		for (FlexTypeAttribute att : getAllAttributes())
		{
			if (att.matches(scope, level, singleLevel))
			{
				l.add(att);
			}
		}
		return l;
	}

	/** The attributes of the scope and level the object is at. */
	public Collection<FlexTypeAttribute> getAllAttributesUsedBy(FlexTyped typed) throws WTException
	{
		FlexTypeScopeDefinition def = getFlexTypeScopeDefinition();
		return getAllAttributes(def.getScopeUsed(typed), def.getLevelUsed(typed), false);
	}

	public Collection<FlexTypeAttribute> getSearchableAttributes(String scope, String level, boolean singleLevel)
	{
		List<FlexTypeAttribute> l = new ArrayList<FlexTypeAttribute>();
		for (FlexTypeAttribute att : getAllAttributes(scope, level, singleLevel))
		{
			if (att.isAttSearchable())
			{
				l.add(att);
			}
		}
		return l;
	}

	public Collection<FlexTypeAttribute> getSearchResultAttributes(String scope, String level, boolean singleLevel)
	{
		List<FlexTypeAttribute> l = new ArrayList<FlexTypeAttribute>();
		for (FlexTypeAttribute att : getAllAttributes(scope, level, singleLevel))
		{
			if (att.getAttLayoutRow("SEARCH_RESULT_SCOPE", level) > 0 || att.isAttSearchable())
			{
				l.add(att);
			}
		}
		return l;
	}

	public Collection<FlexTypeAttribute> getQuickInfoAttributes(String scope, String level)
	{
		List<FlexTypeAttribute> l = new ArrayList<FlexTypeAttribute>();
		for (FlexTypeAttribute att : getAllAttributes(scope, level, false))
		{
			if ("true".equals(att.getAddtlParam("QUICK_INFO")))
			{
				l.add(att);
			}
		}
		return l;
	}

	/** The attribute of the key (ignoring case), own or inherited. */
	public FlexTypeAttribute getAttribute(String key) throws WTException
	{
		for (FlexTypeAttribute att : getAllAttributes())
		{
			if (att.getAttKey().equalsIgnoreCase(key))
			{
				return att;
			}
		}
		throw new FlexTypeException("com.calrinor.wc.resource.FlexTypeRB", "attributeNotFound_MSG", new Object[] { key, getFullName(true) });
	}

	/** The key of the attribute whose name (the key without type prefix) is given, or the name itself. */
	public String getAttKeyForAttribute(String name)
	{
		for (FlexTypeAttribute att : getAllAttributes())
		{
			if (att.getAttributeName().equalsIgnoreCase(name))
			{
				return att.getAttKey();
			}
		}
		return name;
	}

	/** The upper-cased keys of all attributes. */
	public Collection<String> getAttributeKeyList()
	{
		List<String> l = new ArrayList<String>();
		for (FlexTypeAttribute att : getAllAttributes())
		{
			l.add(att.getAttKey().toUpperCase());
		}
		return l;
	}

	/** The table the object's row is in (its scope and level's table). */
	public String getTableUsed(FlexTyped typed) throws WTException
	{
		FlexTypeScopeDefinition def = getFlexTypeScopeDefinition();
		return def.getTableName(def.getScopeUsed(typed), def.getLevelUsed(typed), typed);
	}

	public Collection<AttributeGroup> getAllAttributeGroups()
	{
		List<AttributeGroup> all = new ArrayList<AttributeGroup>();
		if (parent != null)
		{
			all.addAll(parent.getAllAttributeGroups());
		}
		all.addAll(ownGroups);
		return all;
	}

	/** The groups holding attributes of the scope and level, in sorting order. */
	public Collection<AttributeGroup> getAttributeGroups(String scope, String level)
	{
		List<AttributeGroup> l = new ArrayList<AttributeGroup>();
		for (String name : getAttributeGroupNames(scope, level, false))
		{
			AttributeGroup g = getAttributeGroupObject(name, false);
			l.add(g != null ? g : new AttributeGroup(name, this));
		}
		return l;
	}

	public Collection<String> getAttributeGroupNames(String scope, String level, boolean singleLevel)
	{
		List<String> names = new ArrayList<String>();
		for (FlexTypeAttribute att : getAllAttributes(scope, level, singleLevel))
		{
			String g = att.getAttGroup();
			if (g != null && !names.contains(g))
			{
				names.add(g);
			}
		}
		sortPartialGroupList(names);
		return names;
	}

	/** The attributes of the group at the scope and level. */
	public Collection<FlexTypeAttribute> getAttributeGroup(String groupName, String scope, String level)
	{
		List<FlexTypeAttribute> l = new ArrayList<FlexTypeAttribute>();
		for (FlexTypeAttribute att : getAllAttributes(scope, level, false))
		{
			if (groupName != null && groupName.equals(att.getAttGroup()))
			{
				l.add(att);
			}
		}
		return l;
	}

	public AttributeGroup getAttributeGroupObject(String groupName, boolean display)
	{
		for (AttributeGroup g : getAllAttributeGroups())
		{
			if (g.getGroupName(display).equals(groupName) || g.getGroupName(false).equals(groupName))
			{
				return g;
			}
		}
		return null;
	}

	/** The group's sorting number (0 for a group without one). */
	public int getGroupSortingNumber(String groupName)
	{
		AttributeGroup g = getAttributeGroupObject(groupName, false);
		return g == null ? 0 : g.getSortingNumber();
	}

	public int getGroupSortingNumber(AttributeGroup group)
	{
		return group == null ? 0 : group.getSortingNumber();
	}

	/** Sorts groups (or group names) by their sorting numbers, keeping the order of equal ones. */
	@SuppressWarnings("unchecked")
	public void sortPartialGroupList(List<?> groups)
	{
		Collections.sort((List<Object>) groups, Comparator.comparingInt(g -> g instanceof AttributeGroup ? getGroupSortingNumber((AttributeGroup) g) : getGroupSortingNumber((String) g)));
	}

	public String toString()
	{
		return getFullName(true);
	}

	public String toString(Locale locale)
	{
		return getFullNameDisplay(true);
	}
}
