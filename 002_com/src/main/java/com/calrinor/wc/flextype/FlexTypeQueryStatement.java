package com.calrinor.wc.flextype;

import java.util.ArrayList;
import java.util.List;

import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.QueryColumn;

import wt.util.WTException;

/**
 * A statement on the objects of a flex type: its primary table is the table of the type's scope
 * and level, restricted to the type (and its descendants), and attributes are named by key.
 */
public class FlexTypeQueryStatement extends PreparedQueryStatement
{
	private static final long serialVersionUID = 1L;
	private FlexType type;
	private String primaryTable;

	public void setPrimaryTable(String table)
	{
		primaryTable = table;
		appendFromTable(table);
	}

	public String getPrimaryTable()
	{
		return primaryTable;
	}

	public void setType(FlexType type, String scope, String level) throws WTException
	{
		setType(type, scope, level, true, false);
	}

	/**
	 * Selects from the table of the type's scope and level, rows of the type (with includeChildren
	 * also of its descendants); with selectTypeId the rows' type id is selected too.
	 */
	public void setType(FlexType type, String scope, String level, boolean includeChildren, boolean selectTypeId) throws WTException
	{
		this.type = type;
		setPrimaryTable(type.getFlexTypeScopeDefinition().getTableName(scope, level, type));
		List<Long> ids = new ArrayList<Long>();
		ids.add(Long.valueOf(type.getIdNumber()));
		if (includeChildren)
		{
			for (FlexType c : type.getAllChildren())
			{
				ids.add(Long.valueOf(c.getIdNumber()));
			}
		}
		QueryColumn typeColumn = new QueryColumn(primaryTable, "branchIdA2typeDefinitionRefe");
		appendInCriteria(typeColumn, ids);
		if (selectTypeId)
		{
			appendSelectColumn(typeColumn);
		}
	}

	/** Selects the attribute's column of the primary table. */
	public void appendFlexSelectColumn(FlexTypeAttribute att)
	{
		appendSelectColumn(primaryTable, att.getColumnName());
	}

	public void appendFlexSelectColumn(String attKey) throws WTException
	{
		appendFlexSelectColumn(type.getAttribute(attKey));
	}

	/** A condition on the attribute of the key: column operator value, ignoring case when ignoreCase is true. */
	public void appendFlexCriteria(String attKey, String value, String operator, boolean ignoreCase) throws WTException
	{
		FlexTypeAttribute att = type.getAttribute(attKey);
		if (ignoreCase && !att.isNumericDatatype())
		{
			appendAndIfNeeded();
			where.append("UPPER(").append(primaryTable).append('.').append(att.getColumnName()).append(") ").append(operator).append(" UPPER(?)");
			bindings.add(value);
		}
		else
		{
			appendCriteria(new Criteria(primaryTable, att.getColumnName(), "?", operator), value);
		}
	}
}
