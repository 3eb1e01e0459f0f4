package com.calrinor.wc.flextype;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import wt.fc.ObjectStore;
import wt.util.WTException;

/**
 * The value tree of driven attributes: the first attribute's values at the top, each value's
 * children the values the next attribute may take with it. The tree's id is the top attribute's
 * id; its nodes are the rows of table FLEXVALUETREENODE (TREEID, NODEID, PARENTID, NODEVALUE,
 * DISPLAY); the attribute of a level has that ATTTREELEVEL and the top attribute's tree.
 */
public class AttributeValueTree
{
	/** A node of the tree. */
	public static class Node
	{
		public final long id;
		public final long parentId;
		public final String value;
		public final String display;

		Node(long id, long parentId, String value, String display)
		{
			this.id = id;
			this.parentId = parentId;
			this.value = value;
			this.display = display;
		}
	}

	private final FlexTypeAttribute top;
	private final List<Node> nodes = new ArrayList<Node>();

	AttributeValueTree(FlexTypeAttribute top) throws WTException
	{
		this.top = top;
		try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement("SELECT NODEID, PARENTID, NODEVALUE, DISPLAY FROM FLEXVALUETREENODE WHERE TREEID = ? ORDER BY NODEID"))
		{
			ps.setLong(1, top.getPersistInfo().getObjectIdentifier().getId());
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					nodes.add(new Node(rs.getLong(1), rs.getLong(2), rs.getString(3), rs.getString(4)));
				}
			}
		}
		catch (SQLException e)
		{
			throw new WTException(e);
		}
	}

	public String getTreeId()
	{
		return String.valueOf(top.getPersistInfo().getObjectIdentifier().getId());
	}

	public List<Node> getNodes()
	{
		return nodes;
	}

	/** The attribute of the level ("1" the top one); null when the tree has no such level. */
	public FlexTypeAttribute getAttributeByTreeAndLevel(String level) throws WTException
	{
		int l = Integer.parseInt(level);
		if (l == 1)
		{
			return top;
		}
		for (FlexTypeAttribute a : top.getAttFlexType().getAllAttributes())
		{
			if (a.getAttTreeLevel() == l && top.equals(treeTop(a)))
			{
				return a;
			}
		}
		return null;
	}

	private static FlexTypeAttribute treeTop(FlexTypeAttribute a) throws WTException
	{
		FlexTypeAttribute t = a;
		for (int i = 0; t.getParentAttribute() != null && i < 20; i++)
		{
			t = t.getParentAttribute();
		}
		return t;
	}

	/** The id of the node of the value below the path of parent values (from the top); "0" when there is none. */
	public String getIdByParentsAndValue(String[] parents, String value)
	{
		long parent = 0;
		for (String p : parents == null ? new String[0] : parents)
		{
			parent = child(parent, p);
			if (parent == 0)
			{
				return "0";
			}
		}
		long id = child(parent, value);
		return String.valueOf(id);
	}

	private long child(long parent, String value)
	{
		for (Node n : nodes)
		{
			if (n.parentId == parent && n.value != null && n.value.equals(value))
			{
				return n.id;
			}
		}
		return 0;
	}
}
