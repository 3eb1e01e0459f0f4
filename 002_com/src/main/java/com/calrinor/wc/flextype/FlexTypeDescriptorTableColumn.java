package com.calrinor.wc.flextype;

import com.calrinor.wc.client.web.TableColumn;

import java.util.Map;

/**
 * A result column whose value is the id of a flex type: the cell shows the type's name path.
 */
public class FlexTypeDescriptorTableColumn extends TableColumn
{
	private static final long serialVersionUID = 1L;

	public String getDisplayValue(Map<?, ?> row)
	{
		String id = getValue(row, getTableIndex());
		if (id == null || id.length() == 0)
		{
			return "";
		}
		try
		{
			FlexType type = FlexTypeCache.getFlexType(id);
			return type == null ? id : type.getFullName(true);
		}
		catch (Exception e)
		{
			return id;
		}
	}
}
