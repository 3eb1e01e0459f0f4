package com.lorlevik.windchill.install.framework;

import org.apache.log4j.Logger;

/**
 * Aborts the installer with the exit code and message taken from installer variables.
 * 
 */
public class InstallerAborter extends InstallAction {

	static final Logger log = Logger.getLogger(InstallerAborter.class);
	
	private static final String EXIT_CODE_VAR = "WC_PROMPTED.ABORT.EXIT_CODE";
	private static final String MESSAGE_VAR = "WC_PROMPTED.ABORT.MESSAGE";
	
	public void process() throws Exception {
		// Integer.valueOf throws NumberFormatException if the exit-code variable is null or not a
		// decimal integer, before anything is logged.
		int exitCode = Integer.valueOf(getVariable(EXIT_CODE_VAR));
		String message = getVariable(MESSAGE_VAR);
		logNonLocalizedDebugMessage(message);
		abortInstallation(exitCode);
	}
}
