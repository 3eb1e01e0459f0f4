package com.calrinor.wc.load;

import com.calrinor.wc.util.LCSProperties;

/**
 * Settings and output shared by the load and extract tools.
 */
public class LoadCommon {

	public static final boolean DEBUG = LCSProperties.getBoolean("com.calrinor.wc.load.LoadCommon.verbose"); //$NON-NLS-1$

	private LoadCommon() {
	}

	/**
	 * Shows a message to the user running the tool.
	 */
	public static void display(String message) {
		System.out.println(message);
	}
}
