package com.lorlevik.windchill.install.framework;

import java.io.File;
import java.util.Hashtable;
import java.util.Locale;

/**
 * 		<p>
 *		Interface Description:
 * 		<p>
 *		{@link VariableAccess} defines the expected behavior for {@link VariableAccess} classes.
 * 
**/
public interface VariableAccess {

	/** installer locale */
	public static final String INSTALLER_LOCALE_KEY =     "$INSTALLER_LOCALE$";

	/** WT installer temp directories */
	public static final String TEMP_DIR_KEY =            "$TEMP_DIR$";

	/** installable product name */
	public static final String PRODUCT_NAME_KEY =        "$PRODUCT_NAME$";

	/** the home directory specified for the installable */
    public static final String USER_INSTALL_DIR_KEY =     "$USER_INSTALL_DIR$";

	/** the extractor directory within the temp installer directory */
	public static final String EXTRACTOR_DIR_KEY =       "$EXTRACTOR_DIR$";

	/** the installer title */
    public static final String INSTALLER_TITLE_KEY =     "$INSTALLER_TITLE$";

	/** the short installer title **/
	public static final String INSTALLER_SHORT_TITLE_KEY = "$INSTALLER_SHORT_TITLE$";
	
	/** variable for a null value **/
	public static final String NULL_KEY =                "$NULL$";

	/** variable for an empty string value */
	public static final String EMPTY_STRING_KEY =        "$EMPTY_STRING$";

	/** variable for determining the default Programs location */
    public static final String PROGRAMS_DIR_KEY =        "$PROGRAMS_DIR$";

	/** variable for the assembly name */
	public static final String ASSEMBLY_NAME_KEY =				"$ASSEMBLY_NAME$";

	/** variable for the assembly id */
	public static final String ASSEMBLY_ID =		"ASSEMBLY_ID";

    /** variable for specifying whether install debugging features are enabled **/
    public static final String INSTALL_DEBUG_KEY =		"$lax.nl.env.WC_INSTALL_DEBUG$";

	/** the name of the installer directory in the installer file system */
    public static final String INSTALLER_DIR_NAME =		"installer";

	/** the name of the InstallerData directory */
	public static final String INSTALLER_DATA_DIR_NAME = "InstallerData";

	/** the relative path of the data directory in the installer file system */
	public static final String INSTALLER_DATA_DIR_REL_PATH = "Disk1" + File.separator + INSTALLER_DATA_DIR_NAME;
	
	/** variable for the mode of the installer UI */
	public static final String UI_MODE_KEY = "$INSTALLER_UI$"; 


	/** value for when the UI mode is SILENT */
	public static final String UI_MODE_SILENT_VALUE = "silent";


	/**
	 * The key constants above use the $NAME$ form, and PropertiesVariableStore strips the
	 * enclosing $, so both forms reach the same entry. ASSEMBLY_ID has no $ and is unaffected.
	 * Returns null when the variable is unset.
	 */
	public String getVariable (String name);
	
	/**
	 * In PropertiesVariableStore this returns the previous value or null and logs the change.
	 */
	public String setVariable (String name, String value );

	/**
	 * PropertiesVariableStore treats the flag as whether the change is logged.
	 */
	public String setVariable (String name, String value, boolean logChange );


	public String[] getVariableArray (String name );
	
	public void setVariableArray (String name, String[] values);

	/**
     *  Adds value to the end of variableArrayName.
     */
	public void addToVariableArray(String variableArrayName, String value, boolean allowDups);

	/**
     * @return true if there is an entry within the named variable array with the value.
     */
	public boolean variableArrayContains(String variableArrayName, String value, boolean isCaseSensitive);


	/**
     * Returns the variables as a table.
     */
	public Hashtable getVariables();

	/**
	 * PropertiesVariableStore returns the plain stored value, the same as getVariable().
	 */
	public String substituteVariable(String key);

	public String substituteVariableWithNullAsNullRef (String key);


	public String getVariableArrayAsString(String name );
	
	public String getVariableArrayAsStringWithNullAsNullRef (String str );

	public String getVariableAsStringWithNullAsNullRef (String str );



	/**
     * @return true if the value for the variable name has not been set or the variable name cannot be found and false otherwise.
     */
	public boolean isVariableNullOrNullRef (String name);

	public boolean isVariableArrayNullOrNullRef (String name);

	/**
     * @return The configured locale of the installer.
     */
	public Locale getLocale();  


	public File getTempDir();

	/**
	 * Returns the location of the installer data.
	 *
	 * @return
	 * 	Source location (should be the CD root directory)
	 */
	public File getCdRootDir();
		
	/**
	 * Returns the installer data directory to be used at this point in the installation.
	 * 
	 * The value will be null if the home directory has not been determined.
	 * 
	 * @return the directory if available otherwise <code>null</code>
	 */
	public File getInstallerDataDir();
	
	/**
	 * Returns the installer data directory associated with the specified
	 * base dataDir.
	 * @param dataDir
	 * @return
	 */
	public File getInstallerDataDir(File dataDir);
	
	public File getLoadPoint();

	public String getProductName();
	
	/**
	 * Returns a sanitized form of the product name that is safe to use
	 * as an identifier, e.g. in a file name.
	 * @return
	 */
	public String getSanitizedProductName();

	/**
     * Title of the installer
     */
	public String getInstallerTitle();

	/**
     * Short title of the installer
     */
	public String getInstallerShortTitle();

	/**
     * true if the installer is running in the silent mode
     */
	public boolean isSilentInstall();
		
}
