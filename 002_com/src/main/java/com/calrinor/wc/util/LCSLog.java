package com.calrinor.wc.util;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * The application's debug log (logger "com.calrinor.wc").
 */
public class LCSLog
{
	private static final Logger logger = LogR.getLogger("com.calrinor.wc");

	public static void debug(String s)
	{
		logger.debug(s);
	}
}
