package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Names of units of measure. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.UOMRendererRB")
public final class UOMRendererRB extends WTListResourceBundle
{
	@RBEntry("in")
	public static final String SI_LENGTH_IN = "si.Length.in";
	@RBEntry("cm")
	public static final String SI_LENGTH_CM = "si.Length.cm";
	@RBEntry("ft")
	public static final String SI_LENGTH_FT = "si.Length.ft";
	@RBEntry("m")
	public static final String SI_LENGTH_M = "si.Length.m";
}
