package com.calrinor.wc.util.setup;

import wt.util.WTException;

/**
 * The whole system set-up: before-load then after-load steps.
 */
public class SystemSetup
{
	public static void doSystemSetup() throws WTException
	{
		SystemSetupPreLoad.doSystemSetup();
		SystemSetupPostLoad.doSystemSetup();
	}
}
