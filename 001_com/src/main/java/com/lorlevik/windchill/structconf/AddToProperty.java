package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.keystore.WTKeyStore;
import com.lorlevik.windchill.keystore.WTKeyStoreUtil;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.xconf.XconfException;
import com.lorlevik.windchill.structconf.xconf.XconfUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Add the given value as an ADDITIONAL value of the specified property to the
 * xconf managed by this site.
 */
public class AddToProperty extends StructConfManagerCommand {

    private static final Logger log = Logger.getLogger(AddToProperty.class);
    
	
	/**
	 * Member data for saving the name of the property being modified.
	 */
	private String propertyName_;
	
	
	/**
	 * Member data for saving the property value that is being assigned to
	 * the named property.
	 */
	private String propertyValue_;
	
	
	
    /**
     * Constructor that accepts the name and value of the property that will
     * have a value appended to its list of assigned values.
     * 
     * @param propertyName  The name of the property.
     * @param propertyValue  The value to add.
     */
    public AddToProperty(String propertyName, String propertyValue) {
    	
		propertyName_ = propertyName;
        propertyValue_ = propertyValue;
        
    }
	
    
    
    /**
     * Retrieve the name of the property to be modified.
     */
    public String getPropertyName() {
    	
        return this.propertyName_;
        
    }
    
    
    
    /**
     * Retrieve the text value that will be added as an additional value to the
     * property.
     */
    public String getPropertyValue() {
    	
        return this.propertyValue_;
        
    }
    
    

    /* *********************************************************************
     *
     *                          Overridden Methods
     *
     * *********************************************************************
     */

    @Override
    synchronized void execute() throws StructConfManagerException {

    	
        log.info( LocaleUtilities.localize( structconfResource.class, "222", new Object[] { 
		    propertyName_, "********" } ) );

        String propValue=this.propertyValue_;
        // Encryption runs unless WC_DISABLE_PROPERTIES_ENCRYPTION is set in the environment; any
        // value, even an empty one, turns it off.
        if(null== System.getenv("WC_DISABLE_PROPERTIES_ENCRYPTION")) {
	        try {
	        
	        	WTKeyStore ks= new WTKeyStore(XconfUtil.getProductRootDirectory().getAbsolutePath());
	        	File keyStoreFile=new File(ks.getBaseFilePath(XconfUtil.getProductRootDirectory().getAbsolutePath())+File.separator+WTKeyStoreUtil.getPropertyFileName());
	        	
		        // Only names listed in the key store's property file are encrypted; without that
		        // file the value is stored exactly as given.
		        if( keyStoreFile.exists() && WTKeyStoreUtil.getPropertiesFromFile(keyStoreFile).contains(propertyName_)) {
		        	log.info("Encrypting Property=["+propertyName_+"]");
		        	
		        	if(WTKeyStoreUtil.isMapCredentialsProperty(propertyName_)){
			        	Map<String,String> encryptedValues=WTKeyStoreUtil.getMapCredentialsXConfValues(propValue);
		        		
		        		String plainPValue = null;;
		        		if(null!=encryptedValues && !encryptedValues.isEmpty()) {
		        			
		        			// store the secret values in the key store and keep only their keys in the property
		        			for (Map.Entry<String,String> entry : encryptedValues.entrySet())  {
		        				// Each key must contain "encrypted.", and the key-store entry is
		        				// named from there on, e.g. "x.encrypted.pw" is stored as
		        				// "encrypted.pw".
		        				String newkey=entry.getKey().substring(entry.getKey().indexOf("encrypted."));
			            		ks.put(newkey, entry.getValue());
			            		
			            		// The property keeps only the keys, joined by ";" in the map's
			            		// iteration order; the secret values live in the key store.
			            		if (plainPValue == null)
			            			plainPValue = entry.getKey();
			            		else 
			            			plainPValue += ";" + entry.getKey();
			        		}
		        			// Replacing the field means getPropertyValue() returns the key list
		        			// rather than the caller's value once execute() has run.
		        			propertyValue_ =plainPValue; 
		        		}
		        		
		        	}
		        	else {
		        		// For example, "db.pw" is stored under "encrypted.db.pw", and the property
		        		// receives that name instead of the secret.
		        		String newkey = "encrypted." + propertyName_;
		        		ks.put(newkey, propValue);
		        		propertyValue_ = newkey;
		        	}
		        }
	        } catch (NullPointerException ex) { 
		        	log.error(ex.getCause());
		        	log.error(ex.getLocalizedMessage());
		        	propValue = propertyValue_;
	        }catch (IOException e) {
	        	log.error(e.getCause());
	        	log.error(e.getLocalizedMessage());
	        	throw new StructConfManagerException(e.getLocalizedMessage(), e);
			}
        }else
        	log.warn("Property Encryption Disabled");
       
        try {
            // Stores whatever propertyValue_ holds now: the original value, or the key list when
            // encryption replaced it.
            this.getSiteUpdater().addToProperty( propertyName_, propertyValue_ );
        } catch (XconfException ex) {
            throw new StructConfManagerException( LocaleUtilities.localize( structconfResource.class, "223", new Object[] {
            	propertyName_, propertyValue_ } ), ex);
        }

    }


}
