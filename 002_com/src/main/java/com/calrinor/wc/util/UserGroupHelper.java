package com.calrinor.wc.util;

import java.util.Collections;
import java.util.Enumeration;

import wt.org.OrganizationServicesHelper;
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
}
