package com.lorlevik.windchill.install.tpatch;

/**
 * Constants used by the Windchill Temp Patch Installer
 */
public class TpInstallerConstants {

    /** Name of the Temp Patch Install Properties file. */
    public static final String TEMP_PATCH_PROP_FILE = "Install.properties";

    /** Name of the Zip File containing contents of temp patch. */
    public static final String TEMP_PATCH_CONTENT_ZIP  =        "Content.zip";

    /** prefix that should be appended to all VC files included in a Temp Patch jar */
    public static final String TEMP_PATCH_TPINSTALL_ZIP_PATH_PREFIX  =        "installer/tpatch/";
	
    /** 
     * Name of the Zip File containing contents of temp patch, with files not in Windchill elements/subfolders;
     * otherwise the same as Content.zip 
     */
    public static final String DIRECT_CONTENT_ZIP  =        "directContent.zip";

    /** Name of the Temp Patch Extract action. */
    public static final String EXTRACT_BOM_ACTION_NAME = "TempPatchExtract";
    
    //Property Keys and their values
    
    /** Constant to access the Temp Patch Name* */
    public static final String TEMP_PATCH_NAME_KEY = "tp.name";
    
    /** Constant to access the Temp Patch Description* */
    public static final String TEMP_PATCH_DESCRIPTION_KEY = "tp.description";
    
    /** Constant to access the Temp Patch Timestamp* */
    public static final String TEMP_PATCH_TIMESTAMP_KEY = "tp.timestamp";

    /** Constant to access the Temp Patch Installer Sequence* */
    public static final String TEMP_PATCH_INSTALLER_SEQUENCE_KEY = "tp.sequence";

    /** Constant to access the Temp Patch Version* */
    public static final String TEMP_PATCH_DISPLAY_VERSION = "tp.displayVersion";
    
    /** Constant to access the Temp Patch Installer supported Release Number* */
    public static final String TEMP_PATCH_INSTALLER_SUPPORTED_RELEASE = "tp.supportReleaseNumber";
    
    /** Constant to access the Temp Patch Installer supported Datecode* */
    public static final String TEMP_PATCH_INSTALLER_SUPPORTED_DATECODE = "tp.supportDatecode";
    
}
