package com.lorlevik.windchill.keystore;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Map-like access to the product's key store under <productRoot>/bin/adminTools/sip/.
 */
public class WTKeyStore{
	public static final String KS_PREFIX = "encrypted.";
	public static final String KS_DFTPWD = "ecptDefaultPwd.";
	private static final Logger logger = LogR.getLogger(WTKeyStore.class.getName());
	private String keyStoreFileName;
	private String keyFileName;
	private KeyStoreProxy keyStoreProxy;
	private static final String IA_VAR_DB_PASSWORD = "encrypted.wt.pom.dbPassword";
	
	public static final String EMPTY_KEY_EXCEPTION = "The encryption parameters are empty. Nothing to encrypt.";
	public WTKeyStore(String productRoot) throws IOException,NullPointerException{

		if(productRoot ==null ){
			logger.error("Product root ("+productRoot +") cannot be null.");
			throw new NullPointerException("Product Root for Keystore cannot be null");
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Product root: (" + productRoot + ")");
		}

		setUpFiles(productRoot);
		setKeyStoreProxy(KeyStoreProxy.getInstance(getKeyStoreFileName(), getKeyFileName()));
	}

	/**
	 * Keys containing "ecptDefaultPwd." return an empty string without reading the store. Other
	 * keys are trimmed, and the result is null when the key is absent or the read fails.
	 */
	public String get(final String key) throws NullPointerException {
		if (logger.isDebugEnabled()) {
			logger.debug("Reading key: (" + key + ")");
		}
		String value = null;

		if (key == null) {
			throw new NullPointerException("Key values cannot be null");
		}
		else if(key.contains(KS_DFTPWD))
			value="";
		else {
			try {
				value = getKeyStoreProxy().getEntry(key.trim());
			} catch (KeyStoreException e) {
				logger.error("Error getting the value from the KeyStore file",e);
			}
		}

		return value;
	}

	/**
	 * Rejects null or empty keys and values with NullPointerException. Key and value are trimmed
	 * before storing, so surrounding whitespace in a value is lost. Returns the previous value or
	 * null. A failure to store the entry throws IOException.
	 */
	public String put(final String key, final String value) throws IOException,NullPointerException {

		if (logger.isDebugEnabled()) {
			logger.debug("Putting key: (" + key + ")");
		}
		String oldValue = null;

		// installer debug flag
		String debugSystemValue = System.getenv("WC_INSTALL_DEBUG");
		// Only the exact value "1" enables installer debug.
		boolean debugInstall = null != debugSystemValue && "1".equals(debugSystemValue) ? true : false;
		
		if (key == null || value == null) {
			throw new NullPointerException("Key/Value cannot be null.");
		}
		
		if ( "".equals(key) || "".equals(value) ) {
			throw new NullPointerException (EMPTY_KEY_EXCEPTION);
		}

		try {
			oldValue = get(key.trim());
			// log overwrite without printing the value
			if (logger.isDebugEnabled() ) { 
				
				// Both branches log the key only, never the value.
				if (key.equals(IA_VAR_DB_PASSWORD)  && !debugInstall)
					logger.debug("Overwriting current value for key: " + key);
				else {
					logger.debug("Overwriting current value for key: " + key);
				}
			}
			// Store errors reach the caller as IOException, so a failed write is not taken for a
			// successful one.
			getKeyStoreProxy().addEntry(key.trim(), value.trim());
			
			
		} catch (KeyStoreException e) {
			logger.error("Error adding the key: (" + key + ")", e);
			throw new IOException("Error adding the key: (" + key + ")", e);
		}
		return oldValue;
	}

	/**
	 * Entries are written one at a time. A null or empty entry, or a failed write, throws, and the
	 * entries already written stay in the store.
	 */
	public void putAll(final Map<String, String>  map) throws IOException,NullPointerException {
		for(final Iterator<Map.Entry<String, String>> itr = map.entrySet().iterator(); itr.hasNext();){
			final Map.Entry<String, String> entry = itr.next();
			put(entry.getKey(), entry.getValue());
		}
	}

	public String remove(final String key) throws NullPointerException {

		if (logger.isDebugEnabled()) {
			logger.debug("Removing key: (" + key + ")");
		}
		String value = null;
		if( key == null ) {
			throw new NullPointerException("Key values cannot be null");
		}

		// Deletes only when a value can be read, so an entry that exists but cannot be read is
		// left in place.
		value = get(key.trim());
		if( value != null) {
			try {
				getKeyStoreProxy().removeEntry(key.trim());
			} catch (KeyStoreException e) {
				logger.warn("Could not remove the alias: (" + key + ")", e);
			}
		}
		else {
			logger.debug("Removing key: "+ key +" that does not exist.");
		}

		return value;
	}

	/**
	 * Changes the key store password.
	 * @return true if the password was changed
	 */
	protected boolean changePassword() {

		boolean changed = true;
		try {
			getKeyStoreProxy().changeKeyStorePassword();
		} catch (Exception e) {
			changed = false;
			logger.error("Could not change the password", e);
		}

		return changed;
	}

	/**
	 * Path of the sip admin tools directory under the product root
	 * @return
	 */
	public final String getBaseFilePath(String productRoot){
		// Built from the given product root on every call. For example, "/opt/wt" gives
		// "/opt/wt/bin/adminTools/sip/".
		final StringBuffer tmpBaseFilePath = new StringBuffer();
		tmpBaseFilePath.append(productRoot);
		tmpBaseFilePath.append(File.separator);
		tmpBaseFilePath.append("bin");
		tmpBaseFilePath.append(File.separator);
		tmpBaseFilePath.append("adminTools");
		tmpBaseFilePath.append(File.separator);
		tmpBaseFilePath.append("sip");
		tmpBaseFilePath.append(File.separator);
		final String baseFilePath=tmpBaseFilePath.toString();
		if (logger.isTraceEnabled()) {
			logger.trace("Keystore file path: (" + baseFilePath + ")");
		}
		return baseFilePath;
	}

	/**
	 * @return the keyFileName
	 */
	protected final String getKeyFileName() {
		return keyFileName;
	}

	/**
	 * @return the keyStoreFileName
	 */
	protected final String getKeyStoreFileName() {
		return keyStoreFileName;
	}

	/**
	 * @return the keyStoreProxy
	 */
	private KeyStoreProxy getKeyStoreProxy() {
		return keyStoreProxy;
	}

	/**
	 * @param keyFileName the keyFileName to set
	 */
	private void setKeyFileName(final String keyFileName) {
		this.keyFileName = keyFileName;
	}

	/**
	 * @param keyStoreFileName the keyStoreFileName to set
	 */
	private void setKeyStoreFileName(final String keyStoreFileName) {
		this.keyStoreFileName = keyStoreFileName;
	}

	/**
	 * @param keyStoreProxy the keyStoreProxy to set
	 */
	private void setKeyStoreProxy(final KeyStoreProxy keyStoreProxy) {
		this.keyStoreProxy = keyStoreProxy;
	}

	private void setUpFiles(String productRoot) throws IOException{

		final String baseFilePath = getBaseFilePath(productRoot);
		//set up keystore data paths
		final String storePath = baseFilePath + "store"+File.separator;
		File storePathFile=new File(storePath);
		// A directory that cannot be created is only logged; the constructor still proceeds, and
		// the later file access fails.
		if(!storePathFile.isDirectory() && !storePathFile.mkdirs()){
			logger.error("Could not create the keyStore directory: ("+storePath+")");
		}
		setKeyStoreFileName(storePath + "sip.keystore");

		//set up keystore key paths
		final String keyPath = baseFilePath + "ksp"+File.separator;
		File keyPathFile=new File(keyPath);
		if(!keyPathFile.isDirectory() && !keyPathFile.mkdirs()){
			logger.error("Could not create the key directory: (" + keyPath + ")");
		}
		
		setKeyFileName(keyPath + "sip.ksp");
	}
}
