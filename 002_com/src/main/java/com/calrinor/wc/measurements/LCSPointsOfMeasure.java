package com.calrinor.wc.measurements;

import java.util.Date;

import com.calrinor.wc.foundation.LCSFlexTypedObject;

/**
 * A point of measure of a measurements set; dropped or expired ones no longer count.
 */
public class LCSPointsOfMeasure extends LCSFlexTypedObject
{
	private static final long serialVersionUID = 1L;
	private boolean dropped;
	private Date effectOutDate;

	public boolean isDropped() { return dropped; }
	public void setDropped(boolean b) { dropped = b; }
	public Date getEffectOutDate() { return effectOutDate; }
	public void setEffectOutDate(Date d) { effectOutDate = d; }
}
