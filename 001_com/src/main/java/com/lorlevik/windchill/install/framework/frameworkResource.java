/*
 * Maps string keys to English message templates through RBEntry annotations. Placeholders such as
 * {0} and {1} are filled from arguments in order. The key values are not contiguous: "0" to "3",
 * then "9", then "11" to "38". A new entry needs a value that no other entry here already uses.
 */
package com.lorlevik.windchill.install.framework;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * The RBUUID value matches this class's fully qualified name.
 */
@RBUUID("com.lorlevik.windchill.install.framework.frameworkResource")
public final class frameworkResource extends WTListResourceBundle {
	

   /**
    * Default constructor
    **/
   public frameworkResource(){}

   @RBEntry("Installation Aborting")
   public static final String ABORT_INSTALL_DIALOG_TITLE = "0";

   /**
    * Takes a name and a value. For example, "DIR" and "/opt" give "Setting variable DIR=/opt.".
    */
   @RBEntry("Setting variable {0}={1}.")
   public static final String SETTING_VARIABLE = "1";

   @RBEntry("setupUI() called")
   public static final String SETUP_UI_CALLED = "2";

   /**
    * Takes three arguments, in order: the component, the variable it is bound to, and the new
    * value.
    */
   @RBEntry("Setting value for {0} bound to variable {1} to {2}.")
   public static final String SETTING_BOUND_COMPONENT_VALUE = "3";

   /**
    * The key jumps from "3" to "9" here, leaving 4 through 8 unused, and "10" is skipped after
    * this.
    */
   @RBEntry("Rule {0} evaluated to {1}.")
   public static final String RULE_RESULT = "9";

   @RBEntry("New log location is {0}.")
   public static final String NEW_LOG_LOCATION = "11";

   /**
    * The whole template is its first argument, so the caller supplies the complete text.
    */
   @RBEntry("{0}")
   public static final String VERBATIM_MESSAGE = "12";

   @RBEntry("Operating System found: '{0}'.")
   public static final String OPERATING_SYSTEM_FOUND = "13";

    @RBEntry("*** Installation is not supported on this Operating System: '{0}'.")
    public static final String UNSUPPORTED_OPERATING_SYSTEM = "14";

    @RBEntry("Executing Action {0}")
    public static final String EXECUTING_ACTION = "15";
    
    @RBEntry("The following {0} logs contain information that may be useful for diagnosing installation problems. Include them in your support requests.  Shutdown the installer before accessing any logs to ensure that they are up to date.")
    public static final String LOG_PARAGRAPH = "16";
    
    /**
     * This line and the two star lines after it form a banner. The star lines' widths are fixed in
     * their text, so rewording the warning can leave the border out of line.
     */
    @RBEntry("* WARNING: We are temporarily allowing support of an unsupported Operating System *")
    public static final String UNSUPPORTED_OS_WARNING = "17";
    @RBEntry("*                                                                                 *")
    public static final String TWO_STARS = "18";
    @RBEntry("***********************************************************************************")
    public static final String LOTS_OF_STARS = "19";

    @RBEntry("Product install dir is {0}.")
    public static final String LOAD_POINT_IS = "20";

    @RBEntry("Fixing up variable arrays...")
    public static final String FIXING_UP_VAR_ARRAYS = "21";

    /**
     * "_NUM", "_#" and "_LIST" appear as literal text; only {0} is replaced.
     */
    @RBEntry("Generating _NUM and _# variables for _LIST variable starting with {0}.")
    public static final String GENNING_NUM_AND_LIST = "22";

    @RBEntry("The _NUM and _# variables for _LIST variable starting with {0} look okay.")
    public static final String NUM_AND_LIST_VARS_OKAY = "23";
    
    @RBEntry("Removing redundant list variables for {0}.")
    public static final String REMOVING_REDUNDANT_LIST_VARS = "24";
    
    @RBEntry("InstallAnywhere proxy is not set...using classloader to locate resource instead.")
    public static final String FALLING_BACK_TO_CLASS_LOADER = "25";

    @RBEntry("The installation is aborting due to an unexpected error.")
    public static final String INSTALLATION_ABORTING = "26";

    @RBEntry("The installation is aborting.")
    public static final String INSTALLATION_ABORTING_NO_MESSAGE = "27";

    @RBEntry("Exiting with return code {0}")
    public static final String EXIT_WITH_RC = "28";
    
    @RBEntry("Log directory does not exist.  Creating: {0}")
    public static final String LOG_DIR_DNE_CREATING = "29";
    
    @RBEntry("Unable to create log directory {0}, will use the following temporary directory instead: {1}")
    public static final String LOG_DIR_CREATE_FAILED_USING_TEMP = "30";

    @RBEntry("Committing log to load point.")
    public static final String COMMITTING_LOG_TO_LOADPOINT = "31";
    
    /**
     * Takes three arguments: the class name, then the entry count and the exit count that differ.
     */
    @RBEntry("Variable caching support is not correctly implemented for class {0}.  Entry ({1}) and exit ({2}) counts are out of sync.")
    public static final String VARIABLE_CACHING_SUPPORT_ERROR = "32";
    
    @RBEntry("The class {0} does not support variable caching.")
    public static final String CLASS_DNS_VARIABLE_CACHING = "33";
    
    @RBEntry("During installer initialization, it failed to copy files to the installer's temporary directory: {0}")
    public static final String TEMP_DIR_INIT_COPY_FAILURE = "34";
    
    @RBEntry("During web installer initialization, it failed to expand the install registry: {0}")
    public static final String INSTREG_INIT_COPY_FAILURE = "35";
    
    /**
     * The escaped double quotes appear in the output around each of the two feature lists.
     */
    @RBEntry("Input feature list \"{0}\" has changed to \"{1}\".  Contact install support.")
    public static final String DIFFERENT_FEATURE_LIST_ERROR = "36";
    
    @RBEntry("{0} is empty.  An invalid feature list was specified.")
    public static final String INVALID_FEATURE_LIST = "37";
    
    /**
     * "38" is the highest key value in use.
     */
    @RBEntry("Done fixing up variable arrays.")
    public static final String DONE_FIXING_UP_VAR_ARRAYS = "38";
}
