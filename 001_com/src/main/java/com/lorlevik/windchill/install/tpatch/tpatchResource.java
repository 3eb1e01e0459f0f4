/*
 * Maps decimal-string keys to the English message texts of a patch installer. Each public constant
 * holds one key, and the RBEntry annotation above it holds the text. Callers pass a constant such
 * as ARG_MUST_BE_INSTALLDIR, whose value "0" is the lookup key, and fill any {0} or {1} slots with
 * their own arguments. Many texts come in sets of three for one install step: a START line, an END
 * line on success and an END line on failure. The class holds no state and has no methods, so it
 * imposes no call order; the order of steps lies with the code that prints them.
 */
package com.lorlevik.windchill.install.tpatch;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * This is the resource message file for the patch installer
 *
 */

@RBUUID("com.lorlevik.windchill.install.tpatch.tpatchResource")
public final class tpatchResource extends WTListResourceBundle {
	
	/**
	 * Key "0" begins the run of keys in this class. A new entry needs a value no other constant
	 * here already holds, such as "163", because two constants with one value would share a single
	 * lookup key. The text expects the installation directory as the argument.
	 */
	@RBEntry("Error: Argument is not a directory. Must pass the installation directory as the argument.")
	public static final String ARG_MUST_BE_INSTALLDIR = "0";

	/**
	 * The {0} slot names the patch, so the argument "X" gives "This patch X has already been
	 * applied...". This text names both the short -f and the long --forceinstall spellings, while
	 * key "145" names only --forceinstall.
	 */
	@RBEntry("This patch {0} has already been applied. To install the content again, please run the installer with -f or --forceinstall option.")
	public static final String TPATCH_ALREADY_EXISTS = "1";
	
	/**
	 * The documented key=value form means an argument like --readme=out.html carries the output
	 * file name inside the same token rather than as a separate argument. Without it, the text
	 * says the readme goes to the temp directory.
	 */
	@RBEntry("Copies the readme.html file to the temp directory. If the optional output file is specified, the readme is written to that file instead. Optional argument must be specified in the following format: --readme=<output_file>.")
	public static final String README_OPTION_DESCRIPTION = "2";
	
	/**
	 * Two literals joined with + still form one compile-time constant, which an annotation value
	 * requires. The trailing space in the first literal keeps "file." and "Optional" apart in the
	 * joined text; dropping it would run the sentences together.
	 */
	@RBEntry("Displays the list of files that will be copied to the product_root directory. Optionally the list will be written to the specified output file. " +
			 "Optional argument must be specified in the following format: --listfiles=<output_file>.")
	public static final String LISTFILES_OPTION_DESCRIPTION = "3";
	
	@RBEntry("Displays usage information.")
	public static final String HELP_OPTION_DESCRIPTION = "4";
	
	@RBEntry("Displays a brief description of the patch.")
	public static final String DESCRIBE_OPTION_DESCRIPTION = "5";

	/**
	 * Both this option and FORCEINSTALL_OPTION_DESCRIPTION require the product root directory as
	 * an argument, which is the case the error text at key "0" reports when it is not a directory.
	 */
	@RBEntry("Installs the patch content and runs configuration actions that are appropriate for this patch. Must pass in the product root directory as an argument.")
	public static final String INSTALL_OPTION_DESCRIPTION = "6";

	/**
	 * Same joining rule as key "3": the space before the closing quote of the first literal
	 * separates "patches." from "Must" after concatenation.
	 */
	@RBEntry("Installs the patch content and runs configuration actions even though the patch may have previously been installed. Not applicable for all product patches. " +
			 "Must pass in the product root directory as an argument.")
	public static final String FORCEINSTALL_OPTION_DESCRIPTION = "7";

	/**
	 * The {0} slot names the missing property file. The text states the file is looked up on the
	 * installer's classpath, so a caller passes the resource name it searched for.
	 */
	@RBEntry("Error: {0} was not found. Expected it to be in the installer's classpath. Therefore, the installer must have been packaged incorrectly.")
	public static final String TP_PROPFILE_NOT_FOUND = "8";
	
	@RBEntry("Following files will be installed to the installation directory:")
	public static final String FILE_LIST_HEADER = "9";
	
	/**
	 * Two slots are filled in argument order. With arguments "a" and "b" the text reads "Property
	 * a is not defined in b". Keys "38", "52" and "53" cover the related cases of a property not
	 * true, not set, or set to a value outside an allowed list.
	 */
	@RBEntry("Property {0} is not defined in {1}")
	public static final String PROPERTY_NOT_DEFINED = "10";

	/**
	 * The leading \n starts the text on a fresh line, which prints a blank line first when earlier
	 * output already ended with a line break. Keys "12", "17", "19", "45", "54" and "86" begin the
	 * same way.
	 */
	@RBEntry("\nSuccessfully created temporary directory {0}")
	public static final String TEMP_DIR_CREATED = "11";

	@RBEntry("\nFailed to create temporary directory {0}")
	public static final String FAILED_TO_CREATE_TEMP_DIR = "12";

	/**
	 * The START text names the temporary directory through {0}. The matching END text at key "14"
	 * takes no argument, so only the START line records where the files went.
	 */
	@RBEntry("START: Extracting files to temporary directory {0}...")
	public static final String STATUS_STARTING_FILE_EXTRACTION = "13";

	@RBEntry("END: Files extracted successfully")
	public static final String STATUS_DONE_FILE_EXTRACTION = "14";

	@RBEntry("START: Executing {0}...")
	public static final String STATUS_STARTING_EXECUTION = "15";

	@RBEntry("END: Execution complete")
	public static final String STATUS_DONE_EXECUTION = "16";

	@RBEntry("\nExecution failed")
	public static final String EXECUTION_FAILED = "17";

	/**
	 * Key "18" opens the copy step with the destination in {0}. Key "20" closes it on success and
	 * key "21" on failure; neither END text repeats the destination.
	 */
	@RBEntry("START: Copying the following files to {0}...")
	public static final String STATUS_STARTING_FILE_COPYING = "18";

	@RBEntry("\nThe following files are being copied to {0}...")
	public static final String STARTING_FILE_COPY = "19";

	@RBEntry("END: All files have been copied successfully.")
	public static final String STATUS_DONE_FILE_COPYING = "20";

	@RBEntry("END: Error: Failed to copy all files successfully.")
	public static final String COPYING_FAILED = "21";

	@RBEntry("START:Registering patch...")
	public static final String STATUS_STARTING_TPATCH_REGISTRATION = "22";

	@RBEntry("END:Registration of patch complete")
	public static final String STATUS_DONE_TPATCH_REGISTRATION = "23";

	@RBEntry("END: Failed to register patch.")
	public static final String TPATCH_REGISTRATION_FAILED = "24";
	
	/**
	 * Registry snapshot messages follow the START, END success and END failure pattern, with keys
	 * "25", "26" and "27" in that order and no slots to fill.
	 */
	@RBEntry("START: Capturing registry snapshot before applying the patch...")
	public static final String STATUS_START_CAPTURING_REGISTRY_SNAPSHOT = "25";
	
	@RBEntry("END: Capture of registry snapshot complete.")
	public static final String STATUS_DONE_CAPTURING_REGISTRY_SNAPSHOT = "26";
	
	@RBEntry("END: Failed to capture registry snapshot.")
	public static final String CAPTURING_REGISTRY_SNAPSHOT_FAILED = "27";
	
	@RBEntry("START: Rebuilding index jars...")
	public static final String STATUS_START_REBUILDING_INDEX_JARS = "28";
	
	@RBEntry("END: Rebuilding of index jars complete.")
	public static final String STATUS_DONE_REBUILDING_INDEX_JARS = "29";
	
	@RBEntry("END: Rebuilding of index jars failed.")
	public static final String REBUILDING_INDEX_JARS_FAILED = "30";
	
	@RBEntry("Error: Failed to read the JDK location from the wt.properties file.")
	public static final String FAILED_TO_READ_JDK_LOCATION = "31";
	
	/**
	 * Only the START text carries the directory in {0}. Success is reported by key "33", and a
	 * failed delete by key "86" or key "97", which are worded differently for the caller to choose
	 * between.
	 */
	@RBEntry("START: Deleting temporary directory {0}...")
	public static final String STATUS_START_DELETING_TEMP_DIR = "32";
	
	@RBEntry("END: Deletion complete.")
	public static final String STATUS_DONE_DELETING_TEMP_DIR = "33";
	
	/**
	 * The {0} slot takes the name of the file that could not be found. The same single-slot form
	 * is used for a path at key "61", a file that cannot be overwritten at key "62" and a failed
	 * delete at key "70".
	 */
	@RBEntry("Error: Could not find the {0} file.")
	public static final String COULD_NOT_FIND_FILE = "34";

	@RBEntry("START: Recompiling rbInfo files...")
	public static final String STATUS_START_RECOMPILING_RBINFO = "35";
	
	@RBEntry("END: Recompilation of rbInfo files complete.")
	public static final String STATUS_DONE_RECOMPILING_RBINFO = "36";
	
	@RBEntry("END: Recompilation of rbInfo files failed.")
	public static final String RECOMPILING_RBINFO_FAILED = "37";

	@RBEntry("Property {0} is not set to true")
	public static final String PROPERTY_NOT_SET_TO_TRUE = "38";
	
	@RBEntry("START: Propagating xconf files...")
	public static final String STATUS_START_XCONF_PROPAGATION = "39";
	
	@RBEntry("END: Propagation of xconf files complete.")
	public static final String STATUS_DONE_XCONF_PROPAGATION = "40";
	
	@RBEntry("END: Propagation of xconf files failed.")
	public static final String XCONF_PROPAGATION_FAILED = "41";
	
	@RBEntry("Error: Readme document couldn't be found.")
	public static final String DOCUMENT_NOT_FOUND = "42";

	@RBEntry("The readme document has been copied to the file {0}.")
	public static final String README_COPIED = "43";

	@RBEntry("START: Generating patch BOM {0}...")
	public static final String STATUS_START_GENERATING_TPATCH_BOM = "44";

	/**
	 * The leading \n separates the END line from whatever the BOM generation printed last. The
	 * START text at key "44" names the BOM through {0}.
	 */
	@RBEntry("\nEND: BOM generation complete.")
	public static final String STATUS_DONE_GENERATING_TPATCH_BOM = "45";
	
	/**
	 * Key "46" heads the usage block and key "47" heads the options list. The list header begins
	 * with two \n characters, which put an empty line between the usage text and the options when
	 * printed after it.
	 */
	@RBEntry("\nUsage:")
	public static final String USAGE_HEADER = "46";
	
	/**
	 * The header states that only one option may be given at a time. Callers that print this list
	 * are expected to enforce that rule themselves, since this class only supplies the wording.
	 */
	@RBEntry("\n\nOptions (Only one option can be specified at a time):")
	public static final String OPTIONS_HEADER = "47";

	@RBEntry("Failed to launch the patch installer.")
	public static final String TP_INSTALLER_LAUNCH_FALIED = "48";
	
	@RBEntry("START: Rebuilding legacy client jars...")
	public static final String STATUS_START_REBUILDING_LEGACY_JARS = "49";
	
	@RBEntry("END: Rebuilding of legacy client jars complete.")
	public static final String STATUS_DONE_REBUILDING_LEGACY_JARS = "50";
	
	@RBEntry("END: Rebuilding of legacy client jars failed.")
	public static final String REBUILDING_LEGACY_JARS_FAILED = "51";

	@RBEntry("Property {0} is not set")
	public static final String PROPERTY_NOT_SET = "52";
	
	@RBEntry("Property {0} has invalid value. It must be set to one of the following: {1}")
	public static final String PROPERTY_SET_TO_WRONG_VALUE = "53";
	
	/**
	 * The {0} slot takes the log file location, and the leading \n sets the pointer apart from the
	 * step messages printed before it.
	 */
	@RBEntry("\nFor detail information about this installation process, please see log {0}")
	public static final String SEE_LOG_FOR_DETAIL_INFO = "54";
	
	@RBEntry("START: Installing DCA application...")
	public static final String STATUS_START_INSTALLING_DCA_APP="55";
	
	@RBEntry("END: DCA application installed.")
	public static final String STATUS_DONE_INSTALLING_DCA_APP="56";
	
	@RBEntry("END: Failed to install DCA application.")
	public static final String INSTALLING_DCA_APP_FAILED="57";

	@RBEntry("START: Merging registry files...")
	public static final String STATUS_START_MERGING_REGISTRY_FILES = "58";

	@RBEntry("END: Registry files merged.")
	public static final String STATUS_DONE_IMERGING_REGISTRY_FILES = "59";

	@RBEntry("END: Merging of registry files failed.")
	public static final String MERGING_REGISTRY_FILES_FAILED = "60";
	
	@RBEntry("Error: {0} does not exist or is not a directory")
	public static final String NOT_A_DIRECTORY = "61";
	
	@RBEntry("Error: {0} cannot be overwritten.")
	public static final String UNABLE_TO_OVERWRITE = "62";
	

	@RBEntry("START: Rebuilding Content Cache Server jars...")
	public static final String STATUS_START_REBUILDING_CCS_JARS = "63";
	
	@RBEntry("END: Rebuilding of Content Cache Server jars complete.")
	public static final String STATUS_DONE_REBUILDING_CCS_JARS = "64";
	
	@RBEntry("END: Rebuilding of Content Cache Server jars failed.")
	public static final String REBUILDING_CCS_JARS_FAILED = "65";
	
	@RBEntry("START: Installing bootstrap files...")
	public static final String STATUS_START_BOOTSTRAP = "66";
	
	@RBEntry("END:Bootstrap files installed.")
	public static final String STATUS_DONE_BOOTSTRAP = "67";
	
	@RBEntry("END: Failed to install bootstrap files.")
	public static final String STATUS_FAILED_BOOTSTRAP = "68";
	
	/**
	 * Two slots: {0} is the entry name and {1} the archive holding it. With "a.txt" and "p.zip"
	 * the text reads "The entry a.txt is present in p.zip but the data for the entry cannot be
	 * loaded."
	 */
	@RBEntry("The entry {0} is present in {1} but the data for the entry cannot be loaded.")
	public static final String UNABLE_TO_FIND_ZIP_INPUT_STREAM = "69";
	
	@RBEntry("Unable to delete the file {0}.")
	public static final String DELETE_FILE_FAILED = "70";
	
	@RBEntry("START: Installing direct content files...")
	public static final String STATUS_START_DIRECT_CONTENT = "71";
	
	@RBEntry("END:Direct content files installed.")
	public static final String STATUS_DONE_DIRECT_CONTENT = "72";
	
	@RBEntry("END: Failed to install direct content files.")
	public static final String STATUS_FAILED_DIRECT_CONTENT = "73";

	/**
	 * The escaped quotes print as literal double quotes. The sample therefore appears to the user
	 * as "-Xms128m -Xmx256m", quotes included, which matches the instruction to pass the values in
	 * quotes.
	 */
	@RBEntry("Allows user to set the memory options for ANT_OPTS variable used by ANT. An array of values must be specified in quotes. For Eg: \"-Xms128m -Xmx256m\".")
	public static final String ANT_MEMORY_SETTING_OPTION_DESCRIPTION = "74";

	@RBEntry("Set ant debug to true.")
	public static final String ANT_DEBUG_OPTION_DESCRIPTION = "75";
	
	@RBEntry("Set ant verbose to true.")
	public static final String ANT_VERBOSE_OPTION_DESCRIPTION = "76";
	
	@RBEntry("Allows user to set JAVA_HOME.")
	public static final String JAVA_HOME_OPTION_DESCRIPTION = "77";
	
	@RBEntry("Allows user to execute MakeJar.")
	public static final String MAKE_JAR_OPTION_DESCRIPTION = "78";
	
	@RBEntry("Allows user to recompile rbInfo files.")
	public static final String RECOMPILE_RBINFO_OPTION_DESCRIPTION = "79";
	
	@RBEntry("Allows user to deploy Jsfrags.")
	public static final String JSFRAGS_DEPLOY_OPTION_DESCRIPTION = "80";
	
	@RBEntry("Allows user to forcibly execute xconfmanager.")
	public static final String XCONFMANAGER_OPTION_DESCRIPTION = "81";
	
	@RBEntry("Allows user to rebuild CcsDsu Zip.")
	public static final String REBUILD_CCSDSU_ZIP_OPTION_DESCRIPTION = "82";
	
	@RBEntry("START: Deploying runtime jars...")
	public static final String STATUS_START_RUNTIME_JAR_DEPLYOMENT = "83";
	
	@RBEntry("END: Runtime jars deployed.")
	public static final String STATUS_DONE_RUNTIME_JAR_DEPLYOMENT = "84";
	
	@RBEntry("END: Failed to deploy runtime jars.")
	public static final String RUNTIME_JAR_DEPLYOMENT_FAILED = "85";
	
	@RBEntry("\nFailed to delete temporary directory {0}")
	public static final String FAILED_TO_DELETE_TEMP_DIR = "86";
	
	/**
	 * A row of asterisks with no slots, printed as a divider line between blocks of output
	 * wherever a caller uses it.
	 */
	@RBEntry("************************************************************************")
	public static final String PRINT_LINE = "87";
	
	@RBEntry("START: Removing obsolete jardiffs, dardiffs, tardiffs...")
	public static final String STATUS_START_JARDARTARDIFF_CLEANUP = "88";
	
	@RBEntry("END: Removed obsolete jardiffs, dardiffs, tardiffs...")	
	public static final String STATUS_DONE_JARDARTARDIFF_CLEANUP = "89";
	
	@RBEntry("END: Failed to remove obsolete jardiffs, dardiffs, tardiffs...")	
	public static final String JARDARTARDIFF_CLEANUP_FAILED = "90";
	
	@RBEntry("START: Module Register...")
	public static final String STATUS_START_MODULE_REGISTER = "91";
	
	@RBEntry("END: Modules Registered.")
	public static final String STATUS_DONE_MODULE_REGISTER = "92";
	
	@RBEntry("END: Failed to register modules.")
	public static final String STATUS_FAILED_MODULE_REGISTER = "93";
	
	@RBEntry("START: Deploying DCA tasks...")
	public static final String STATUS_STARTING_DCA_TASK_DEPLOYMENT = "94";

	@RBEntry("END: DCA tasks deployed.")
	public static final String STATUS_DONE_DCA_TASK_DEPLOYMENT = "95";

	@RBEntry("END: Failed to deploy DCA tasks.")
	public static final String STATUS_FAILED_DCA_TASK_DEPLOYMENT = "96";
	
	@RBEntry("END: Failed to delete temoporary patch directory.")
	public static final String STATUS_FAILED_DELETING_TEMP_DIR ="97";
	
	@RBEntry("START: Deleting temporary patch installation directory {0}...")
	public static final String STATUS_START_DELETING_TEMP_PATCH_INSTALL_DIR = "98";
	
	@RBEntry("END: Successfully deleted temporary patch installation directory.")
	public static final String STATUS_DONE_DELETING_TEMP_PATCH_INSTALL_DIR = "99";
	
	@RBEntry("END: Failed to delete temporary patch installation directory.")
	public static final String STATUS_FAILED_DELETING_TEMP_PATCH_INSTALL_DIR = "100";
	
	@RBEntry("START: Deploying Jsfrags...")
	public static final String STATUS_START_DEPLOY_JSFRAGS = "101";
	
	@RBEntry("END: Successfully deployed Jsfrags")
	public static final String STATUS_DONE_DEPLOY_JSFRAGS = "102";
	
	@RBEntry("END: Failed to deploy Jsfrags.")
	public static final String DEPLOY_JSFRAGS_FAILED = "103";
	
	@RBEntry("START: Deploying LorviTec Jars...")
	public static final String STATUS_START_DEPLOY_IEJARS = "104";
	
	@RBEntry("END: Successfully deployed LorviTec Jars")
	public static final String STATUS_DONE_DEPLOY_IEJARS = "105";
	
	@RBEntry("END: Failed to deploy LorviTec Jars.")
	public static final String DEPLOY_IEJARS_FAILED = "106";
	

	@RBEntry("START: Executing custom team targets...")
	public static final String STATUS_START_DEPLOY_CTT = "107";
	
	@RBEntry("END: Successfully executed custom team targets...")
	public static final String STATUS_DONE_DEPLOY_CTT = "108";
	
	@RBEntry("END: Failed to execute custom team targets")
	public static final String DEPLOY_CTT_FAILED = "109";

	/**
	 * The START text at key "110" pairs with the END text at key "146". Partner keys are not
	 * always adjacent, so find a step's messages by their text rather than by key arithmetic. No
	 * entry uses "111" or "112"; the run continues at "113".
	 */
	@RBEntry("START: Checking patch compatibility...")
	public static final String CHECKING_TEMP_PATCH_COMPATIBILITY = "110";
	
	@RBEntry("START: Cleaning patch installer temporary directories...")
	public static final String START_CLEANING_TEMPORARY_DIRECTORIES = "113";
	
	@RBEntry("END: Succesfully cleaned patch installer temporary directories...")
	public static final String FINISH_CLEANING_TEMPORARY_DIRECTORIES = "114";
	
	@RBEntry("START: Extracting executable scripts required by patch installer...")
	public static final String EXECUTABLE_SCTIPTS_EXTRACTION_STARTED= "115";
	
	@RBEntry("END: Extraction of executable scripts succeeded.")
	public static final String EXECUTABLE_SCTIPTS_EXTRACTION_SUCCEEDED = "116";
	
	/**
	 * The failure text lists three script files by name, so a change to the set of scripts the
	 * installer extracts also needs this text updated.
	 */
	@RBEntry("END: Extraction of executable scripts failed. Please ensure the patch installer contains the required executable scripts i.e commonImport.xml, installModules.xml, installTpatch.xml.")
	public static final String EXECUTABLE_SCTIPTS_EXTRACTION_FAILED = "117";
	
	@RBEntry("START: Managing patch temp directory...")
	public static final String START_MANAGING_TEMP_DIRECTORY = "118";

	@RBEntry("END: Managing patch temp directory complete.")
	public static final String DONE_MANAGING_TEMP_DIRECTORY = "119";
	
	@RBEntry("START: Extracting Content.zip to patch temp directory...")
	public static final String START_EXTRACTING_CONTENTZIP_TO_TEMP_DIR = "120";
	
	@RBEntry("END: Successfully extracted Content.zip to patch temp directory.")
	public static final String DONE_EXTRACTING_CONTENTZIP_TO_TEMP_DIR = "121";
	
	/**
	 * Keys "122" and "147" both report a patch named by {0} that cannot go onto a replica. Key
	 * "147" adds a pointer to the readme.
	 */
	@RBEntry("Patch {0} is not installable on replica.")
	public static final String NOT_INSTALLABLE_ON_REPLICA = "122";
	
	@RBEntry("START: Deploying GWT...")
	public static final String STATUS_START_DEPLOY_GWT = "123";
	
	@RBEntry("END: Successfully deployed GWT")
	public static final String STATUS_DONE_DEPLOY_GWT = "124";
	
	@RBEntry("END: Failed to deploy GWT.")
	public static final String DEPLOY_GWT_FAILED = "125";
	
	@RBEntry("START: Deploying codebase using module jars...")
	public static final String STATUS_START_CODEBASE_DEPLYOMENT = "126";
	
	@RBEntry("END: Successfully deployed codebase using module jars.")
	public static final String STATUS_DONE_CODEBASE_DEPLYOMENT = "127";
	
	@RBEntry("END: Failed to deploy codebase using module jars.")
	public static final String CODEBASE_DEPLYOMENT_FAILED = "128";
	
	@RBEntry("START: Deploying module rt...")
	public static final String STATUS_START_MODULE_RT_DEPLYOMENT = "129";
	
	@RBEntry("END: Successfully deployed module rt.")
	public static final String STATUS_DONE_MODULE_RT_DEPLYOMENT = "130";
	
	@RBEntry("END: Failed to deploy module rt.")
	public static final String MODULE_RT_DEPLOYMENT_FAILED = "131";
	
	@RBEntry("START: Configuring module rt...")
	public static final String STATUS_START_CONFIGURE_MODULE_RT = "132";
	
	@RBEntry("END: Successfully configured module rt.")
	public static final String STATUS_DONE_CONFIGURE_MODULE_RT = "133";
	
	@RBEntry("END: Failed to configure module rt.")
	public static final String CONFIGURE_MODULE_RT_FAILED = "134";
	
	@RBEntry("START: Deploying jws client...")
	public static final String STATUS_START_JWS_CLIENT_DEPLOYMENT = "135";
	
	@RBEntry("END: Successfully deployed jws client.")
	public static final String STATUS_DONE_JWS_CLIENT_DEPLOYMENT = "136";
	
	@RBEntry("END: Failed to deploy jws client.")
	public static final String JWS_CLIENT_DEPLOYMENT_FAILED = "137";
	
	@RBEntry("START: Fixing crlf...")
	public static final String STATUS_START_FIXCRLF = "138";
	
	@RBEntry("END: Successfully fixed crlf.")
	public static final String STATUS_DONE_FIXCRLF = "139";
	
	@RBEntry("END: Failed to fix crlf.")
	public static final String FIXCRLF_FAILED = "140";
	
	@RBEntry("START: Starting to copy files from safe area's sitemod to install...")
	public static final String STATUS_START_SITEMOD_COPY_TO_INSTALL = "141";
	
	@RBEntry("END: Successfully copied files from safe area's sitemod to install.")
	public static final String STATUS_DONE_SITEMOD_COPY_TO_INSTALL = "142";
	
	@RBEntry("END: Failed to copy files from safe area's sitemod to install.")
	public static final String SITEMOD_COPY_TO_INSTALL_FAILED = "143";
	
	/**
	 * The {0} slot names the patch that failed the compatibility check begun at key "110".
	 */
	@RBEntry("Patch {0} is a not compatible with installed version of windchill.")
	public static final String INCOMPATIBLE_TEMP_PATCH = "144";

	@RBEntry("Patch {0} is already installed. Try --forceinstall option to re-install it.")
	public static final String PATCH_ALREADY_INSTALLED = "145";
	
	@RBEntry("END: Finished checking patch compatibility.")
	public static final String FINISHED_CHECKING_TEMP_PATCH_COMPATIBILITY = "146";
	
	@RBEntry("Patch {0} cannot be installed directly on replica. Please refer to patch readme.")
	public static final String PATCH_NOT_INSTALLABLE_ON_REPLICA = "147";
	
	/**
	 * The parts are joined with "\n " so each numbered step starts on its own line, indented by
	 * one space. The steps name --safeAreaInstall before --completeSafeAreaInstall, the order the
	 * descriptions at keys "150" and "151" assume.
	 */
	@RBEntry("The winchill install has safe area. To installl this patch please perform following steps:\n " + 
			 "1) Run patch install in safe area mode using --safeAreaInstall flag.\n " +
			 "2) Merge any updated or new files in <install-dir>/wtSafeArea/ptcCurrent with <install-dir>/wtSafeArea/siteMod. \n " +
			 "3) Run patch install in complete safe area mode using --completeSafeAreaInstall flag.")	
	public static final String PATCH_SAFE_AREA_INSTALL_INSTRUCTIONS = "148";
	
	@RBEntry("Invalid mode for  install. Please run patch install using --install option.")
	public static final String INVALID_PATCH_INSTALL_MODE = "149";
	
	/**
	 * Safe area mode writes only files that are both in the patch and site-modified, and writes
	 * them into wtSafeArea/ptcCurrent under the install directory, leaving the merge to the user.
	 */
	@RBEntry("Safe area mode install extracts the files in patch which are also site-modified into <install-dir>/wtSafeArea/ptcCurrent directory. This allows user time to merge the files modified by the patch with their site modified files before running the complete safe area install.")
	public static final String SAFE_AREA_INSTALL_DESCRIPTION = "150";
	
	/**
	 * The complete mode does two things: it runs the standard install and copies the user-merged
	 * files from wtSafeArea/siteMod into the install directory. The copy has its own START and END
	 * set at keys "141" to "143".
	 */
	@RBEntry("Complete safe area mode install runs the standard patch install as well as copies the files merged by user in <install-dir>/wtSafeArea/siteMod to <install-dir>")
	public static final String COMPLETE_SAFE_AREA_INSTALL_DESCRIPTION = "151";
	
	/**
	 * This step has four messages rather than three. Key "155" reports a missing source file or
	 * temp directory, which is separate from a copy that starts and then fails at key "154".
	 */
	@RBEntry("START: Copying <WT_HOME>/user.build.properties file to patch temp directory...")
	public static final String START_COPY_USER_BUILD_PROPERTIES = "152";
	
	@RBEntry("END: Successfully copied <WT_HOME>/user.build.properties file to patch temp directory.")
	public static final String COPY_USER_BUILD_PROPERTIES_SUCCEEDED = "153";
	
	@RBEntry("END: Failed to copy <WT_HOME>/user.build.properties file to patch temp directory.")
	public static final String COPY_USER_BUILD_PROPERTIES_FAILED = "154";
	
	@RBEntry("END: Either <WT_HOME>/user.build.properties file or patch temp directory doesn't exist.")
	public static final String USER_BUILD_PROPERTIES_DOES_NOT_EXIST = "155";
	
	/**
	 * The option text expects the skip targets file at a fixed location under <WT_HOME>/bin, so
	 * the option takes no file argument.
	 */
	@RBEntry("Use build properties option helps you use an optional skip targets file. These file must exist at <WT_HOME>/bin/user.build.properties location.")
	public static final String USE_BUILD_PROPERTIES_FILE_DESCRIPTION = "156";
	
	/**
	 * Keys "157" to "162" close the run with two more three-message steps. A further step would
	 * take keys from "163" upward.
	 */
	@RBEntry("START: Add columns...")
	public static final String STATUS_START_ADD_COLUMNS = "157";
	
	@RBEntry("END: Successfully completed add columns.")
	public static final String STATUS_DONE_ADD_COLUMNS = "158";
	
	@RBEntry("END: Failed to add columns.")
	public static final String ADD_COLUMNS_FAILED = "159";
	
	@RBEntry("START: Update enunciate index...")
	public static final String STATUS_START_UPDATE_ENUNCIATE_INDEX = "160";
	
	@RBEntry("END: Successfully updated enunciate index.")
	public static final String STATUS_DONE_UPDATE_ENUNCIATE_INDEX = "161";
	
	@RBEntry("END: Failed to update enunciate index.")
	public static final String UPDATE_ENUNCIATE_INDEX_FAILED = "162";
}
