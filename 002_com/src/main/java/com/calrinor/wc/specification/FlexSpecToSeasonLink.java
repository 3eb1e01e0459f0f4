package com.calrinor.wc.specification;

import wt.fc.WTObject;

/**
 * A link between specification objects (FlexSpecToSeasonLink).
 */
public class FlexSpecToSeasonLink extends WTObject
{
	private static final long serialVersionUID = 1L;
}
