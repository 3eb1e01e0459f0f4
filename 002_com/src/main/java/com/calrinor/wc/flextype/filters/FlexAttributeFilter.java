package com.calrinor.wc.flextype.filters;

import com.calrinor.wc.flextype.FlexTypeAttribute;

/**
 * Keeps hidden flex attributes out of layouts.
 */
public class FlexAttributeFilter
{
	/** True when the attribute may be shown in a layout. */
	public boolean accept(FlexTypeAttribute att)
	{
		return !att.isAttHidden();
	}
}
