/*
 * Declares this Master type and adds no fields of its own.
 */
package com.calrinor.wc.sourcing;

import wt.enterprise.Master;

/**
 * A master (LCSSourcingConfigMaster).
 */
public class LCSSourcingConfigMaster extends Master
{
	private static final long serialVersionUID = 1L;
}
