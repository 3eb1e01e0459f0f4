/*
 * Base message bundle for the install rules, mapping each key constant to its default text through
 * the RBEntry annotations.
 */
package com.lorlevik.windchill.install.rules;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * The RBUUID value matches this class's fully qualified name and identifies the bundle.
 */
@RBUUID("com.lorlevik.windchill.install.rules.rulesResource")
public final class rulesResource extends WTListResourceBundle {
	/**
	 * Each constant's value, "0" through "5", is the lookup key rather than the message; {0} is
	 * filled with one argument at format time.
	 */
	@RBEntry("Java Virtual Machine version found: '{0}'.")
	public static final String JAVA_VM_FOUND = "0";

	@RBEntry("*** Installation is not supported with this Java Virtual Machine: '{0}'.")
	public static final String UNSUPPORTED_JAVA_VM = "1";

	@RBEntry("* WARNING: We are temporarily allowing installation on an unsupported install configuration *")
	public static final String INSTALL_CONFIG_WARNING = "2";

	/**
	 * Border rows of asterisks, suited to framing a boxed notice such as the warning above.
	 */
	@RBEntry("*                                                                                           *")
	public static final String TWO_STARS = "3";

	@RBEntry("*********************************************************************************************")
	public static final String LOTS_OF_STARS = "4";

	@RBEntry("This installer must only be run by the PTC Solution Installer.  See the Windchill Installation and Configuration Guide - Advanced for more details.")
	public static final String OUTSIDE_SOLUTION_INSTALLER = "5";

}
