package com.lorlevik.windchill.install.util;

import org.apache.log4j.Logger;

public class OSUtils {

	static final Logger log = Logger.getLogger(OSUtils.class);

	/**
	 * <P>Executes a unix command to check whether the Solaris system is running on a 64 bit architecture or not.</P>
	 * 
	 * @return true if it runs on 64 bit architecture.
	 */
	public boolean isOnSolaris64BitArch() {
		final String COMMAND = "/usr/bin/isainfo";
		final String ARGUMENT = "-b";
		final String[] COMMAND_LINE = {COMMAND, ARGUMENT};
		UnixCommand command = new UnixCommand(COMMAND_LINE);
		String standardOut = null;
		if (isOnUnix()) {
			standardOut = command.executeUnixCommand();
			return standardOut.contains("64");
		}
		return false;
	}

	/**
	 * <P>Checks whether the current OS is in Windows environment.</P>
	 * 
	 * @return true if current OS is in Windows environment. 
	 */
	protected boolean isOnWindows() {
		return System.getProperty("os.name").toLowerCase().contains("windows");
	}

	/**
	 * <P>Checks whether the current OS is in Unix environment.</P>
	 * 
	 * @return true if current OS is in Unix environment. 
	 */
	protected boolean isOnUnix() {
		return !isOnWindows();
	}

}
