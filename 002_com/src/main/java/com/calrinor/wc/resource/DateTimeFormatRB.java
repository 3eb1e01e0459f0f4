/*
 * Declares date format texts by key: each constant is the key looked up at run time, and its
 * RBEntry holds the default text.
 */
package com.calrinor.wc.resource;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * Date and time formats. Inserts {0}, {1} are filled when the message is formatted.
 */
@RBUUID("com.calrinor.wc.resource.DateTimeFormatRB")
public final class DateTimeFormatRB extends WTListResourceBundle
{
	/**
	 * A Java date pattern: two-digit month, two-digit day, four-digit year.
	 */
	@RBEntry("MM/dd/yyyy")
	public static final String EXPLORER_STANDARD_DATE_ONLY_FORMAT = "EXPLORER_STANDARD_DATE_ONLY_FORMAT";
	/**
	 * The same layout written with percent codes.
	 */
	@RBEntry("%m/%d/%Y")
	public static final String JS_CALENDAR_FORMAT = "jsCalendarFormat";
	/**
	 * The same text as the standard date-only pattern.
	 */
	@RBEntry("MM/dd/yyyy")
	public static final String JS_CALENDAR_INPUT_FORMAT = "jsCalendarInputFormat";
}
