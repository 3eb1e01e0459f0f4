package com.calrinor.wc.flextype;

import wt.util.WTException;

/**
 * The flex type service: system setup before and after a data load.
 */
public interface FlexTypeService
{
	public void systemSetupPreLoad() throws WTException;

	public void systemSetupPostLoad() throws WTException;

	@Deprecated
	public void systemSetup() throws WTException;
}
