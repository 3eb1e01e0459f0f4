/*
 * Declares this Master type and adds no fields of its own.
 */
package com.calrinor.wc.specification;

import wt.enterprise.Master;

/**
 * A master (FlexSpecMaster).
 */
public class FlexSpecMaster extends Master
{
	private static final long serialVersionUID = 1L;
}
