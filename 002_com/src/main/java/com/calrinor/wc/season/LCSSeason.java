/*
 * A season whose getMaster returns its master already typed as LCSSeasonMaster.
 */
package com.calrinor.wc.season;

import com.calrinor.wc.foundation.LCSRevisionControlled;

/**
 * A season.
 */
public class LCSSeason extends LCSRevisionControlled
{
	private static final long serialVersionUID = 1L;

	/**
	 * The cast throws ClassCastException if the master is of another Master type.
	 */
	public LCSSeasonMaster getMaster() { return (LCSSeasonMaster) super.getMaster(); }
}
