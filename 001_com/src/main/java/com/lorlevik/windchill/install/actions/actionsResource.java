/*
 * Supplies the installer actions' messages for logs, errors and validation: each public String
 * constant is a lookup key, and the RBEntry annotation above it holds the default text for that
 * key. Placeholders {0}, {1} and {2} are filled from the caller's arguments by position, so an
 * entry's argument count and order form a contract with every caller. The RBUUID value repeats the
 * class's fully qualified name. Key values are decimal strings that must each be unique within the
 * class, and they are not contiguous.
 */
package com.lorlevik.windchill.install.actions;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/** This is the default resource bundle for the install actions package
 **/
@RBUUID("com.lorlevik.windchill.install.actions.actionsResource")
public final class actionsResource extends WTListResourceBundle {
  
  /**
   * Takes two arguments, the property name and then the value. SET_SITE_PROPERTY_WITH_TARGET_FILE
   * below repeats this text and adds a third argument for the target file, so callers choose the
   * key by whether they pass a file.
   */
  @RBEntry("Set Site Xconf Property '{0}'='{1}'.")    
  public static final String SET_SITE_PROPERTY = "0";
    
  @RBEntry("Set Site Xconf Property '{0}'='{1}' (targetFile='{2}').")    
  public static final String SET_SITE_PROPERTY_WITH_TARGET_FILE = "1";

  /**
   * Reports that prompted variables are not saved for later runs while the load point is unset,
   * and takes no arguments.
   */
  @RBEntry("Load point is not yet known.  Unable to store prompted variables for use in future runs of the installer.")    
  public static final String LOAD_POINT_NOT_KNOWN_NOT_WRITING_PROMPTEDS = "2";

  /**
   * {0} is the destination and {1} the error detail; ERROR_READING_PROMPTEDS below takes the same
   * pair for reads.
   */
  @RBEntry("Error while writing prompted variables to {0}: {1}")    
  public static final String ERROR_WRITING_PROMPTEDS = "3";

  @RBEntry("Error while reading promtped variables from {0}: {1}")    
  public static final String ERROR_READING_PROMPTEDS = "4";

  @RBEntry("Installer data file {0} cannot be located.  Will not attempt to read defaults from contained property files.")    
  public static final String INSTALLER_DATA_FILE_NOT_FOUND = "5";

  @RBEntry("The default variable value property file {0} could not be found in the installer's data file.  No default variable values will be set from this file.")    
  public static final String DEFAULT_PROPERTY_FILE_NOT_FOUND = "6";

  @RBEntry("Setting default value for '{0}'='{1}'.")    
  public static final String SETTING_VARIABLE_DEFAULT = "7";

  /**
   * {1} is the value the property already had. The property is dropped from the write set because
   * the new value matches it.
   */
  @RBEntry("Removed property '{0}' from set of props to write to xconfs because it's value was unchanged from '{1}'.")    
  public static final String REMOVED_UNCHANGED_XCONF_PROPERTY = "8";

  @RBEntry("Setting default value for variable based on xconf property: '{0}'='{1}'.")    
  public static final String SETTING_VARIABLE_DEFAULT_FROM_XCONF_PROPERTY = "9";

  @RBEntry("Wrote prompted variables to {0}.")    
  public static final String WROTE_PROMPTED_VARIABLES = "10";

  @RBEntry("No prompted variables to read.  The file {0} does not exist.")    
  public static final String NO_PROMTPED_VARS_FILE_TO_READ = "11";

  /**
   * The count comes before the file, so reading 5 variables from a file gives {0} as 5 and {1} as
   * its path.
   */
  @RBEntry("Read {0} prompted variables from {1}.")    
  public static final String READ_N_PROMPTED_VARS = "12";
  
  @RBEntry("Load point is not known or does not exist.")    
  public static final String LOAD_POINT_NOT_KNOWN = "13";
        
  @RBEntry("Load point exists.")    
  public static final String LOAD_POINT_EXISTS = "14";
        
  @RBEntry("Initializing variables from bundled installer data.")    
  public static final String INITIALIZING_VARIABLES_FROM_INSTALLER_ZIP = "15";
        
  /**
   * WC and WC_PROMPTED are literal labels, and {0} and {1} are the caller's values shown beside
   * them.
   */
  @RBEntry("Reading xconf vars into IA vars (WC={0},WC_PROMPTED={1}).")    
  public static final String READING_XCONFS_TO_VARS = "16";
  
  @RBEntry("Reading default variable values from {0} in the installer's data file.")    
  public static final String LOADING_DEFAULT_PROPERTIES_FROM_ZIPENTRY = "17";

  /**
   * {2} shows the forceOverwrite setting the caller passes. The property is left unmapped because
   * its variable already exists.
   */
  @RBEntry("Xconf property '{0}'='{1}' not being mapped into a variable; the variable for it is already defined and forceOverwrite={2}.")    
  public static final String XCONF_PROP_NOT_MAPPED_TO_VAR = "18";
        
  @RBEntry("Skipping this action for this install.")    
  public static final String DO_NOTHING = "19";
        
  @RBEntry("Error: Error: The load point path '{0}' is not a directory.")    
  public static final String ERROR_LOADPOINT_NOT_A_DIRECTORY = "20";
        
  @RBEntry("Error: Failed to remove file: '{0}'.")    
  public static final String ERROR_FAILED_TO_REMOVE_FILE = "21";
        
  @RBEntry("Error: Failed to remove directory: '{0}'.")    
  public static final String ERROR_FAILED_TO_REMOVE_DIRECTORY = "22";
        
  @RBEntry("Error: Failed to remove file or directory: '{0}'.")    
  public static final String ERROR_FAILED_TO_REMOVE_FILE_OR_DIRECTORY = "23";
        
  @RBEntry("Error: Failed to remove one or more previously installed files or directories.")    
  public static final String ERROR_FAILED_TO_REMOVE_INSTALLED_FILE_OR_DIRECTORY = "24";
        
  /**
   * The text is a single space rather than an empty string, and it holds no newline despite the
   * key's name.
   */
  @RBEntry(" ")
  public static final String LINE_SEPARATOR = "25";
  		          
  @RBEntry("Removing file: '{0}'.")    
  public static final String REMOVING_FILE = "26";
        
  @RBEntry("Removing directory: '{0}'.")    
  public static final String REMOVING_DIRECTORY = "27";
        
  @RBEntry("Skipping read of xconf settings.")    
  public static final String SKIPPING_XCONF_READ = "28";
        
  @RBEntry("Skipping write of xconf settings.")    
  public static final String SKIPPING_XCONF_WRITE = "29";
        
  @RBEntry("Error during validation")    
  public static final String VALIDATION_ERROR = "30";
        
  /**
   * Uses MessageFormat choice patterns. For {1}, 0 prints failure and 1 prints success. For {2}, 0
   * prints no messages, 1 prints one message, and any count above 1, such as 3, prints 3 messages.
   * Counts below 0 fall under the first limit and print no messages.
   */
  @RBEntry("Result for validator {0} is: {1,choice,0#failure|1#success}.  Generated {2,choice,0#no messages|1#one message|1<{2,number} messages}.")    
  public static final String VALIDATION_RESULT = "31";
        
  /**
   * No space follows the colon, so any spacing or line break before the analysis must come from
   * the argument.
   */
  @RBEntry("An analysis of xconfs is available:{0}")    
  public static final String XCONF_ANALYSIS_AVAILABLE = "32";
        
  @RBEntry("No analysis of xconfs is available.")    
  public static final String NO_XCONF_ANALYSIS_AVAILABLE = "33";
        
  @RBEntry("Writing prompted variables to {0}.")    
  public static final String WRITING_PROMPTED_VARIABLES = "34";
        
  /**
   * Carries no quotes or label, so the name timeout and the value 30 give timeout=30.
   */
  @RBEntry("{0}={1}")    
  public static final String PROPERTY_NAME_VALUE = "35";
                    
  @RBEntry("Unable to create the directory {0}.")    
  public static final String CANT_CREATE_DIR = "36";
                    
  @RBEntry("Testing creating the file: '{0}'.")    
  public static final String TEST_CREATE_FILE = "37";
                    
  @RBEntry("Testing creating the directory: '{0}'.")    
  public static final String TEST_CREATE_DIR = "38";
                    
  @RBEntry("Unable to create the file: '{0}'.")    
  public static final String CANT_CREATE_FILE = "39";
                    
  /**
   * The apostrophes print as single quotes around each argument, so a property timeout set to 30
   * reads 'timeout'='30'.
   */
  @RBEntry("Setting default value for variable based on prompted properties file: '{0}'='{1}'.")    
  public static final String SETTING_VARIABLE_DEFAULT_FROM_PROMTPED_FOR_PROPERTY_FILE = "40";
                    
  @RBEntry("Host name must be specified.")    
  public static final String HOST_NAME_IS_EMPTY = "41";
                    
  @RBEntry("Host name must not contain a ':' or port specification.")    
  public static final String HOST_NAME_CONTAINS_COLON = "42";
                    
  /**
   * The example host in the text is fixed wording, not an argument.
   */
  @RBEntry("Host name must be fully qualified; for example, server.foo.com")    
  public static final String HOST_NAME_NOT_FULLY_QUALIFIED = "43";
                    
  @RBEntry("No host found with name '{0}'.")    
  public static final String HOST_NOT_FOUND = "44";
  
  /**
   * These four Apache messages take at most one argument. The xconf property names and the
   * site.xconf file they mention are fixed text, not placeholders.
   */
  @RBEntry("The Apache servlet authentication xml file ({0}) was not found.  This file must exist in order for the installer to add the servlet authentication rules to Apache.  Deselect the Add Servlet Authentication Rules for Apache option or reinstall Apache using the PTC Apache installer.  If you change site.xconf, you must restart the installer.")    
  public static final String WCAPV_FILE_NOT_FOUND = "45";
  
  @RBEntry("The Apache install directory was set ({0}) but it could not be found.  This folder must exist in order for the installer to add the servlet authentication rules to Apache.  This error can occur if you moved or renamed the Apache directory after installation, but the site.xconf file was not updated to point to the current location.  You must either deselect the Add Servlet Authentication Rules for Apache option or change WT_HOME/site.xconf to point to a valid Apache installation.  If you change site.xconf, you must restart the installer.")    
  public static final String WCAPV_FOLDER_NOT_FOUND = "46";
  
  @RBEntry("The context root of the Web application name must be set.  This was set during your Info*Engine installation.  Add the correct context root of the Web application name (wt.webapp.name) to WT_HOME/site.xconf or deselect the Add Servlet Authentication Rules for Apache option.  If you change site.xconf, you must restart the installer.")    
  public static final String WCAPV_WEB_APP_NAME_NOT_SET = "47";
  
  @RBEntry("The Apache install directory was not set.  This would have been set in your Info*Engine install.  This error can occur if you moved the location of Apache, installed it after installing Info*Engine, or you chose to use a different Web server which must be configured manually.  You must either add the correct Apache install directory (installedProduct.location.Apache) to WT_HOME/site.xconf or deselect the Add Servlet Authentication Rules for Apache option.  If you change site.xconf, you must restart the installer.  ")    
  public static final String WCAPV_APACHE_DIR_NOT_SET = "48";

  /**
   * Takes the same two arguments as SET_SITE_PROPERTY, the property name and then the value; key
   * 50 below is the matching removal message.
   */
  @RBEntry("Add to Site Xconf Property '{0}'='{1}'.")    
  public static final String ADD_TO_SITE_PROPERTY = "49";
    
  @RBEntry("Remove from Site Xconf Property '{0}'='{1}'.")    
  public static final String REMOVE_FROM_SITE_PROPERTY = "50";
  
  @RBEntry("The Apache web server (located at {0}) could not be configured.")    
  public static final String COULD_NOT_CONFIGURE_APACHE = "51";

  /**
   * Takes no arguments, and its text reads as a title rather than a sentence.
   */
  @RBEntry("Nonfatal Installation Error")    
  public static final String NON_FATAL_INSTALLATION_ERROR = "52";
  
  /**
   * {0} names the step that cannot run without a load point.
   */
  @RBEntry("Value for product load point cannot be determined.  It is required before running {0}.")    
  public static final String LOAD_POINT_MISSING = "53";
  
  @RBEntry("Validation class {0} is validating the directory {1}.")    
  public static final String VALIDATING_AGAINST_DIR = "54";

  @RBEntry("Select a different directory.")    
  public static final String SELECT_A_DIFFERENT_DIR = "55";
  
  /**
   * {0} is the load point that was being validated.
   */
  @RBEntry("Failures occured while attempting to validate the load point {0}.")    
  public static final String FAILED_VALIDATING_LOAD_POINT = "56";
  
  /**
   * Key 57 does not appear in this class; keys must be unique but may skip values.
   */
  @RBEntry("Checking directory: {0}")    
  public static final String CHECKING_DIRECTORY = "58";
  
  @RBEntry("Directory was chosen that cannot be written to: {0}")    
  public static final String CANNOT_WRITE_TO_DIRECTORY = "59";
                      
  /**
   * Keys jump from 59 to 71 here. The arguments are the value, then the low bound, then the high
   * bound: 150 checked against 1 and 100 fills in as The number 150 is not within the range 1 to
   * 100.
   */
  @RBEntry("The number {0} is not within the range {1} to {2}.")    
  public static final String INT_RANGE_VALIDATION_ERROR = "71";
  
  @RBEntry("Error validating number within range.")    
  public static final String INT_RANGE_GENERIC_VALIDATION_ERROR = "72";

  @RBEntry("No xconf property value found for '{0}'.")    
  public static final String XCONF_PROP_VALUE_NOT_FOUND = "73";
  
  /**
   * This is the highest key in the class, so a new entry needs a value not yet used, such as one
   * above 74.
   */
  @RBEntry("Host name must not contain a '_'")    
  public static final String HOST_NAME_CONTAINS_UNDERSCORE = "74";
}
