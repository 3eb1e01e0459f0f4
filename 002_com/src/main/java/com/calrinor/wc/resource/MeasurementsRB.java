package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Texts of measurements. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.MeasurementsRB")
public final class MeasurementsRB extends WTListResourceBundle
{
	@RBEntry("Fraction")
	public static final String FRACTION_LBL = "fraction_LBL";
}
