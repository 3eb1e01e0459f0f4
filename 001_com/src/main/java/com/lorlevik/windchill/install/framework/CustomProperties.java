package com.lorlevik.windchill.install.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class provides an interface to access properties from an optional config file
 * called default.properties.
 */

public class CustomProperties {
    
    /** Log4j logger */
    static final Logger LOGGER = Logger.getLogger(CustomProperties.class);
    
    /**
     * Created lazily by getInstance, so the file is read at most once per process and later edits
     * to it are not seen.
     */
    private static CustomProperties instance = null;
    
    /**
     * Stays empty when the file is absent, so every getter then returns null or its given default.
     */
    private Properties defaultProperties = new Properties();
    
    private final String defaultPropFileName = "default.properties";


    /** Config file location. Platform dependent, will be set in init() */
    private String configDir;
    
    /** Property name for the master pack directory */
    private final String MASTERPACK_DIR = "MASTERPACK_DIR";

    /** Property name for location of WNC patch ZIP file */
    private final String WNC_PATCH_DIR = "WNC_PATCH_DIR";

    /** Property name for flag indicating WNC patch ZIP file should be installed */
    private final String APPLY_WNC_PATCH = "APPLY_WNC_PATCH";

    /** Property name to override the test repository directory */
    private final String TEST_REPOSITORY_ROOT = "TEST_REPOSITORY_ROOT";

    /** Skip flag for GWT compile */
    private final String GWT_SKIP = "TESTMODE_GWT_SKIP";
    
    /** Skip flag for GWT debug compile */
    private final String GWT_SKIP_DEBUG = "TESTMODE_GWT_SKIP_DEBUG";

    /** Validate only flag for GWT compile */
    private final String GWT_VALIDATE_ONLY = "TESTMODE_GWT_VALIDATE_ONLY";
    
    /**Flag to set number of Threads for GWT*/
    private final String GWT_WORKERS = "TESTMODE_GWT_WORKERS";

    /**
     * Property name for the flag that skips the MakeJar compile.
     */
    private final String MAKEJAR_SKIP = "TESTMODE_MAKEJAR_SKIP";
    
    /** Property Name to Enable/Disable Silent Installer Popups*/
    private final String ALLOW_SILENT_POPUPS = "ALLOW_SILENT_POPUPS";
    
    /**
     * Property name read by isInstallingPseudo.
     */
    private final String INSTALL_PSEUDO = "INSTALL_PSEUDO";

    
    /** Skip flag prefix for SubInstaller skip check*/
    private final String SUBINSTALLER_SKIP_PREFIX = "TESTMODE_SUBINSTALLER_SKIP_";
    
    /** Any workspace (xconf) property that uses this prefix is retrieved by this class.*/
    private static final  String XCONF_PREFIX="WC_XCONF.";
    
    /**
     * Returns an instance of  this class
     * 
     * @return the shared instance
     * @throws IOException 
     */
    public static CustomProperties getInstance() throws IOException {
        // The first call constructs the instance and loads the file; every later call returns that
        // same object.
        if ( instance == null ) {
            instance = new CustomProperties();
        }
        return instance;
    }
    
    /**
     * Protected constructor for this class
     */
    protected CustomProperties() throws IOException  {
        // Loading happens in the constructor, so an IOException other than a missing file
        // propagates out of getInstance.
        init();
    }
    
    /** 
     * Test/debug main method for property access
     * @throws IOException 
     * 
     */
    public static void main(String[] args) throws IOException {

        CustomProperties cp = getInstance();

        System.out.println(cp.getMasterPackDir());

    }
    
    /**
     * Initializes this class by setting the location of the properties file based on 
     * the current OS (windows or unix), and loading the properties from that file.
     * @throws IOException 
     */
    private void init() throws IOException {
        
        // Locate the default property file
        if (PlatformType.getInstance().isTYPE(PlatformType.TYPE.WINDOWS)) {
            configDir = WCInstallConstants.WINDOWS_CONFIG_FILE_DIR;
        } else {
            configDir = WCInstallConstants.UNIX_CONFIG_FILE_DIR;
        }
        
        String pathSep = File.separator;        
        // No separator is added between user.home and configDir, only before the file name. For
        // example, home "/home/u" and configDir "/cfg" give "/home/u/cfg/default.properties".
        String propFilePath = new String(  System.getProperty("user.home")+ configDir + pathSep + defaultPropFileName );
        
        // Attempt to load properties from the provided file. This may throw a 
        // FileNotFoundException, which is fine as this config file is optional.
        if (LOGGER.isDebugEnabled()) 
            LOGGER.debug("Checking for optional config file: " + propFilePath  );
        
        try {            
            // Only FileNotFoundException is caught. Any other IOException raised while opening or
            // loading leaves init and reaches the caller.
            FileInputStream in = new FileInputStream(propFilePath);
            try {
                defaultProperties.load(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            if (LOGGER.isDebugEnabled()) 
                LOGGER.debug("Config file not present, continuing... ");
            // Returning here leaves defaultProperties empty rather than partly filled.
            return;  // Nothing to be done                
        }
        
        // If we got this far, it's safe to assume the file was loaded successfully.
        if (LOGGER.isDebugEnabled()) 
            LOGGER.debug("Config file located and successfully loaded... ");

    }
    
    /**
     * Retrieves the property with the matching value in the config file.
     * 
     * @param propertyName The property name as shown in the properties file
     * @return The value assigned to this property name in the config file
     */
    protected String getProperty( String propertyName ) {
        // Returns null when the name is not defined; the lookup is case-sensitive.
        return defaultProperties.getProperty(propertyName);
    }
    
    /**
     * Retrieves the property and translates the value to boolean. Any invalid
     * value will result in the default value.
     * 
     * @param propertyName The property name as shown in the properties file
     * @return The boolean value for this property name, or a default boolean
     *         value if the property name is not defined.
     */
    private boolean getBoolProperty( String propertyName, boolean defaultValue ) {
        // Only "true" or "false" are accepted, ignoring case and surrounding whitespace. Any other
        // text, such as "yes", "1" or an empty value, yields defaultValue, as does a missing
        // property.
        boolean result = defaultValue;
        
        String value = getProperty(propertyName);
        if (value != null ) {
            if (value.trim().equalsIgnoreCase("true")) {
                result = true;
            } else if (value.trim().equalsIgnoreCase("false")) {
                result = false;
            } else {
                if (value != null ) {
                    if (LOGGER.isDebugEnabled()) 
                        LOGGER.debug("Invalid boolean variable: '" + value + "' for variable name: '" + propertyName + "'");
                }
                // drop through to return default value
             }
        }

        return result;
        
    }

    /**
     * Convienience method for the MASTERPACK_DIR property
     * @return String containing the directory
     */
    public String getMasterPackDir() {
        return this.getProperty(MASTERPACK_DIR);        
    }
    
    /**
     * Convienience method to determine if this WNC patch ZIP file should be installed.  
     * @return <bkool> True if property APPLY_WNC_PATCH is set to "true", false otherwise
     */
    public boolean applyWNCPatch() {
        return this.getBoolProperty(APPLY_WNC_PATCH, false);        
    }

    /**
     * @return String containing the directory
     */
    public String getWNCPatchDir() {
        return this.getProperty(WNC_PATCH_DIR);        
    }

    /**
     * Convienience method to determine if this SubInstaller launch should be skipped
     * 
     * @param name Name of the sub installer to check for skip.
     * @return <bkool> True if property is set, false otherwise
     */
    public boolean skipSubInstaller(String name) {
        // The name is upper-cased before lookup, so "foo" reads TESTMODE_SUBINSTALLER_SKIP_FOO and
        // the file must use the upper-case key. A null name throws NullPointerException.
        return this.getBoolProperty(SUBINSTALLER_SKIP_PREFIX+name.toUpperCase(), false);        
    }

    
    /**
     * Convienience method to determine if the specified GWT compile should be skipped
     * 
     * @return <bkool> True if property TESTMODE_GWT_SKIP is set, false otherwise
     */
    public boolean skipGWTCompile() {
        return this.getBoolProperty(GWT_SKIP, false);        
    }
    /**
     * Convienience method to determine if the specified GWT compile
     * should run in validate only mode
     * 
     * @return <bkool> True if property TESTMODE_GWT_VALIDATE_ONLY is set, false otherwise
     */
    public boolean gwtValidateOnly() {
        return this.getBoolProperty(GWT_VALIDATE_ONLY, false);        
    }
    

    /**
     * Convienience method to determine if the specified GWT Debug compile should be skipped
     * 
     * @return <bkool> True if property TESTMODE_GWT_SKIP_DEBUG is set, false otherwise
     */
    public boolean skipGWTDebugCompile() {
        return this.getBoolProperty(GWT_SKIP_DEBUG, false);
    }
    /**
     * Convenience method to determine if default number of Workers for GWT needs to be over ridden.
     * @return <code>true<code> if the property TESTMODE_GWT_WORKERS is set
     */
    public boolean overRideGWTWorkers(){
        // True for any defined value, including an empty or non-numeric one.
        return this.getProperty(GWT_WORKERS)!=null;
    }
    
    /**
     * 
     * @return <code>String</code> with value of the number of workers threads allowed for GWT compile
     */
    public String  gwtWorkers(){
        // The raw text is returned unparsed; the caller must handle non-numeric values.
        return this.getProperty(GWT_WORKERS);
    }
    
    /**
     * Convienience method to determine if the MakeJar compile should be skipped
     * 
     * @return <bkool> True if property TESTMODE_MAKEJAR_SKIP is set, false otherwise
     */
    public boolean skipMakeJarCompile() {
        return this.getBoolProperty(MAKEJAR_SKIP, false);        
    }

    
    /**
     * Convienience method to determine if the repository root should be different from the default
     * 
     * @return String test repository root. null if TEST_REPOSITORY_ROOT hasn't been defined
     */
    public String getTestRepositoryRoot() {
        return this.getProperty(TEST_REPOSITORY_ROOT);        
    }
    
    /**
     * Convenience method to determine if a "pseudo" installation is being performed for development or testing purposes
     * @return true if property INSTALL_PSEUDO is set to "true", false otherwise
     */
    public boolean isInstallingPseudo() {
        return this.getBoolProperty(INSTALL_PSEUDO, false); 
    }
    /**
     * Convenience method to determine if silent installer popup dialogs need to be enabled.
     * by default silent popups will be suppressed,to enable the silent popups default.properties value needs to bet set as ALLOW_SILENT_POPUPS=true
     * @return <code>boolean</code>
     * 
     */    
    public boolean allowSilentPopups(){
    	return this.getBoolProperty(ALLOW_SILENT_POPUPS, false);
    }
    /**
     * Searches through the property file and looks for all properties whose
     * name are prefixed by XCONF_PREFIX string; any property found in this 
     * manner is added to a HashMap that is then returned by this method.
     * 
     * @return HashMap containing the properties
     */
    public HashMap<String,String>  getCustomXconfProperties() {
        HashMap<String,String> xconfProperties = new HashMap<String, String>();
        // Properties.load only stores String keys, so the cast holds for keys read from the file.
        for ( Object obj : getPropertyKeys()) {
            String key = (String) obj;
            // This is a case-sensitive prefix match, and the key keeps its prefix. For example,
            // "WC_XCONF.a.b=1" maps "WC_XCONF.a.b" to "1". A new map is built on each call.
            if ( key.indexOf(XCONF_PREFIX ) == 0 ) {
                xconfProperties.put( key, getProperty(key) );
            }
        }
        
        return xconfProperties;
    }

    /**
     * Returns the keys of the loaded default properties
     * 
     * @return Set
     */
    
    protected Set<Object> getPropertyKeys() { 
        // This is the live key view of the loaded properties, not a copy.
        return defaultProperties.keySet();
    }
    
}
