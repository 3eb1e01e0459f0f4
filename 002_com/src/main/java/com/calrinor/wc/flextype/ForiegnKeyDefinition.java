package com.calrinor.wc.flextype;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import wt.fc.ObjectStore;
import wt.util.WTException;

/**
 * How an object reference attribute refers to objects of a class (a row of table
 * FOREIGNKEYDEFINITION): the class and its table, the column the reference holds (REFCOLUMN),
 * the column or attribute shown for it, and the id prefix of the referenced objects.
 */
public class ForiegnKeyDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String name, refClass, refTable, refColumn, refDisplayColumn, idPrefix, flexTypeClass, flexTypedDisplay, chooserModule, refType;

	/** The definition for the class name (or definition name); null when there is none. */
	public static ForiegnKeyDefinition getForiegnKeyDefinition(String classOrName)
	{
		try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement("SELECT NAME, REFCLASS, REFTABLE, REFCOLUMN, REFDISPLAYCOLUMN, IDPREFIX, FLEXTYPECLASS, FLEXTYPEDDISPLAY, CHOOSERMODULE, REFTYPE FROM FOREIGNKEYDEFINITION WHERE REFCLASS = ? OR NAME = ?"))
		{
			ps.setString(1, classOrName);
			ps.setString(2, classOrName);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
				{
					return null;
				}
				ForiegnKeyDefinition d = new ForiegnKeyDefinition();
				d.name = rs.getString(1);
				d.refClass = rs.getString(2);
				d.refTable = rs.getString(3);
				d.refColumn = rs.getString(4);
				d.refDisplayColumn = rs.getString(5);
				d.idPrefix = rs.getString(6);
				d.flexTypeClass = rs.getString(7);
				d.flexTypedDisplay = rs.getString(8);
				d.chooserModule = rs.getString(9);
				d.refType = rs.getString(10);
				return d;
			}
		}
		catch (SQLException | WTException e)
		{
			throw new IllegalStateException("Could not read the foreign key definition for " + classOrName, e);
		}
	}

	public String getName() { return name; }
	public String getRefClass() { return refClass; }
	public String getRefTable() { return refTable; }
	public String getRefColumn() { return refColumn; }
	public String getRefDisplayColumn() { return refDisplayColumn; }
	/** e.g. "OR:com.calrinor.wc.supplier.LCSSupplier:" */
	public String getIdPrefix() { return idPrefix; }
	public String getFlexTypeClass() { return flexTypeClass; }
	public String getFlexTypedDisplay() { return flexTypedDisplay; }
	public boolean isFlexTyped() { return flexTypeClass != null; }
	public String getChooserModule() { return chooserModule; }
	/** "master", "version" or "object": what the reference holds. */
	public String getRefType() { return refType; }

	/** The display of a referenced object that is not flex typed: its property named as the display column. */
	public String getHarhAttributeDisplay(Object obj) throws WTException
	{
		if (obj == null || refDisplayColumn == null)
		{
			return "";
		}
		for (Method m : obj.getClass().getMethods())
		{
			if (m.getParameterCount() == 0 && m.getName().equalsIgnoreCase("get" + refDisplayColumn))
			{
				try
				{
					Object v = m.invoke(obj);
					return v == null ? "" : v.toString();
				}
				catch (Exception e)
				{
					throw new WTException(e);
				}
			}
		}
		return "";
	}
}
