/*
 * Turns the command-line arguments into the flags, paths and Ant options that the rest of the
 * installer reads through the getters. The constructor runs GNU Getopt over the arguments, and
 * each option goes to a private setter. The install-mode options each take an install directory:
 * the setter records the mode flag, validates the directory, then resolves JAVA_HOME, either
 * re-checking the one already set or reading the default from wt.jdk in that directory's
 * wt.properties. The validators throw an Exception when their marker file is missing, so one bad
 * path aborts construction. The order of options matters: a -j given after an install option
 * replaces the default JAVA_HOME that the install option chose.
 */
package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.instassm.ReleaseId;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.io.File;

/**
 * The class parses the arguments passed though command line and set various
 * variables used by other classes.
 */

public class ParseInputArguments {

	private boolean printUsage = false;
	private boolean printDescription = false;
	private ReleaseId installledReleaseId = null;
	/**
	 * Default JVM options for Ant; antOptsArray starts as a one-element array holding the same
	 * string, and setAntOpts keeps the two in step.
	 */
	private String antOpts = "-Xmx384m";
	private String[] antOptsArray = { antOpts };

	private boolean tempPatchInstall = false;
	private boolean forceTempPatchInstall = false;
	private boolean supplementalPatchInstall = false;
	private File installDir = null;
	/**
	 * Starts true, unlike validJavaHome, so getValidInstallDir reports true even when no
	 * install-directory option was parsed; the validators only ever set these to true or throw.
	 */
	private boolean validInstallDir = true;
	private File javaHome = null;
	private boolean validJavaHome = false;

	private boolean antDebug = false;
	private boolean antVerbose = false;
	private boolean useBuildPropertiesFile = false;

	private boolean makeJar = false;
	private boolean recompileRbinfo = false;
	private boolean jsfragsDeployment = false;
	private boolean xconfManager = false;
	
	private boolean safeAreaPatchInstall = false;
	private boolean completeSafeAreaPatchInstall = false;

	

	/**
	 * Parsing must finish before the display, because the display reads the parsed fields; the
	 * parsed values are printed only when -v or --antVerbose was given.
	 */
	public ParseInputArguments(String[] commandLineArguments) throws Exception {
		parseInputArguments(commandLineArguments);
		displayCommandLineArguments(antVerbose);
	}

	public void setInstallledReleaseId(ReleaseId installledReleaseId) {
		this.installledReleaseId = installledReleaseId;
	}
	
	private void setPrintUsage(boolean printUsage) {
		this.printUsage = printUsage;
	}

	private void setPrintDescription(boolean printDescription) {
		this.printDescription = printDescription;
	}

	/**
	 * A null argument leaves both fields unchanged. The string is split on single spaces, so
	 * "-Xmx512m -Dfoo=1" becomes {"-Xmx512m", "-Dfoo=1"}, and two spaces in a row would produce an
	 * empty element.
	 */
	private void setAntOpts(String antOpts) {
		if (antOpts == null) {
			return;
		}
		this.antOpts = antOpts;
		antOptsArray = antOpts.split(" ");
	}

	/**
	 * setInstallDir must run first: setJavaHome falls back to the default from installDir when no
	 * JAVA_HOME has been set yet. If a JAVA_HOME is already set, it is validated again. The same
	 * pattern repeats in every mode setter below.
	 */
	private void setTempPatchInstall(boolean tempPatchInstall, String inputInstallDir) throws Exception {
		this.tempPatchInstall = tempPatchInstall;
		setInstallDir(inputInstallDir);
		setJavaHome(javaHome);
	}
	
	private void setForceTempPatchInstall(boolean forceTempPatchInstall, String inputInstallDir) throws Exception {
		this.forceTempPatchInstall = forceTempPatchInstall;
		setInstallDir(inputInstallDir);
		setJavaHome(javaHome);
	}
	

	
	private void setSupplementalPatchInstall(boolean supplementalPatchInstall, String inputInstallDir) throws Exception {
		this.supplementalPatchInstall = supplementalPatchInstall;
		setInstallDir(inputInstallDir);
		setJavaHome(javaHome);
	}
	
	private void setSafeAreaPatchInstall(boolean safeAreaPatchInstall, String inputInstallDir) throws Exception {
		this.safeAreaPatchInstall = safeAreaPatchInstall;
		setInstallDir(inputInstallDir);
		setJavaHome(javaHome);
	}
	
	private void setCompleteSafeAreaPatchInstall(boolean completeSafeAreaPatchInstall, String inputInstallDir) throws Exception {
		this.completeSafeAreaPatchInstall = completeSafeAreaPatchInstall;
		setInstallDir(inputInstallDir);
		setJavaHome(javaHome);
	}

	/**
	 * Converts the argument to an absolute path before validating it. A relative value such as
	 * "jdk" is resolved against the current working directory.
	 */
	private void setJavaHome(String javaHome) throws Exception {
		setJavaHome(new File((new File(javaHome)).getAbsolutePath()));
	}

	/**
	 * validateJavaHome either returns true or throws, so the field is assigned only when bin/java
	 * or bin/java.exe exists under the chosen directory.
	 */
	private void setJavaHome(File javaHome) throws Exception {
		if (javaHome == null) {
			javaHome = getDefaultJavaHome(installDir);
		}
		if (validateJavaHome(javaHome) == true) {
			this.javaHome = javaHome;
		}

	}

	/**
	 * The validator throws when codebase/wt.properties is missing, so installDir is assigned only
	 * on success and otherwise keeps its previous value.
	 */
	private void setInstallDir(String inputInstallDir) throws Exception {
		if (validateInstallDir(inputInstallDir) == true) {
			installDir = new File((new File(inputInstallDir)).getAbsolutePath());
		}
	}

	private void setAntDebug(boolean antDebug) {
		this.antDebug = antDebug;
	}

	private void setAntVerbose(boolean antVerbose) {
		this.antVerbose = antVerbose;
	}

	private void setUseBuildPropertiesFile(boolean useBuildPropertiesFile) {
		this.useBuildPropertiesFile = useBuildPropertiesFile;
	}

	private void setMakeJar(boolean makeJar, String inputInstallDir)
			throws Exception {
		this.makeJar = makeJar;
		setInstallDir(inputInstallDir);
		setJavaHome(javaHome);
	}

	private void setRecompileRbinfo(boolean recompileRbinfo,
			String inputInstallDir) throws Exception {
		this.recompileRbinfo = recompileRbinfo;
		setInstallDir(inputInstallDir);
		setJavaHome(javaHome);
	}

	private void setJsfragsDeployment(boolean jsfragsDeployment,
			String inputInstallDir) throws Exception {
		this.jsfragsDeployment = jsfragsDeployment;
		setInstallDir(inputInstallDir);
		setJavaHome(javaHome);
	}

	private void setXconfManager(boolean xconfManager, String inputInstallDir)
			throws Exception {
		this.xconfManager = xconfManager;
		setInstallDir(inputInstallDir);
		setJavaHome(javaHome);
	}

	private void parseInputArguments(String[] commandLineArguments)
			throws Exception {

		// With no arguments, only the usage flag is set and Getopt is never created.
		if (commandLineArguments.length == 0) {
			setPrintUsage(true);
			return;
		}
		// Using Getopt to parse commandLine Arguments.
		int c;
		String arg;
		// The array size must equal the number of entries filled in below, indices 0 to 15; a null
		// slot or an index past 15 would fail.
		LongOpt[] longopts = new LongOpt[16];

		// Each long option returns the same character as its short form, so the switch below
		// handles "--help" and "-h" alike.
		longopts[0] = new LongOpt("help", LongOpt.NO_ARGUMENT, null,
				(int) 'h');
		longopts[1] = new LongOpt("describe", LongOpt.NO_ARGUMENT, null,
		(int) 'b');
		longopts[2] = new LongOpt("antDebug", LongOpt.NO_ARGUMENT, null,
				(int) 'd');
		longopts[3] = new LongOpt("antVerbose", LongOpt.NO_ARGUMENT, null,
				(int) 'v');
		longopts[4] = new LongOpt("userBuildPropertiesFile",
				LongOpt.NO_ARGUMENT, null, (int) 'u');
		longopts[5] = new LongOpt("antOpts", LongOpt.REQUIRED_ARGUMENT, null,
				(int) 'm');
		longopts[6] = new LongOpt("install", LongOpt.REQUIRED_ARGUMENT, null,
			(int) 'i');
		longopts[7] = new LongOpt("forceinstall", LongOpt.REQUIRED_ARGUMENT, null,
			(int) 'f');
		longopts[8] = new LongOpt("supplementalInstall", LongOpt.REQUIRED_ARGUMENT,
				null, (int) 'z');		
		longopts[9] = new LongOpt("javaHome", LongOpt.REQUIRED_ARGUMENT, null,
				(int) 'j');
		longopts[10] = new LongOpt("makeJar", LongOpt.REQUIRED_ARGUMENT, null,
				(int) 'k');
		longopts[11] = new LongOpt("recompileRbinfo", LongOpt.REQUIRED_ARGUMENT,
				null, (int) 'c');
		longopts[12] = new LongOpt("jsfrags", LongOpt.REQUIRED_ARGUMENT, null,
				(int) 's');
		longopts[13] = new LongOpt("xconfManager", LongOpt.REQUIRED_ARGUMENT, null,
				(int) 'x');
		longopts[14] = new LongOpt("safeAreaInstall", LongOpt.REQUIRED_ARGUMENT, null,
				(int) 'a');
		longopts[15] = new LongOpt("completeSafeAreaInstall", LongOpt.REQUIRED_ARGUMENT, null,
				(int) 'g');

		// In the short-option string, letters without a colon (h, b, d, v, u) are plain flags, and
		// letters followed by a colon require a value, which getOptarg returns.
		Getopt g = new Getopt("TempPatchInstaller", commandLineArguments,
				// : signifies that the option requires an argument
				// :: signifies that the option takes an optional argument
				"hbdvum:i:f:z:j:k:c:s:x:a:g:",
				longopts);

		// Parse the command line and set the values
		while ((c = g.getopt()) != -1) {
			// Each option is handled as soon as Getopt returns it, so repeated install options run
			// validation again, and the last one supplies the final installDir.
			switch (c) {
			case 'b':
				setPrintDescription(true);
				break;
			case 'h':
				setPrintUsage(true);
				break;
			case 'd':
				setAntDebug(true);
				break;
			case 'u':
				setUseBuildPropertiesFile(true);
				break;
			case 'v':
				setAntVerbose(true);
				break;
			case 'm':
				arg = g.getOptarg();
				setAntOpts(arg);
				break;
			case 'i':
				arg = g.getOptarg();
				setTempPatchInstall(true, arg);
				break;
			case 'f':
				arg = g.getOptarg();
				setForceTempPatchInstall(true, arg);
				break;
			case 'z':
				arg = g.getOptarg();
				setSupplementalPatchInstall(true, arg);
				break;	
			case 'a':
				arg = g.getOptarg();
				setSafeAreaPatchInstall(true, arg);
				break;	
			case 'g':
				arg = g.getOptarg();
				setCompleteSafeAreaPatchInstall(true, arg);
				break;	
			case 'j':
				arg = g.getOptarg();
				setJavaHome(arg);
				break;
			case 'k':
				arg = g.getOptarg();
				setMakeJar(true, arg);
				break;
			case 'c':
				arg = g.getOptarg();
				setRecompileRbinfo(true, arg);
				break;
			case 's':
				arg = g.getOptarg();
				setJsfragsDeployment(true, arg);
				break;
			case 'x':
				arg = g.getOptarg();
				setXconfManager(true, arg);
				break;
			// Getopt returns other values for unrecognised options or for a missing required
			// value; both end up here and request the usage text.
			default:
				setPrintUsage(true);
				break;
			}
		}
	}

	public ReleaseId getInstallledReleaseId() {
		return installledReleaseId;
	}

	public boolean getPrintUsage() {
		return printUsage;
	}

	public boolean getPrintDescription() {
		return printDescription;
	}
	
	public String getAntOpts() {
		return antOpts;
	}

	public String[] getAntOptsArray() {
		return antOptsArray;
	}

	public boolean getTempPatchInstall() {
		return tempPatchInstall;
	}
	
	public boolean getForceTempPatchInstall() {
		return forceTempPatchInstall;
	}

	public boolean getSupplementalPatchInstall() {
		return supplementalPatchInstall;
	}
	
	public boolean getSafeAreaPatchInstall() {
		return safeAreaPatchInstall;
	}
	
	public boolean getCompleteSafeAreaPatchInstall() {
		return completeSafeAreaPatchInstall;
	}
	
	public File getInstallDir() {
		return installDir;
	}

	/**
	 * Reads the wt.jdk property from the given installation's wt.properties through Utilities, and
	 * is also called when neither -j nor an earlier JAVA_HOME was supplied.
	 */
	public File getDefaultJavaHome(File inputInstallDir) throws Exception {
		String javaHome = Utilities.getWTProperties("wt.jdk", inputInstallDir);
		// a missing wt.jdk gives a path that fails validateJavaHome with its message
		return new File(String.valueOf(javaHome));
	}

	public File getJavaHome() {
		return javaHome;
	}

	public boolean getAntDebug() {
		return antDebug;
	}

	public boolean getAntVerbose() {
		return antVerbose;
	}

	public boolean getUseBuildPropertiesFile() {
		return useBuildPropertiesFile;
	}

	public boolean getMakeJar() {
		return makeJar;
	}

	public boolean getRecompileRbinfo() {
		return recompileRbinfo;
	}

	public boolean getJsfragsDeployment() {
		return jsfragsDeployment;
	}

	public boolean getXconfManager() {
		return xconfManager;
	}

	public boolean getValidJavaHome() {
		return validJavaHome;
	}

	public boolean getValidInstallDir() {
		return validInstallDir;
	}

	public boolean validateJavaHome(String inputJavaHome) throws Exception {
		return validateJavaHome(new File((new File(inputJavaHome))
				.getAbsolutePath()));
	}

	/**
	 * Looks for both bin/java and bin/java.exe so that Unix and Windows layouts both pass. The
	 * method never returns false: it returns true or throws, and the message covers both a bad
	 * wt.jdk and a bad -j value.
	 */
	public boolean validateJavaHome(File inputJavaHome) throws Exception {
		String mySep = File.separator;
		File javac = new File(inputJavaHome.getAbsolutePath() + mySep + "bin" + mySep + "java");
		File javacExe = new File(inputJavaHome.getAbsolutePath() + mySep + "bin" + mySep
				+ "java.exe");
		if (javac.exists() || javacExe.exists()) {
			validJavaHome = true;
		} else {
			String STR =
"Invalid JAVA_HOME. " +
"Java executable was not found in JAVA_HOME/bin/ directory." +
"Please ensure the file <install-dir>/codebase/wt.properties exists and consists of a valid wt.jdk property." +
"Please ensure you have provided the correct location of the JAVA_HOME.";
			throw new Exception (STR);
		}
		return validJavaHome;
	}

	public boolean validateInstallDir(String inputInstallDir) throws Exception {
		return validateInstallDir(new File((new File(inputInstallDir))
				.getAbsolutePath()));
	}

	/**
	 * Builds the path by string concatenation of the directory and codebase/wt.properties; for
	 * example "/opt/wt" is checked as "/opt/wt/codebase/wt.properties".
	 */
	public boolean validateInstallDir(File inputInstallDir) throws Exception {
		String mySep = File.separator;
		File installDir = new File(inputInstallDir + mySep + "codebase" + mySep
				+ "wt.properties");
		if (installDir.exists()) {
			validInstallDir = true;
		} else {
			String STR =
"Invalid value of install directory provided as argument." +
"Please ensure that correct location of install directory provided." +
"Install directory is valid if it consists of <install-dir>/codebase/wt.properties file.";
			throw new Exception (STR);
		}
		return validInstallDir;
	}

	public void displayAntOptsArray() {
		// Prints each element followed by a space on one line. An empty element from a double
		// space in the options shows up as an extra space.
		for (Integer count = 0; count < antOptsArray.length; count++) {
			System.out.print(antOptsArray[count]);
			System.out.print(" ");
		}
		System.out.println();
	}

	/**
	 * The parameter shadows the field of the same name; the constructor passes the parsed field.
	 * The safe-area flags are printed here but are not written into any other field.
	 */
	public void displayCommandLineArguments(boolean antVerbose) {
		if (antVerbose == true) {
			System.out.println("=============================================");
			System.out.println("===============INPUT ARGUMENTS===============");
			System.out.println("=============================================");
			System.out.println("printUsage:\t\t\t\t" + this.getPrintUsage());
			System.out.print("antOptsArray:\t\t\t\t");
			this.displayAntOptsArray();
			System.out.println("tempPatchInstall:\t\t\t"
					+ this.getTempPatchInstall());
			System.out.println("forceTempPatchInstall:\t\t\t"
					+ this.getForceTempPatchInstall());
			System.out.println("supplementalPatchInstall:\t\t\t"
					+ this.getSupplementalPatchInstall());
			System.out.println("installDir:\t\t\t\t"
					+ this.getInstallDir());
			System.out.println("javaHome:\t\t\t\t"
					+ this.getJavaHome());
			System.out.println("antDebug:\t\t\t\t"
					+ this.getAntDebug());
			System.out.println("antVerbose:\t\t\t\t"
					+ this.getAntVerbose());
			System.out.println("useBuildPropertiesFile:\t\t\t\t"
					+ this.getUseBuildPropertiesFile());
			System.out.println("makeJar:\t\t\t\t"
					+ this.getMakeJar());
			System.out.println("recompileRbinfo:\t\t\t"
					+ this.getRecompileRbinfo());
			System.out.println("jsfragsDeployment:\t\t\t"
					+ this.getJsfragsDeployment());
			System.out.println("xconfManager:\t\t\t\t"
					+ this.getXconfManager());
			System.out.println("safeArea:\t\t\t\t"
					+ this.getSafeAreaPatchInstall());
			System.out.println("completeSafeArea:\t\t\t\t"
					+ this.getCompleteSafeAreaPatchInstall());
		}
	}
}
