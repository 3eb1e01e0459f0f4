/*
 * Reads the whole flex type tree from the database in one pass and keeps it in a static map keyed
 * by type id, guarded by the class lock. load creates every type first, then links parents and
 * children, then attaches attributes, groups, references and scope definitions to the types
 * already in the map. Type and attribute lookups read through load, so the first lookup after
 * clear reads every table again. Types can be found by a numeric id, an object reference ending in
 * ":id", a path of names or a class name.
 */
package com.calrinor.wc.flextype;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.fc.ObjectStore;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * The flex types of the database (tables FLEXTYPE, FLEXTYPEATTRIBUTE, FLEXTYPEATTGROUP,
 * FLEXTYPEREFERENCE, FLEXTYPESCOPE), read once and kept; {@link #clear()} makes the next call read
 * them again.
 */
public class FlexTypeCache
{
	private static final Logger logger = LogR.getLogger(FlexTypeCache.class.getName());
	/**
	 * Null until a load succeeds and again after clear; a failed load leaves it null, so the next
	 * lookup tries again.
	 */
	private static Map<Long, FlexType> types;

	public static synchronized void clear()
	{
		types = null;
	}

	/**
	 * On any exception the partly filled map is returned but not kept, so that caller may see
	 * types without links, attributes or groups.
	 */
	static synchronized Map<Long, FlexType> load()
	{
		if (types != null)
		{
			return types;
		}
		Map<Long, FlexType> m = new LinkedHashMap<Long, FlexType>();
		// Scope definitions are rebuilt from FLEXTYPESCOPE on every load; without this, rows would
		// append their entries a second time to definitions left from an earlier load.
		FlexTypeScopeDefinitionFactory.definitions.clear();
		try
		{
			Connection c = ObjectStore.get().connection();
			for (Map<String, String> r : rows(c, "SELECT * FROM FLEXTYPE ORDER BY IDA2A2"))
			{
				FlexType t = new WTSFlexType();
				// The identity must be set before getIdNumber on the map key line, which reads it
				// from the persist info.
				ObjectStore.setIdentity(t, Long.parseLong(r.get("IDA2A2")));
				t.typeName = r.get("TYPENAME");
				t.displayName = r.get("DISPLAYNAME");
				t.typeClass = r.get("TYPECLASS");
				t.scopeDefinition = r.get("SCOPEDEFINITION");
				t.lifecycleName = r.get("LIFECYCLENAME");
				t.teamName = r.get("TEAMNAME");
				// Only the text "0" makes a type not creatable; a null or any other value keeps it
				// creatable.
				t.creatable = !"0".equals(r.get("CREATABLE"));
				t.parentId = r.get("PARENTID") == null ? 0 : Long.parseLong(r.get("PARENTID"));
				m.put(Long.valueOf(t.getIdNumber()), t);
			}
			// Linking waits until every row is read because a parent may have a higher id and so
			// come later in the id order; a type whose parent id has no entry in the map is a
			// root.
			for (FlexType t : m.values())
			{
				t.parent = m.get(t.parentId);
				if (t.parent != null)
				{
					t.parent.children.add(t);
				}
			}
			for (Map<String, String> r : rows(c, "SELECT * FROM FLEXTYPEATTRIBUTE ORDER BY IDA2A2"))
			{
				// Attributes whose type id has no loaded type are skipped.
				FlexType t = m.get(Long.parseLong(r.get("TYPEID")));
				if (t == null)
				{
					continue;
				}
				FlexTypeAttribute a = new FlexTypeAttribute();
				ObjectStore.setIdentity(a, Long.parseLong(r.get("IDA2A2")));
				// Every non-null column is copied under its upper-case name; props ignores case,
				// so the attribute's getters find them.
				for (Map.Entry<String, String> e : r.entrySet())
				{
					if (e.getValue() != null)
					{
						a.props.put(e.getKey(), e.getValue());
					}
				}
				a.owner = t;
				t.ownAttributes.add(a);
			}
			// The SORTINGNUMBER order makes each type's ownGroups come out in sorting order.
			for (Map<String, String> r : rows(c, "SELECT * FROM FLEXTYPEATTGROUP ORDER BY SORTINGNUMBER"))
			{
				FlexType t = m.get(Long.parseLong(r.get("TYPEID")));
				if (t == null)
				{
					continue;
				}
				AttributeGroup g = new AttributeGroup(r.get("GROUPNAME"), t);
				// A group row without IDA2A2 keeps no identity.
				if (r.get("IDA2A2") != null)
				{
					ObjectStore.setIdentity(g, Long.parseLong(r.get("IDA2A2")));
				}
				g.displayName = r.get("DISPLAYNAME");
				g.description = r.get("DESCRIPTION");
				g.groupType = r.get("GROUPTYPE");
				g.backgroundClass = r.get("BACKGROUNDCLASS");
				g.sortingNumber = r.get("SORTINGNUMBER") == null ? 0 : Integer.parseInt(r.get("SORTINGNUMBER"));
				t.ownGroups.add(g);
			}
			for (Map<String, String> r : rows(c, "SELECT * FROM FLEXTYPEREFERENCE"))
			{
				FlexType t = m.get(Long.parseLong(r.get("TYPEID")));
				if (t != null)
				{
					// A later row with the same REFKEY replaces the earlier one.
					t.references.put(r.get("REFKEY"), r.get("REFTYPEID"));
				}
			}
			for (Map<String, String> r : rows(c, "SELECT * FROM FLEXTYPESCOPE ORDER BY SORTINGNUMBER"))
			{
				// Rows sharing a SCOPEDEFINITION add their entries, in SORTINGNUMBER order, to one
				// definition.
				FlexTypeScopeDefinition d = FlexTypeScopeDefinitionFactory.definitions.get(r.get("SCOPEDEFINITION"));
				if (d == null)
				{
					d = new FlexTypeScopeDefinition(r.get("SCOPEDEFINITION"));
					FlexTypeScopeDefinitionFactory.definitions.put(d.name, d);
				}
				FlexTypeScopeDefinition.Entry e = new FlexTypeScopeDefinition.Entry();
				e.scope = r.get("SCOPE");
				e.level = r.get("OBJECTLEVEL");
				e.tableName = r.get("TABLENAME");
				e.className = r.get("CLASSNAME");
				d.entries.add(e);
			}
		}
		catch (Exception e)
		{
			logger.error("Cannot read the flex types", e);
			return m;
		}
		types = m;
		return types;
	}

	private static List<Map<String, String>> rows(Connection c, String sql) throws SQLException
	{
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next())
			{
				Map<String, String> r = new LinkedHashMap<String, String>();
				for (int i = 1; i <= md.getColumnCount(); i++)
				{
					// Names are upper-cased so lookups such as r.get("TYPENAME") work whatever
					// case the driver reports; getString gives null for SQL NULL.
					r.put(md.getColumnName(i).toUpperCase(), rs.getString(i));
				}
				l.add(r);
			}
		}
		return l;
	}

	/**
	 * The type of the id: a number, "OR:com.calrinor.wc.flextype.FlexType:&lt;id&gt;", or else a
	 * type path ("Product\Apparel").
	 */
	public static FlexType getFlexType(String id) throws WTException
	{
		// Null, blank or the text "null" give null rather than an exception.
		if (id == null || id.trim().length() == 0 || "null".equals(id))
		{
			return null;
		}
		String s = id.trim();
		// Example: "OR:com.calrinor.wc.flextype.FlexType:15" becomes "15".
		if (s.indexOf(':') >= 0)
		{
			s = s.substring(s.lastIndexOf(':') + 1);
		}
		try
		{
			// A number not in the map throws, while text that is not a number, e.g.
			// "Product\Apparel", goes to the path lookup with the untrimmed id.
			FlexType t = load().get(Long.parseLong(s));
			if (t == null)
			{
				throw new FlexTypeException("No flex type " + id);
			}
			return t;
		}
		catch (NumberFormatException e)
		{
			return getFlexTypeFromPath(id);
		}
	}

	public static FlexType getFlexType(Long id) throws WTException
	{
		return id == null ? null : getFlexType(id.toString());
	}

	/** The type of the path of names from the root, separated by "\", e.g. "Document\Images Page". */
	public static FlexType getFlexTypeFromPath(String path) throws WTException
	{
		String[] names = path.split("\\\\");
		FlexType t = getFlexTypeRoot(names[0]);
		for (int i = 1; i < names.length && t != null; i++)
		{
			FlexType next = null;
			// When two children share a name the last one wins; when none matches, t becomes null,
			// the loop ends and the exception follows.
			for (FlexType c : t.children)
			{
				if (c.typeName.equals(names[i]))
				{
					next = c;
				}
			}
			t = next;
		}
		if (t == null)
		{
			throw new FlexTypeException("No flex type " + path);
		}
		return t;
	}

	/** The root type of the name, e.g. "Product". */
	public static FlexType getFlexTypeRoot(String rootName) throws WTException
	{
		for (FlexType t : load().values())
		{
			if (t.parent == null && t.typeName.equals(rootName))
			{
				return t;
			}
		}
		throw new FlexTypeException("No root flex type " + rootName);
	}

	/**
	 * The root type of the persisted class, e.g. "com.calrinor.wc.product.LCSProduct", or of the
	 * type of the definition name ("com.calrinor.wc.product.LCSProduct$Footwear").
	 */
	public static FlexType getFlexTypeRootByClass(String className) throws WTException
	{
		for (FlexType t : load().values())
		{
			// The first type, in id order, whose definition name equals the class name gives its
			// root.
			if (className.equals(FlexTypeDefinitionView.nameOf(t)))
			{
				return t.getRootType();
			}
		}
		throw new FlexTypeException("No root flex type of class " + className);
	}

	/** The attribute of the id (the type defining it is its owner); a FlexTypeException when there is none. */
	public static FlexTypeAttribute getFlexTypeAttribute(long id) throws WTException
	{
		for (FlexType t : load().values())
		{
			for (FlexTypeAttribute a : t.ownAttributes)
			{
				// A scan of every type's own attributes; inherited ones are not listed twice, as
				// each attribute sits only in its owner's list.
				if (a.getPersistInfo().getObjectIdentifier().getId() == id)
				{
					return a;
				}
			}
		}
		throw new FlexTypeException("No flex type attribute " + id);
	}

	/** The attribute access rules of the type and access type ("VIEW_ACCESS", "UPDATE_ACCESS"). */
	public static Collection<AttributeAccessRule> getAttributeACLs(FlexType type, String accessType) throws WTException
	{
		return FlexTypeQuery.getAttributeAccessRuleObjects(type, accessType, null, true);
	}

	/** True when the attribute is mapped between a placeholder and the objects made from it. */
	public static boolean isMappedAttribute(FlexType type, FlexTypeAttribute att)
	{
		return isMappedFromAttribute(type, att) || isMappedToAttribute(type, att);
	}

	public static boolean isMappedFromAttribute(FlexType type, FlexTypeAttribute att)
	{
		// The mapping role is compared ignoring case; the type argument is not used.
		return "FROM".equalsIgnoreCase(att.getAttributeMappingRole());
	}

	public static boolean isMappedToAttribute(FlexType type, FlexTypeAttribute att)
	{
		return "TO".equalsIgnoreCase(att.getAttributeMappingRole());
	}
}
