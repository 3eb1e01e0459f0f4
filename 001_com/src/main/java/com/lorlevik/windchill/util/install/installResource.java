/*
 * Supplies the installer's localizable message texts. Each public String constant is a lookup key,
 * and the RBEntry annotation above it holds the message pattern stored under that key.
 * Placeholders such as {0} and {1} are filled by position from the arguments supplied with a key,
 * so argument order must match the placeholder numbers. The texts cover process execution,
 * load-point and directory validation against an installation registry, version compatibility
 * checks, panel labels and license-agreement dialogs.
 */
package com.lorlevik.windchill.util.install;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * The UUID string equals this class's fully qualified name, and the installResource_en, _en_GB and
 * _en_US classes share that base name, which is how locale lookup pairs them with this bundle.
 */
@RBUUID("com.lorlevik.windchill.util.install.installResource")
public final class installResource extends WTListResourceBundle {

	/**
	 * In MessageFormat patterns a doubled single quote prints one apostrophe. So with return value
	 * 1 and command "ls -l", this renders as returned=1, command='ls -l'.
	 */
	@RBEntry("Execution Failed executing process: returned={0}, command=''{1}''")
	public static final String FAILED_EXECUTING_COMMAND = "0";

	@RBEntry("Execution Failed executing process due to exception: command=''{0}''")
	public static final String EXCEPTIONED_EXECUTING_COMMAND = "1";

	@RBEntry("Executing command: {0}")
	public static final String EXECUTING_COMMAND = "2";

	@RBEntry("Value for product load point cannot be determined.  It is required before running {0}.")
	public static final String LOAD_POINT_MISSING = "3";

	/**
	 * Here the doubled quote is the same escape, so the rendered text reads "doesn't".
	 */
	@RBEntry("Specified path to java executable {0} doesn''t exist.")
	public static final String JAVA_EXE_MISSING = "4";

	@RBEntry("Unable to determine canonical path to java executable: {0}.")
	public static final String EXE_PATH_NOT_COMPUTABLE = "5";
	
	/**
	 * This entry has no placeholders, so it is shown exactly as written and needs no arguments.
	 */
	@RBEntry("Unable to locate a java executable.  Will hope it can be found in subprocesss path.")
	public static final String HOPING_JAVAS_IN_PATH = "6";
		
	@RBEntry("The required variable {0} is not defined.")
	public static final String REQ_VAR_NOT_DEFINED = "7";
	
	/**
	 * For the arguments "a.sql" and "b.sql" this renders as "The SQL script files a.sql and b.sql
	 * do not exist."
	 */
	@RBEntry("The SQL script files {0} and {1} do not exist.")
	public static final String SQL_SCRIPT_FILE_DNE = "8";
	
	@RBEntry("Looking for script at {0}")
	public static final String LOOKING_FOR_SCRIPT = "9";
	
	@RBEntry("Initializing WTContext with wt.home={0}")
	public static final String INITING_WT_CONTEXT = "10";
	
	@RBEntry("This action cannot be run until the load point is known.")
	public static final String LP_MUST_BE_KNOWN = "11";
	
	/**
	 * All three arguments must be supplied. MessageFormat prints a placeholder with no matching
	 * argument literally, for example as {2}.
	 */
	@RBEntry("The following variables must all be set if one is set: {0}, {1}, {2}")
	public static final String MISSING_VARS_FROM_SET = "12";
	
	/**
	 * This key and the next are descriptive strings rather than numbers. Lookups go through the
	 * constant, so the string only has to be unique within the bundle.
	 */
	@RBEntry("This installer can only be run on RHEL 6 or Windows 2008 R2 or Windows 2012 R2 platforms. Ensure that this requirement is met and restart the installation.")
	public static final String UNSUPPORTED_PLATFORM_SCI_ONLINE_MESSAGE = "unsupported_platform_sci_online_message";
	
	@RBEntry("This installer can only be run on Windows 7 or Windows 8.1 platforms. Ensure that this requirement is met and restart the installation.")
	public static final String UNSUPPORTED_PLATFORM_SCI_OFFLINE_MESSAGE = "unsupported_platform_sci_offline_message";
	
	/**
	 * Numeric keys resume at 13 here, continuing the sequence that stopped at 12 above.
	 */
	@RBEntry("Before You Begin")
	public static final String BEFORE_YOU_BEGIN = "13";
	
	@RBEntry("HTML for Before You Begin panel is: {0}")
	public static final String HTML_FOR_BEFORE_YOU_BEGIN_IS = "14";
	
	@RBEntry("Product Name:")
	public static final String PRODUCT_NAME = "15";
	
	@RBEntry("Release:")
	public static final String RELEASE = "16";
	
	@RBEntry("Datecode:")
	public static final String DATECODE = "17";
	
	@RBEntry("Internal Version")
	public static final String INTERNAL_VERSION = "18";
	
	/**
	 * Argument {0} is the resource name the installer searched for. Inside this sentence the text
	 * refers to the .ia file.
	 */
	@RBEntry("Cannot locate the current installer's .ia file that identifies the product version information.  This is expected to be embedded in the installer as the resource {0}, but it cannot be found.")
	public static final String CANNOT_LOCATE_BUNDLED_IA_FILE = "19";
	
	@RBEntry("Looking for installer resource: {0}")
	public static final String LOOKING_FOR_RESOURCE = "20";
	
	@RBEntry("Resource URL is: {0}")
	public static final String RESOURCE_URL_IS = "21";
	
	@RBEntry("Cannot execute {0}.  The file {1} does not exist yet.")
	public static final String CANNOT_EXECUTE_WTP_NOT_EXIST = "22";
	
	@RBEntry("Installing .ia for assembly id {0}.")
	public static final String INSTALLING_IA = "23";
	
	@RBEntry("Not installing .ia because it cannot be found bundled in the installer.")
	public static final String NOT_INSTALLING_IA = "24";
	
	@RBEntry("Rebuilding the installation registry.")
	public static final String REBUILDING_INSTALLED_ASSEMBLY_REGISTRY = "25";
	
	@RBEntry("Cannot locate the current installer's sequence number file that identifies the installer build sequence number.  This is expected to be embedded in the installer as the resource {0}, but it cannot be found.")
	public static final String CANNOT_LOCATE_INSTALLER_SEQUENCE_FILE = "26";
	
	/**
	 * Argument {0} is the file name and {1} is the value read from its first line. The blank case
	 * uses its own key, 28, rather than this message with an empty {1}.
	 */
	@RBEntry("Installer sequence value found on first line of {0} was {1}.")
	public static final String INSTALLER_SEQUENCE_VALUE_WAS = "27";
	
	@RBEntry("Installer sequence value is blank because no data on first line of {0}.")
	public static final String INSTALLER_SEQUENCE_VALUE_BLANK = "28";

	@RBEntry("Installation directory {0} does not appear to be a valid directory.  It does not contain a record that the product with short id={1} is installed under that directory.")
	public static final String MISSING_IA = "29";
	
	@RBEntry("Found installed assembly with id {0} (this is good).")
	public static final String FOUND_IA = "30";
	
	@RBEntry("Failures occured while attempting to validate the load point {0}.")
	public static final String FAILED_VALIDATING_LOAD_POINT = "31";
	
	/**
	 * Argument {0} is the validator and {1}, {2} and {3} are the variable names for the required,
	 * allowing and preventing id sets, in that order.
	 */
	@RBEntry("The validator {0} requires at least one of the input variables named {1}, {2}, and {3} be set which contains the set of required, allowing, and preventing assembly ids.  None of these variable is set.")
	public static final String MISSING_IA_LPV_INPUT_VAR = "32";
	
	/**
	 * Arguments {0} to {2} are the required, allowing and preventing id lists, in the same order
	 * as key 32, and {3} is the directory.
	 */
	@RBEntry("Validating for required presence of ias ({0}), allowing presence of ias ({1}), and absence of ias ({2}) within the directory {3}.")
	public static final String VALIDATING_IAS_AGAINST = "33";
	
	@RBEntry("Checking for assembly with id: {0}.")
	public static final String VALIDATING_IA = "34";

	@RBEntry("Validation class {0} is validating the directory {1}.")
	public static final String VALIDATING_AGAINST_DIR = "35";

	@RBEntry("Ensuring that assembly {0} is not present.")
	public static final String VALIDATING_PREVENTING_IA_NOT_PRESENT = "36";

	/**
	 * This is the counterpart of key 29. Here the short id in {1} names a product whose presence
	 * disqualifies the directory, rather than one that is needed.
	 */
	@RBEntry("Installation directory {0} does not appear to be a valid directory.  It contains a record that the incompatible product with short id={1} is installed under that directory.")
	public static final String PREVENTING_IA_FOUND = "37";

	@RBEntry("Preventing assembly id {0} was not found (this is good).")
	public static final String PREVENTING_IA_NOT_FOUND = "38";

	@RBEntry("Directory to validate doesn't exist: {0}.  It must be an existing directory.")
	public static final String DIR_TO_VALIDATE_MISSING = "39";

	@RBEntry("Directory {0} doesn't contain the install registry required to validate the selected installation directory.")
	public static final String NO_REGISTRY = "40";

	@RBEntry("Installation directory {0} does not contain a record that the product with short id={1} is installed.  If it did this would make the directory valid to install into.")
	public static final String MISSING_ALLOWING_IA = "41";

	@RBEntry("The install action {0} requires the input variable named {1}.")
	public static final String MISSING_QIPAC_CONTROL_VAR = "42";
	
	@RBEntry("Installation registry cannot be queried; the directory {0} does not exist.")
	public static final String DIR_TO_QUERY_FROM_MISSING = "43";

	@RBEntry("Cannot locate the resource {0} file that is expected to be embedded in the installer.")
	public static final String CANNOT_LOCATE_BUNDLED_RESOURCE = "44";
	
	@RBEntry("An installation registry cannot be found in the selected directory.  Registration of installed locale support cannot be done without a valid installation registry.")
	public static final String CANNOT_REGISTER_LOCALES_WITHOUT_INSTALL_REG = "45";
	
	@RBEntry("Review Settings")
	public static final String REVIEW_SETTINGS = "46";
	
    @RBEntry("The selected installation directory contains the following products:")
	public static final String PRODUCT_LIST_DESC = "47";

    @RBEntry("The following Windchill products have components that need updating:")
	public static final String OUT_OF_DATE_PRODUCTS_LIST = "48";

    @RBEntry("There are no Windchill products installed in the selected installation directory that need updating.")
	public static final String NO_OUT_OF_DATE_PRODUCTS = "49";

    /**
     * This text takes no arguments. Keys 51, 52 and 53 that follow supply the choice description
     * and the two option labels for the same panel.
     */
    @RBEntry("It appears this Windchill Service Pack Version has already been installed into this installation directory. Some of the product components found have already been updated to this version. See below for the list of products with components that need updating.")
	public static final String FORCE_INSTALL_PANEL_DESC= "50";

    @RBEntry("Install only product components that have not been updated already or force install of product component updates for all products found.")
	public static final String FORCE_INSTALL_CHOICE_DESC= "51";

    /**
     * Together with key 53 this forms a pair of mutually exclusive options. Key 58 is the prompt
     * shown when neither one is picked.
     */
    @RBEntry("Only install updates for components that need updating")
	public static final String INSTALL_OUT_OF_DATE_COMPONENTS_ONLY_RADIO_BUTTON= "52";
	
    @RBEntry("Force installation of updates for all components found")
	public static final String FORCE_INSTALL_ALL_COMPONENTS_RADIO_BUTTON= "53";
	
	@RBEntry("An installation registry cannot be found in the selected directory.  One is required to continue.")
	public static final String INSTALL_REG_MISSING = "54";
	
	@RBEntry("InstalledAssembly with assembly id {0} cannot be found in the installation registry.")
	public static final String UNABLE_TO_FIND_IA_TO_UPDATE = "55";
	
    @RBEntry("The following Windchill products are up to date.")
	public static final String UP_TO_DATE_PRODUCTS_LIST = "56";

	@RBEntry("Force Installation")
	public static final String FORCE_INSTALL = "57";
	
    @RBEntry("You must select the option for force or update only install.")
	public static final String MUST_SELECT_FORCE_OR_UPDATE_ONLY_OPTION = "58";
	
	@RBEntry("Must select an option")
	public static final String FORCE_INSTALL_DIALOG_TITLE = "59";
	
    @RBEntry("The following locales have been selected for installation:")
	public static final String LOCALE_LIST_DESC = "60";
	
	@RBEntry("The required install registry was not found. Directory {0} must contain the following products for this installation process to continue: {1}.")
	public static final String REQUIRED_PRODUCTS_MISSING = "61";
	
	@RBEntry("The required install registry was not found. Directory {0} must contain products with the following assembly IDs for this installation process to continue: {1}.")
	public static final String REQUIRED_ASSM_IDS_MISSING = "62";
	
    @RBEntry("Products to be Updated")
	public static final String OUT_OF_DATE_PRODUCTS = "63";
	
    @RBEntry("Process Code:")
	public static final String PROCESS_CODE= "64";
	
	/**
	 * Argument {0} is a list of assembly ids and {1} is the directory. Key 66 has the same shape
	 * but takes product names in {0}.
	 */
	@RBEntry("Validating compatable versions of ias ({0}), within the directory {1}.")
	public static final String VALIDATING_VERSION_AGAINST_IAS = "65";
	
	@RBEntry("Validating compatable versions of products ({0}), within the directory {1}.")
	public static final String VALIDATING_VERSION_AGAINST_PRODS = "66";
	
	@RBEntry("The variable {0} is not defined.")
	public static final String MISSING_VARIABLE = "67";

	@RBEntry("Directory validator {0} excluded the directory {1}.")
	public static final String VALIDATOR_EXCLUDED = "68";	
	
    @RBEntry("The selected directory contains one or more product versions that are incompatible with this product's version.")
	public static final String INCOMPATIBLE_VERSION = "69";	

    /**
     * The arguments are product, installed version, directory and required version. Keys 71 and 73
     * use the same order and add "or higher" and "or lower".
     */
    @RBEntry("Product {0}, version {1}, installed in directory {2} does not match the required version {3}.")
	public static final String INSTALLED_PRODUCT_MISMATCH= "70";	

    @RBEntry("Product {0}, version {1}, installed in directory {2} does not match the required version {3} or higher.")
	public static final String INSTALLED_PRODUCT_OR_HIGHER_MISMATCH= "71";	

    @RBEntry("Select a different directory.")
	public static final String SELECT_A_DIFFERENT_DIR= "72";

    @RBEntry("Product {0}, version {1}, installed in directory {2} does not match the required version {3} or lower.")
	public static final String INSTALLED_PRODUCT_OR_LOWER_MISMATCH= "73";	

    /**
     * Inside a Java literal \' is just ', so \'\' is the usual doubled-quote escape. For example,
     * the text renders as the 'install.ia' file.
     */
    @RBEntry("The original instreg version \'\'{0}\'\' of the installer\'\'s assembly \'\'{1}\'\' does not match the built in install registry management code version \'\'{2}\'\'.  This usually means the \'\'install.ia\'\' file was not created with the same \'\'install layer\'\' as the installer\'\'s install registry management code.")
	public static final String INSTALLERS_ORIG_INSTREG_VER_MISMATCH= "74";
    
    /**
     * The text here is identical to key 77 at 248. Callers distinguish the required and allowing
     * cases by key, not by wording.
     */
    @RBEntry("The required install registry was not found. Directory {0} must contain the following product for this installation process to continue: {1}.")
   	public static final String REQUIRED_PRODUCT_MISSING = "75";
    
    /**
     * Argument {1} is expected to be a list of products, any one of which satisfies the check. Key
     * 78 is the same check expressed with assembly ids.
     */
    @RBEntry("The required install registry was not found. Directory {0} must contain one of the following products for this installation process to continue: {1}.")
   	public static final String ALLOWING_PRODUCTS_MISSING = "76";
    
	@RBEntry("The required install registry was not found. Directory {0} must contain the following product for this installation process to continue: {1}.")
   	public static final String ALLOWING_PRODUCT_MISSING = "77";
	
	@RBEntry("The required install registry was not found. Directory {0} must contain one of the products with the following assembly IDs for this installation process to continue: {1}.")
   	public static final String ALLOWING_ASSM_IDS_MISSING = "78";
	
	/**
	 * Argument {0} is the chosen directory. Key 80 below logs each directory as it is examined.
	 */
	@RBEntry("Directory was chosen that cannot be written to: {0}")
   	public static final String CANNOT_WRITE_TO_DIRECTORY = "79";
	
	@RBEntry("Checking directory: {0}")
   	public static final String CHECKING_DIRECTORY = "80";
	
	/**
	 * Numeric keys jump to 100 here for the license-agreement group, and nothing uses 81 to 99.
	 */
	@RBEntry("I accept")
   	public static final String ACCEPT = "100";
	
	@RBEntry("I decline")
   	public static final String DECLINE = "101";
	
	/**
	 * The \n inside the literal breaks the displayed text onto a second line after the question.
	 */
	@RBEntry("Are you sure you want to decline this license agreement?  \nIf so, the installer will exit and a browser will be launched with further instructions on returning the software.")
   	public static final String CONFIRM_DECLINE_MSG = "102";
	
	/**
	 * These are the header and button labels for the decline flow. Key 106 is the message shown
	 * when the installer quits without acceptance.
	 */
	@RBEntry("Confirm Decline")
   	public static final String CONFIRM_DECLINE_HDR = "103";
	
	@RBEntry("Exit Installer")
   	public static final String EXIT_INSTALLER = "104";
	
	@RBEntry("Cannot Continue")
   	public static final String CANNOT_CONTINUE = "105";
	
	@RBEntry("The License Agreement must be accepted to continue.  The installer will now exit.")
   	public static final String ABORTING_INSTALL = "106";
	
	@RBEntry("CD is improperly structured. Contact PTC Technical Support.")
   	public static final String INVALID_CD = "107";
	
	/**
	 * The escaped double quotes are literal, so the attribute name in {0} is shown quoted.
	 * Argument {1} is the file that was searched.
	 */
	@RBEntry("No \"{0}\" attribute found in the {1} file. Contact PTC Technical Support.")
   	public static final String NO_ATTRIB_IN_VERSION_XML = "108";

	/**
	 * Only {0}, the file name, is substituted. The exception name is fixed text within the
	 * message.
	 */
	@RBEntry("NumberFormatException while attempting to parse the releaseIdentifier attribute in the {0} file.  The releaseIdentifier attribute is missing or badly formed.")
   	public static final String BADLY_FORMED_RELEASE_ID_IN_VERSION_XML = "109";
}
