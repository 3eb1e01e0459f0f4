package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Class to handle access to the Install.properties file. 
 * It should only be used to load the Install.propertiesfile. 
 * It is a singleton that loads the Install.properties file the first time
 * it is used
 */
public class TpPropsValidator {
	
    /**
     * Loaded lazily on the first lookup and then kept for the life of the JVM, so later edits to
     * Install.properties are not seen. setProperties replaces it outright.
     */
    private Properties props = null;

    private final static TpPropsValidator INSTANCE = new TpPropsValidator();

    /**
     * Returns the singleton instance.
     */
    public static TpPropsValidator getInstance() {
    	return INSTANCE;
    }

    /**
     * Constructor for TpPropsValidator
     */
    protected TpPropsValidator() {
    } // TpPropsValidator()

    /**
     * get the String property value for a Key
     */
    public String getTempPatchProperty(String key) throws IOException{
    	if (props == null) props = getTempPatchProperties();
    	String value = props.getProperty(key);
        // A missing key is an error rather than a null return, so callers of this method never
        // receive null.
        if (value == null) {
            throw new IOException(LocaleUtilities.localize(tpatchResource.class,"10", new Object[]{key, TpInstallerConstants.TEMP_PATCH_PROP_FILE}));
        }
        return(value);
    } //getTempPatchProperty()

	/**
	 * sets the properties for the TpPropsValidator.
	 */
	protected void setProperties(Properties props) {
		this.props = props;
	} //setProperties()

    /**
     * Load Contents from a file InputStream.
     */
    public Properties loadProperties(InputStream propsFileInputStream) throws IOException {
    	// Does not close the stream; the caller owns it.
    	Properties props = new Properties();
    	props.load(propsFileInputStream);
    	return(props);
    } //loadProperties()    
    
    /**
     * gets the properties from the temp patch property file
     */
    protected Properties getTempPatchProperties() throws IOException {
        // Install.properties is read through the class loader, from the classpath root, not from
        // the install directory.
        InputStream propsFileInputStream = null;
        try {
        	propsFileInputStream = TpUtil.getInstance().getInputStream(TpInstallerConstants.TEMP_PATCH_PROP_FILE);
            if (propsFileInputStream == null) {
                //if propsFileInputStream does not exist then throw an exception
                throw new FileNotFoundException(LocaleUtilities.localize(tpatchResource.class,"8", new Object[]{TpInstallerConstants.TEMP_PATCH_PROP_FILE}));
            }
            return(loadProperties(propsFileInputStream));
        } finally {
			// The stream is closed here even when loading throws.
			if (propsFileInputStream != null) propsFileInputStream.close();
        }
    } //getTempPatchProperties()

    
}
