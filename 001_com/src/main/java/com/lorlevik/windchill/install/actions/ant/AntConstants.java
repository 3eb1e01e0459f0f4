/*
 * Names shared by the Ant launch: relative directory and executable names, environment variable
 * names, command flags, the default build file, and the installer variable keys that the project
 * action reads.
 */
package com.lorlevik.windchill.install.actions.ant;

public class AntConstants {
    // Relative ANT variables

    public static final String ANT_DIR = "ant";
    public static final String ANT_BIN_DIR = "bin";
    public static final String WINDOWS_ANT_EXE = "ant.bat";
    public static final String UNIX_ANT_EXE = "ant";

    // Ant define environment variables
    public static final String JAVA_HOME = "JAVA_HOME";
    public static final String ANT_OPTS = "ANT_OPTS";
    public static final String ANT_HOME = "ANT_HOME";
    
    // Ant command flags
    public static final String DEBUG_FLAG = "-d";
    public static final String VERBOSE_FLAG = "-v";

    // ant default build file
    public static final String DEFAULT_BUILD_FILE = "build.xml";

    public static final String INSTALL_ANT_HOME_VAR_NAME = "install.ant_home"; 
    
    //WINDCHILL INSTALL DEBUG ENV VAR FLAG
    public static final String WC_INSTALL_DEBUG = "WC_INSTALL_DEBUG";
    public static final String WC_INSTALL_VERBOSE = "WC_INSTALL_DEBUG";
	/**
	 * Default ANT_OPTS when none is given: a 512 MB maximum heap.
	 */
	public static final String ANT_OPTS_MEMORY = "-Xmx512M";
	public static final String WC_ANT_DEBUG = "WC_ANT_DEBUG";
	public static final String ANT_LIB_DIR = "lib";
	public static final String STAGING_DIR_NAME = "antPropertiesFiles";
	public static final String WC_ANT_VERBOSE = "WC_ANT_VERBOSE";
	public static final String WC_ANT_IGNORE_ERRORS = "WC_ANT_IGNORE_ERRORS";
	public static final String WC_ANT_PROJECT_FILE = "WC.ANT_PROJECT_FILE";
	public static final String WC_ANT_PROPERTIES_FILE = "WC.ANT_PROPERTIES_FILE";
	/**
	 * Suffixed with 1, 2, 3 and so on to form paired name and value variables; reading stops at
	 * the first missing or empty name.
	 */
	public static final String WC_ANT_PROPNAME_PREFIX = "WC.ANT.PROPNAME.";
	public static final String WC_ANT_PROPVALUE_PREFIX = "WC.ANT.PROPVALUE.";
	/**
	 * The value is split on commas if it contains any, and on spaces otherwise.
	 */
	public static final String WC_ANT_TARGETS = "WC.ANT_TARGETS";
	/**
	 * true in any case, or 1, makes property values be used as installer variable names.
	 */
	public static final String WC_ANT_PROPS_SUBST_IA_VARS = "WC.ANT_PROPS_SUBST_IA_VARS";
	/**
	 * A non-empty value names the user for su on UNIX.
	 */
	public static final String WC_ANT_USER = "WC.ANT_USER";
    /**
     * isUserVarValid skips su when the user equals this text exactly.
     */
    public static final String ROOT = "root";
    
}
