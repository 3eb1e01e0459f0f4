package com.calrinor.wc.season;

import wt.enterprise.Master;

/**
 * The master of a season.
 */
public class LCSSeasonMaster extends Master
{
	private static final long serialVersionUID = 1L;
}
