package com.calrinor.wc.util;

import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;

/**
 * The container the application's objects are created in: the library named by the setting
 * com.calrinor.wc.util.FlexContainerHelper.containerName (default "RFA Library"), in the
 * organization of com.calrinor.wc.util.FlexContainerHelper.organizationName (default
 * "Demo Organization").
 */
public class FlexContainerHelper
{
	public static WTContainerRef getFlexContainer()
	{
		try
		{
			return WTContainerHelper.service.getByPath("/wt.inf.container.OrgContainer=" + getOrganizationContainerName() + "/wt.inf.library.WTLibrary=" + LCSProperties.get("com.calrinor.wc.util.FlexContainerHelper.containerName", "RFA Library"));
		}
		catch (wt.util.WTException e)
		{
			throw new wt.util.WTRuntimeException(e);
		}
	}

	public static String getOrganizationContainerName()
	{
		return LCSProperties.get("com.calrinor.wc.util.FlexContainerHelper.organizationName", "Demo Organization");
	}
}
