package com.calrinor.wc.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.session.SessionHelper;
import wt.util.WTException;

/**
 * The groups of the organization service.
 */
public class UserGroupHelper
{
	/** Every group. */
	public static Enumeration<?> getWTGroups() throws WTException
	{
		return Collections.enumeration(OrganizationServicesHelper.manager.allGroups());
	}

	/** The name of the administrators group of the site and of each organization. */
	static final String ADMINISTRATORS_GROUP = LCSProperties.get("jsp.main.administratorsGroup", "Administrators");

	/**
	 * The groups of the site (container "/") or, when isSite is false, those of the session user's
	 * organization (container "/wt.inf.container.OrgContainer=&lt;org&gt;"; none for a user of no
	 * organization).
	 */
	public static Enumeration<?> getWTGroups(boolean isSite) throws WTException
	{
		String container = "/";
		if (!isSite)
		{
			WTOrganization org = OrganizationServicesHelper.manager.getOrganization(SessionHelper.manager.getPrincipal());
			if (org == null)
			{
				return Collections.emptyEnumeration();
			}
			container = "/wt.inf.container.OrgContainer=" + org.getName();
		}
		List<WTGroup> groups = new ArrayList<WTGroup>();
		for (WTGroup g : OrganizationServicesHelper.manager.allGroups())
		{
			if (container.equals(g.getContainerPath()))
			{
				groups.add(g);
			}
		}
		return Collections.enumeration(groups);
	}

	/** True when the session user is a member of the site's administrators group. */
	public static boolean isSiteAdmin()
	{
		return inAdministratorsGroup(true);
	}

	/** True when the session user is a member of an organization's administrators group. */
	public static boolean isOrgAdmin()
	{
		return inAdministratorsGroup(false);
	}

	private static boolean inAdministratorsGroup(boolean site)
	{
		try
		{
			for (WTGroup g : OrganizationServicesHelper.manager.parentGroups(SessionHelper.manager.getPrincipal()))
			{
				if (ADMINISTRATORS_GROUP.equals(g.getName()) && "/".equals(g.getContainerPath()) == site)
				{
					return true;
				}
			}
		}
		catch (WTException e)
		{
			LCSLog.debug("UserGroupHelper: cannot read the groups of the session user: " + e.getLocalizedMessage());
		}
		return false;
	}
}
