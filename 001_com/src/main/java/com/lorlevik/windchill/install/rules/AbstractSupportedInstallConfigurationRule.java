package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.framework.Platform;
import com.lorlevik.windchill.install.framework.VariableNaming;

import org.apache.log4j.Logger;

public abstract class AbstractSupportedInstallConfigurationRule extends InstallRule {

	static final Logger log = Logger.getLogger(AbstractSupportedInstallConfigurationRule.class);

	private static final String ENABLE_OS_CHECKS_IN_PTC_DOMAIN = "WC.ifw.relaxChecksInPtcDomain";

	/**
	 * These fields are static, so every instance and subclass shares them. version_java_vm is read
	 * once and then reused.
	 */
	private static String version_java_vm = null;
	/**
	 * Stays true until the first evaluate call finishes, so one-time logging fires throughout that
	 * first call.
	 */
	private static boolean first_pass = true;
	private static boolean in_ptc_domain;
	private static final String SDE_DEBUG = VariableNaming.getVariableNameForEnvironmentVariable("SDE_DEBUG");
	private static boolean debug_mode = false;

	public boolean evaluate() {

		boolean supportedOS = false;
		boolean supportedOSWhenWide = false;
		boolean supportedJavaVM = false;
		boolean supportedJavaVMWhenWide = false;
		boolean relaxedChecks = false;
		boolean wide = Platform.isWIDE();
		boolean forceFailure = false;

		// Refreshed on every call. isSupportedJavaVMWhenWIDE reads it, so this assignment must
		// come before the Java checks.
		in_ptc_domain = Platform.inPtcDomain();

		// Debug output is on when the SDE_DEBUG environment variable contains
		// ":AbstractSupportedInstallConfigurationRule:". It is read on the first pass only.
		if (first_pass) {
			String value = getVariable(SDE_DEBUG);
			if (value != null) {
				debug_mode = (value.indexOf(":AbstractSupportedInstallConfigurationRule:") != -1);
			}
		}

		printDebugMessage("Checking for supported Operating System");
		// Both values start equal. The WIDE fallback below replaces only the WhenWide value.
		supportedOS = supportedOSWhenWide = isSupportedOS();

		// If the OS is not supported and this is not WIDE, check for supported OSes when WIDE
		if (!(supportedOS || wide)) {
			printDebugMessage("Checking for supported Operating System when WIDE");

			supportedOSWhenWide = Platform.onSupportedOSWhenWIDE();

			// If OS is supported on WIDE and we are in the ptc domain, tell user
			// WIDE instructions.
			if (supportedOSWhenWide) {

				if (in_ptc_domain) {
					printMessage("If this is a WIDE install, check with the install team for WIDE install setup instructions");
					printMessage("Found WIDE supported Operating System=" + supportedOSWhenWide);
				}
			}
		}

		// Java VM
		supportedJavaVM = supportedJavaVMWhenWide = isSupportedJavaVM();

		// If not WIDE and not supported Java VM then maybe we are WIDE
		if (!(supportedJavaVM || wide)) {
			// Passing true lets the WIDE Java list be checked as well.
			supportedJavaVMWhenWide = isSupportedJavaVMWhenWIDE(true);
		}

		// If the OS or the Java VM is not supported but would be when WIDE,
		// the checks may be relaxed through a variable.

		if (supportedOS && supportedJavaVM) {

			// Check for a bad install indicator from an environment
			// variable, this will be used to disable the install.
			if (wide) {

				// A forced failure is possible only on WIDE when OS and Java both pass.
				String value = getVariable(VariableNaming.getVariableNameForEnvironmentVariable("WC_BAD_INSTALL_CONFIG"));

				if (VariableNaming.isTrue(value)) {
					forceFailure = true;
					printMessage("Force Failure=\"" + forceFailure + "\"");
				}
			}
		} else {

			// Checks are relaxed only when both OS and Java would pass under WIDE and the flag
			// variable is true.
			if (supportedOSWhenWide && supportedJavaVMWhenWide) {

				String envFlag = getVariable(ENABLE_OS_CHECKS_IN_PTC_DOMAIN);

				relaxedChecks = VariableNaming.isTrue(envFlag);

			}
		}

		if (relaxedChecks) {
			// The relaxed-checks banner is logged only on the first evaluation.
			if (first_pass) {
				Log.logMessage(rulesResource.class, "4", null);
				Log.logMessage(rulesResource.class, "3", null);
				Log.logMessage(rulesResource.class, "2", null);
				Log.logMessage(rulesResource.class, "3", null);
				Log.logMessage(rulesResource.class, "4", null);
			}
		}
		printMessage("Found Supported OS " + "&&" + " Found Supported Java VM=(" + supportedOS + "&&" + supportedJavaVM + ")");

		if (!Platform.isWIDE() && in_ptc_domain) {
			if ((!supportedOS && supportedOSWhenWide) || (!supportedJavaVM && supportedJavaVMWhenWide)) {
				printMessage("If this is a WIDE install, check with the install team for WIDE install setup instructions");
			}
		}

		// Cleared only here, after all first-pass logging in this call and its helpers.
		first_pass = false;

		// True when OS and Java are supported and no failure is forced; otherwise relaxedChecks.
		// Example: OS unsupported but WIDE-supported, Java OK, flag true gives true. A forced
		// failure leaves relaxedChecks false, so it always yields false.
		return ((supportedOS && supportedJavaVM && !forceFailure) ? true : relaxedChecks);
	}

	/**
	 * Returns whether the current operating system is supported.
	 */
	protected boolean isSupportedOS() {

		boolean returnValue = Platform.onSupportedOS();

		boolean onSpeciallyRecognizedOS = Platform.onSpeciallyRecognizedOS();
		if (onSpeciallyRecognizedOS) {
			printMessage("Found a recognized Operating System=" + returnValue);
		} else {

			printMessage("Found supported Operating System=" + returnValue);
		}
		return returnValue;
	}

	/*
	 * Check for supported Java VM (also accepting WIDE Java VMs on a WIDE
	 * install), or whether checks are relaxed in the PTC domain.
	 */
	protected boolean isSupportedJavaVM() {
		boolean returnValue = false;

		boolean isWide = Platform.isWIDE();

		// The WIDE Java list counts only on an actual WIDE install, unless
		// Platform.relaxChecksInPtcDomain() is true.
		returnValue = isSupportedJavaVMWhenWIDE(isWide) || Platform.relaxChecksInPtcDomain();

		return returnValue;
	}

	/**
	 * Matches the cached java.version by prefix, e.g. "1.8.0_202" starts with "1.8." and passes.
	 * The WIDE list is consulted only when the first list fails and isvalidJava is true.
	 */
	private boolean isSupportedJavaVMWhenWIDE(boolean isvalidJava) {
		boolean returnValue = false;

		// TODO: Remove hard coded version numbers
		String[] supportedJavaVMs = new String[] { "1.8." };

		// As of now, WIDE uses the same Java version
		String[] supportedWideJavaVMs = new String[] { "1.8." };

		// Get the Java VM
		if (version_java_vm == null) {

			// The official version property of the system
			version_java_vm = getVariable("$prop.java.version$");

			if (first_pass)
				logMessage(rulesResource.class, "0", new Object[] { version_java_vm });
		}

		// Check for supported Java VMs
		for (int i = 0; i < supportedJavaVMs.length; i++) {
			printMessage("Supported " + "Java VM" + "[" + i + "]=" + "\"" + supportedJavaVMs[i] + "\"");

			if (version_java_vm.startsWith(supportedJavaVMs[i])) {
				// 1.3.0.* is a non-supported 1.3.*
				if (!version_java_vm.startsWith("1.3.0")) {
					returnValue = true;
					break;
				}
			}
		}
		if (!returnValue && isvalidJava) {

			if (first_pass)
				Log.logMessage(rulesResource.class, "1", new Object[] { version_java_vm });

			for (int i = 0; i < supportedWideJavaVMs.length; i++) {

				if (in_ptc_domain)
					printMessage("Supported WIDE install" + " " + "Java VM" + "[" + i + "]=" + "\"" + supportedWideJavaVMs[i] + "\"");

				if (version_java_vm.startsWith(supportedWideJavaVMs[i])) {

					// 1.3.0.* is a non-supported 1.3.*
					if (!version_java_vm.startsWith("1.3.0")) {
						returnValue = true;
						break;
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * All output goes through the non-localized debug log.
	 */
	private void printMessage(String text) {

		logNonLocalizedDebugMessage(text);
	}

	/**
	 * These messages appear only when debug_mode was enabled on the first pass.
	 */
	private void printDebugMessage(String text) {

		if (debug_mode) {
			printMessage("DEBUG: AbstractSupportedInstallConfigurationRule: " + text);
		}
	}
}
