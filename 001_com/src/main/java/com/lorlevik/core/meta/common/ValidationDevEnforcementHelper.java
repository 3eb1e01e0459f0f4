package com.lorlevik.core.meta.common;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Use the Enum to create a specific logger based on the logger name.
 */
public enum ValidationDevEnforcementHelper {
	LWC("com.lorlevik.core.meta.LWCValidation")
	;

	final Logger logger;

	private ValidationDevEnforcementHelper(String loggerName)
	{
		// Each constant looks up its logger once, by the given name, when the enum initialises.
		this.logger = LogR.getLogger(loggerName);
	}

	public Logger getLogger() {
		return this.logger;
	}
}
