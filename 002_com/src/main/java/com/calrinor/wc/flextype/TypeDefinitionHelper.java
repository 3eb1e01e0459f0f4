package com.calrinor.wc.flextype;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.calrinor.wc.foundation.LCSQuery;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.LayoutDefinitionReadView;
import com.lorlevik.core.lwc.common.view.PropertyValueReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionReadView;
import com.lorlevik.core.lwc.common.view.TypeDefinitionWriteView;

import wt.fc.ObjectStore;
import wt.util.WTException;

/**
 * The type definition views of the flex types (see {@link FlexTypeDefinitionView} for their
 * names). A type's synchronized type (its twin in another type tree, e.g. a product type's
 * placeholder type) is its reference "SYNCH_TYPE_ID"; its layouts are the rows of FLEXTYPELAYOUT.
 */
public class TypeDefinitionHelper
{
	public static final String SYNCH_REFERENCE = "SYNCH_TYPE_ID";

	/** The view of the type named; a WTException when there is no such type. */
	public static TypeDefinitionReadView getTypeDefView(String name) throws WTException
	{
		for (FlexType t : FlexTypeCache.load().values())
		{
			if (FlexTypeDefinitionView.nameOf(t).equals(name))
			{
				return getTypeDefView(t);
			}
		}
		throw new FlexTypeException("No type definition " + name);
	}

	/** The view of the flex type, with its layouts. */
	public static FlexTypeDefinitionView getTypeDefView(FlexType t) throws WTException
	{
		FlexTypeDefinitionView v = new FlexTypeDefinitionView(t);
		try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement("SELECT NAME, DISPLAYNAME, DELETED FROM FLEXTYPELAYOUT WHERE TYPEID = ? ORDER BY NAME"))
		{
			ps.setLong(1, Long.parseLong(t.getIdNumber()));
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					FlexLayoutDefinitionView l = new FlexLayoutDefinitionView(rs.getString(1), v.getOid());
					l.props.put("displayName", rs.getString(2));
					l.deleted = rs.getInt(3) == 1;
					v.layouts.put(l.getName(), l);
				}
			}
		}
		catch (SQLException e)
		{
			throw new WTException(e);
		}
		return v;
	}

	public static boolean isFlexType(TypeDefinitionReadView view)
	{
		return view instanceof FlexTypeDefinitionView;
	}

	static FlexType flexType(TypeDefinitionReadView view) throws WTException
	{
		if (!(view instanceof FlexTypeDefinitionView))
		{
			throw new FlexTypeException("Not a flex type: " + view);
		}
		return ((FlexTypeDefinitionView) view).type;
	}

	/** The attributes of the type (own and inherited) that are not deleted. */
	public static Collection<AttributeDefinitionReadView> getAllValidAttributes(TypeDefinitionReadView view)
	{
		List<AttributeDefinitionReadView> l = new ArrayList<AttributeDefinitionReadView>();
		for (AttributeDefinitionReadView a : view.getAllAttributes())
		{
			if (!a.isDeleted())
			{
				l.add(a);
			}
		}
		return l;
	}

	public static Set<TypeDefinitionReadView> getFlexDescendantTypeDefViews(TypeDefinitionReadView view) throws WTException
	{
		Set<TypeDefinitionReadView> s = new LinkedHashSet<TypeDefinitionReadView>();
		for (FlexType c : flexType(view).getAllChildren())
		{
			s.add(getTypeDefView(c));
		}
		return s;
	}

	public static TypeDefinitionReadView getRootTypeDefView(TypeDefinitionReadView view) throws WTException
	{
		return getTypeDefView(flexType(view).getRootType());
	}

	/** The parent type's view; null for a root type. */
	public static TypeDefinitionReadView getParentFlexTypeDefView(TypeDefinitionReadView view) throws WTException
	{
		FlexType p = flexType(view).getTypeParent();
		return p == null ? null : getTypeDefView(p);
	}

	/** The type's synchronized type; null when it has none. */
	public static TypeDefinitionReadView getSynchronizedAttributeType(TypeDefinitionReadView view) throws WTException
	{
		FlexType twin = flexType(view).getReferencedFlexType(SYNCH_REFERENCE);
		return twin == null ? null : getTypeDefView(twin);
	}

	/** The type itself when it is of the class, else its synchronized type of the class; null when none. */
	public static TypeDefinitionReadView getSynchTypeDefinition(TypeDefinitionReadView view, String className) throws WTException
	{
		FlexType t = flexType(view);
		for (int i = 0; t != null && i < 10; i++)
		{
			if (className.equals(t.getTypeClass()))
			{
				return getTypeDefView(t);
			}
			t = t.getReferencedFlexType(SYNCH_REFERENCE);
		}
		return null;
	}

	/** The name of the type's scope definition; null for a view of no flex type. */
	public static String getTypeScopeDefinition(TypeDefinitionReadView view)
	{
		return view instanceof FlexTypeDefinitionView ? ((FlexTypeDefinitionView) view).type.getTypeScopeDefinition() : null;
	}

	/** The attribute path of the type id of flex-typed rows. */
	public static String getTypeQueryKey()
	{
		return LCSQuery.TYPED_BRANCH_ID;
	}

	/** The result key part of the type id column. */
	public static String getTypeTableIndex()
	{
		return "BRANCHIDA2TYPEDEFINITIONREFE";
	}

	/**
	 * Stores a changed type definition: its displayName and instantiable, its flex attributes'
	 * displayName, tooltip and description (additional parameter DESCRIPTION), its layouts'
	 * displayName; the types are then read again.
	 */
	public static void update(TypeDefinitionWriteView view) throws WTException
	{
		FlexType t = flexType(view);
		long id = Long.parseLong(t.getIdNumber());
		try
		{
			Connection c = ObjectStore.get().connection();
			try (PreparedStatement ps = c.prepareStatement("UPDATE FLEXTYPE SET DISPLAYNAME = ?, CREATABLE = ? WHERE IDA2A2 = ?"))
			{
				ps.setString(1, text(view.getPropertyValueByName("displayName")));
				ps.setInt(2, "false".equals(text(view.getPropertyValueByName("instantiable"))) ? 0 : 1);
				ps.setLong(3, id);
				ps.executeUpdate();
			}
			for (AttributeDefinitionReadView a : view.getAllAttributes())
			{
				if (a.isModeled())
				{
					continue;
				}
				try (PreparedStatement ps = c.prepareStatement("UPDATE FLEXTYPEATTRIBUTE SET ATTDISPLAY = ?, ATTTOOLTIP = ?, ADDTLPARAMS = ? WHERE IDA2A2 = ?"))
				{
					ps.setString(1, text(a.getPropertyValueByName("displayName")));
					ps.setString(2, text(a.getPropertyValueByName("tooltip")));
					ps.setString(3, withParam(((FlexAttributeDefinitionView) a).att.p("ADDTLPARAMS"), "DESCRIPTION", text(a.getPropertyValueByName("description"))));
					ps.setLong(4, a.getOid().getId());
					ps.executeUpdate();
				}
			}
			for (LayoutDefinitionReadView l : view.getAllLayouts())
			{
				try (PreparedStatement ps = c.prepareStatement("MERGE INTO FLEXTYPELAYOUT (TYPEID, NAME, DISPLAYNAME, DELETED) KEY (TYPEID, NAME) VALUES (?, ?, ?, ?)"))
				{
					ps.setLong(1, id);
					ps.setString(2, l.getName());
					ps.setString(3, text(l.getPropertyValueByName("displayName")));
					ps.setInt(4, l.isDeleted() ? 1 : 0);
					ps.executeUpdate();
				}
			}
		}
		catch (SQLException e)
		{
			throw new WTException(e);
		}
		FlexTypeCache.clear();
	}

	/** The additional parameters ("NAME=value;...") with the parameter set to the value (left out when null). */
	private static String withParam(String params, String name, String value)
	{
		StringBuilder b = new StringBuilder();
		for (String pair : params == null ? new String[0] : params.split(";"))
		{
			if (pair.trim().length() > 0 && !pair.trim().startsWith(name + "="))
			{
				b.append(b.length() == 0 ? "" : ";").append(pair.trim());
			}
		}
		if (value != null)
		{
			b.append(b.length() == 0 ? "" : ";").append(name).append('=').append(value);
		}
		return b.length() == 0 ? null : b.toString();
	}

	private static String text(PropertyValueReadView p)
	{
		return p == null || p.getValue() == null ? null : p.getValue().toString();
	}
}
