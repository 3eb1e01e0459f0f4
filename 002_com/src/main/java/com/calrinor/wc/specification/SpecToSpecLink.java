package com.calrinor.wc.specification;

import wt.fc.WTObject;

/**
 * A link between specification objects (SpecToSpecLink).
 */
public class SpecToSpecLink extends WTObject
{
	private static final long serialVersionUID = 1L;
}
