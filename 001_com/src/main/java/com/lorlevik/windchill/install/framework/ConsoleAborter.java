package com.lorlevik.windchill.install.framework;

import org.apache.log4j.Logger;

/**
 * Provides support for aborting the application.
 * This particular class performs abort by calling
 * System.exit on the underlying platform.
 */
final class ConsoleAborter extends AbstractAborter {
	/** error log instance. */
	static final Logger log = Logger.getLogger( ConsoleAborter.class );
		
	/**
	 * Construct an aborter that uses the given variable access.
	 */
	public ConsoleAborter(VariableAccess variableAccess) {
        super(variableAccess);
	}
	
	/**
	 * Implementation method to actually perform the abort.
	 * @param exitCode exit code to abort the install with
	 */
	public void abortImpl(int exitCode) {
	    // Terminates the JVM with the given code, so no code after abortInstallation runs in this
	    // process.
	    System.exit(exitCode);
	}
}
