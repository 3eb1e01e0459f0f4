package com.calrinor.wc.util;

import com.calrinor.wc.client.ClientContext;
import com.calrinor.wc.flextype.FlexTypeAttribute;

/**
 * The current user's rights on types, attribute groups, attributes and objects. Members of the
 * administrators group (setting <code>jsp.main.administratorsGroup</code>, default
 * "Administrators") may do everything. For others an attribute is seen when it is enabled and not
 * hidden, edited when it is also updateable and set on create when it is settable; types,
 * attribute groups and objects are open to every user.
 */
public class ACLHelper
{
	private static final String ADMINISTRATORS_GROUP = LCSProperties.get("jsp.main.administratorsGroup", "Administrators");

	public static boolean hasViewAccess(Object o)
	{
		if (isAdministrator() || !(o instanceof FlexTypeAttribute))
		{
			return true;
		}
		FlexTypeAttribute att = (FlexTypeAttribute) o;
		return att.isAttEnabled() && !att.isAttHidden();
	}

	public static boolean hasEditAccess(Object o)
	{
		return hasViewAccess(o) && (isAdministrator() || !(o instanceof FlexTypeAttribute) || ((FlexTypeAttribute) o).isAttUpdateable());
	}

	public static boolean hasModifyAccess(Object o)
	{
		return hasEditAccess(o);
	}

	public static boolean hasCreateAccess(Object o)
	{
		return hasViewAccess(o) && (isAdministrator() || !(o instanceof FlexTypeAttribute) || ((FlexTypeAttribute) o).isAttSettable());
	}

	private static boolean isAdministrator()
	{
		return ClientContext.getContext().inGroup(ADMINISTRATORS_GROUP);
	}
}
