/*
 * Declares a master type that adds nothing to the platform's Master.
 */
package com.calrinor.wc.construction;

import wt.enterprise.Master;

/**
 * A master (LCSConstructionInfoMaster).
 */
public class LCSConstructionInfoMaster extends Master
{
	private static final long serialVersionUID = 1L;
}
