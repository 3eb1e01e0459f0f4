/*
 * Keeps string secrets as DESede secret-key entries in a JCEKS key store file, protected by a
 * password kept as a single line in a separate key file. Each public operation takes the class
 * lock, loads the store (from a static cache keyed by absolute path and modification time, from
 * disk, or as a fresh empty store when the file is absent), changes it and writes the whole store
 * back. KeyStorePassword reads the password lazily on first use, generating and writing a random
 * 30-character password when the key file does not exist. A password change reads every entry with
 * the old password, switches the password, saves an empty store and re-adds each entry.
 */
package com.lorlevik.windchill.keystore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.log4j.Logger;

import wt.log4j.LogR;

public class KeyStoreProxy {

	private static final Logger logger = LogR.getLogger(KeyStoreProxy.class.getName());
	private static final int PASSWORD_LENGTH = 30;
	private static final String KS_TYPE = "JCEKS";
	private static final String KS_ALGORITHM = "DESede";
	/**
	 * Per instance and created lazily by getKeyStorePassword, so two proxies for the same files
	 * each read the key file on their own.
	 */
	private KeyStorePassword keyStorePassword;
	private final String keyStoreFileName;
	private final String keyFileName;
	/**
	 * Shared by all instances and keyed by a two-element array of absolute path and lastModified
	 * as a decimal string. Arrays compare by identity, so load scans the keys and compares
	 * elements rather than calling get with a new array.
	 */
	private static Map<String[],KeyStore> keystoreMap = new HashMap<String[],KeyStore>();

	/**
	 * Each call builds a new proxy; proxies share only the static cache and the class lock.
	 */
	public static KeyStoreProxy getInstance(final String keyStoreFileName, final String keyFileName) {
		return new KeyStoreProxy(keyStoreFileName, keyFileName);
	}

	private KeyStoreProxy(final String keyStoreFileName, final String keyFileName) {
		this.keyStoreFileName = keyStoreFileName;
		this.keyFileName = keyFileName;
	}

	public void addEntry(String alias, String keyValue) throws KeyStoreException {
	
		// Locking on the class is reentrant, so changeKeyStorePassword can call addEntry while already
		// holding the lock.
		synchronized (KeyStoreProxy.class) {
			// While the file is unchanged, the cache hands back the same KeyStore object, so this
			// change is visible in memory to other proxies before save runs.
			final KeyStore keyStore = load();
			
			if (logger.isTraceEnabled()) {
				logger.trace("Adding key=[" + alias + "] to KeyStore");
				logger.trace("KeyStore SecretKeyEntry=[" + new KeyStore.SecretKeyEntry(new SecretKeySpec(keyValue.getBytes(), KS_ALGORITHM)).toString() + "]");
				logger.trace("KeyStore Provider=[" + keyStore.getProvider().toString() + "]");
				logger.trace("KeyStore Type=[" + keyStore.getType() + "]");
				logger.trace("KeyStore Size=[" + keyStore.size() + "]");
			}
			
			// Each entry password is the store password, which is why getEntry and
			// changeKeyStorePassword read entries with getKeyStorePassword. The value is encoded
			// with the platform default charset, and getEntry decodes it with the same default.
			keyStore.setEntry(alias, new KeyStore.SecretKeyEntry(new SecretKeySpec(keyValue.getBytes(), KS_ALGORITHM)),
					new KeyStore.PasswordProtection(getKeyStorePassword().getPassword().toCharArray()));

			if (logger.isTraceEnabled()) {
				logger.trace("KeyStore Size=[" + keyStore.size() + "]");
			}
			
			// Saving changes the file's modification time, so the next load misses the cache and
			// reads the file again.
			save(keyStore);
		}
	}

	public String getEntry(String alias) throws KeyStoreException {
		
		// Stays null when the alias is absent or reading fails; errors from getKey are logged, not
		// thrown, so only load can throw here.
		String value = null;

		synchronized (KeyStoreProxy.class) {
			final KeyStore keyStore = load();

			try {
				if (logger.isTraceEnabled()) {
					logger.trace("Getting key=[" + alias + "] from KeyStore");
					logger.trace("KeyStore Provider=[" + keyStore.getProvider().toString() + "]");
					logger.trace("KeyStore Type=[" + keyStore.getType() + "]");
				}
				
				SecretKey secretKey = (SecretKey) keyStore.getKey(alias, getKeyStorePassword().getPassword()
						.toCharArray());

				if (secretKey == null) {
					logger.debug("Getting a key that does not exist: (" + alias + ")");
				} else {
					if (logger.isTraceEnabled()) {
						logger.trace("KeyStore Algorithm=[" + secretKey.getAlgorithm() + "]");
						logger.trace("KeyStore Data Format=[" + secretKey.getFormat() + "]");
					}
					
					value =  new String(secretKey.getEncoded());
				}
				
			} catch (Exception e) {
				logger.error("Error reading the key: (" + alias + ")", e);
			}
		}
		
		return value;
	}

	public void removeEntry(String alias) throws KeyStoreException {
		synchronized (KeyStoreProxy.class) {
			final KeyStore keyStore = load();
			keyStore.deleteEntry(alias);
			save(keyStore);
		}
	}

	protected void changeKeyStorePassword() throws KeyStoreException {
		changeKeyStorePassword(null);
	}

	protected void changeKeyStorePassword(final String newPassword) throws KeyStoreException {

		synchronized (KeyStoreProxy.class) {
			// Force existing password into memory
			KeyStore keyStore = load();

			// read in the current key store
			final Map values = new HashMap(keyStore.size());
			// Reading happens before anything changes: a failed read, or an entry that is not a
			// SecretKey, aborts with the store and key file left as they were.
			for (final Enumeration<String> en = keyStore.aliases(); en.hasMoreElements();) {
				final String alias = en.nextElement();
				try {
					final SecretKey secretKey = (SecretKey) keyStore.getKey(alias, getKeyStorePassword()
							.getPassword().toCharArray());
					values.put(alias, new String(secretKey.getEncoded()));
				} catch (Exception e) {
					throw new KeyStoreException(
							"Could not read a key from the KeyStore.  Change password will not occur.  (Key=" + alias
									+ ")", e);
				}
			}

			// change the password 
			if (newPassword == null) {
				// The new password is written to the key file here, before the store is saved
				// under it.
				getKeyStorePassword().changePassword();
			} else {
				getKeyStorePassword().changePassword(newPassword);
			}			

			// store to file using new password
			keyStore = loadNew();
			save(keyStore);

			// update the encrypted text in the new key store
			for (final Iterator itr = values.entrySet().iterator(); itr.hasNext();) {
				final Map.Entry entry = (Map.Entry)itr.next();
				// Each addEntry loads the file saved just before and saves again, so n entries
				// cost n loads and saves.
				addEntry((String) entry.getKey(), (String) entry.getValue());
			}
		}
	}

	private KeyStorePassword getKeyStorePassword() {
		if (keyStorePassword == null) {
			setKeyStorePassword(new KeyStorePassword(keyFileName));
		}
		return keyStorePassword;
	}

	/**
	 * Loads the key store, reusing the cached instance while the file's last modification time is unchanged.
	 */
	private KeyStore load() throws KeyStoreException {

		KeyStore keyStore = null;
		final File keyStoreFile = new File(keyStoreFileName);

		if (logger.isTraceEnabled()) {
			logger.trace("Initialize keystore load in: (" + keyStoreFile.getAbsolutePath() + ")");
		}
		
		// A missing file yields an empty store that is neither cached nor written here; it reaches
		// disk only when a caller saves it.
		if (keyStoreFile.isFile()) {
			
			if(keystoreMap!=null&&keystoreMap.size()>0){
				for(String[] keyStoreAndLastModified: keystoreMap.keySet()){
					if(keyStoreAndLastModified.length==2){
						String currentPath = keyStoreAndLastModified[0];
						String currentLastModified = keyStoreAndLastModified[1];
						if(	currentPath.equals(keyStoreFile.getAbsolutePath())){						
							// Compared as text, stringified the same way as when the key was
							// stored below.
							if(currentLastModified.equals(keyStoreFile.lastModified() + "")){
								return keystoreMap.get(keyStoreAndLastModified);
							}else{
								// The stale key is removed from the map directly, so iteration
								// over the key set must stop here.
								keystoreMap.remove(keyStoreAndLastModified);						
								break;
							}
						}
					}
				}
			}
			keyStore = loadExisting(keyStoreFile);
			keystoreMap.put(new String[] { keyStoreFile.getAbsolutePath(), keyStoreFile.lastModified() + "" }, keyStore);
		} else {
			keyStore = loadNew();
		}

		return keyStore;
	}

	private KeyStore loadExisting(final File keyStoreFile) throws KeyStoreException {

		FileInputStream keyStoreFis = null;
		KeyStore keyStore = null;
		try {
			keyStoreFis = new FileInputStream(keyStoreFile);
			keyStore = KeyStore.getInstance(KS_TYPE);
			// A wrong password makes load fail, and the failure is wrapped as KeyStoreException.
			keyStore.load(keyStoreFis, getKeyStorePassword().getPassword().toCharArray());
		} catch (Exception e) {
			throw new KeyStoreException("Could not load keystore file.", e);
		} finally {
			if (keyStoreFis != null) {
				try {
					keyStoreFis.close();
				} catch (IOException e) {
					logger.warn(e.getLocalizedMessage(), e);
				}
			}
		}

		return keyStore;
	}

	private KeyStore loadNew() throws KeyStoreException {
		
		logger.warn("Creating new keystore");

		KeyStore keyStore = null;
		// A null stream makes KeyStore.load initialise an empty store instead of reading one.
		final InputStream keyStoreFis = null;
		keyStore = KeyStore.getInstance(KS_TYPE);
		try {
			keyStore.load(keyStoreFis, getKeyStorePassword().getPassword().toCharArray());
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
			throw new KeyStoreException("Could not create a new keystore", e);
		}

		return keyStore;
	}

	private void save(final KeyStore keyStore) throws KeyStoreException {
		
		if (logger.isTraceEnabled()) {
			logger.trace("saving key store: (" + keyStoreFileName + ")");
		}
		
		FileOutputStream keyStoreFos = null;
		try {
			// Opening the stream truncates any existing file before the store is written.
			keyStoreFos = new FileOutputStream(keyStoreFileName);
			keyStore.store(keyStoreFos, getKeyStorePassword().getPassword().toCharArray());
			keyStoreFos.flush();
			keyStoreFos.close();
		} catch (Exception e) {
			throw new KeyStoreException("Could not save keystore to (" + keyStoreFileName + ")", e);
		} finally {
			if (keyStoreFos != null) {
				try {
					keyStoreFos.flush();
					keyStoreFos.close();
				} catch (IOException e) {
					logger.error(e.getLocalizedMessage(), e);
				}
			}
		}
	}

	private void setKeyStorePassword(KeyStorePassword keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	/**
	 * Holds the key store password, which is kept in the key file.
	 */
	private static class KeyStorePassword {
		/**
		 * Null until the first getPassword or changePassword call.
		 */
		private String keyStorePassword;
		private final String keyFileName;

		public KeyStorePassword(String keyFileName) {
			this.keyFileName = keyFileName;
		}

		public void changePassword() {
			// Generates a fresh random password and writes it over the key file.
			this.keyStorePassword = readWriteNewPassword(new File(keyFileName));			
		}

		public void changePassword(final String newPassword) {
			this.keyStorePassword = newPassword;
			// The password is kept in memory even if writing the file fails, since write errors
			// are only logged.
			writePasswordToFile(newPassword, new File(keyFileName));
		}

		public String getPassword() {
			if (keyStorePassword == null) {
				keyStorePassword = readPassword();
			}
			return keyStorePassword;
		}

		private String readExistingPassword(final File passwordFile) {
			
			if (logger.isTraceEnabled()) {
				logger.trace("Reading KeyStore key from (" + passwordFile.getAbsolutePath() + ")");
			}
			
			String line = null;
			BufferedReader in = null;
			try {
				in = new BufferedReader(new FileReader(passwordFile));
				// Only the first line is used; the result is null if the file is empty or
				// unreadable.
				line = in.readLine();
			} catch (IOException e) {
				logger.error(e.getLocalizedMessage(), e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						logger.debug("Error closing input stream", e);
					}
				}
			}

			return line;
		}

		private String readPassword() {

			String value = null;
			final File passwordFile = new File(keyFileName);

			if (passwordFile.isFile()) {
				value = readExistingPassword(passwordFile);
			} else {
				// A missing key file gets a new random password written to it.
				value = readWriteNewPassword(passwordFile);
			}

			return value;
		}

		private String readWriteNewPassword(final File keyFile) {
			
			logger.warn("Creating a new KeyStore password");

			String newPassword = null;
			
			// Draws 30 characters limited to letters and digits from a SecureRandom; start and end
			// of 0 let the library choose its default range.
			newPassword = RandomStringUtils.random(KeyStoreProxy.PASSWORD_LENGTH, 0, 0, true, true, null, new SecureRandom());
			if (logger.isTraceEnabled()) {
				logger.trace("New password generated");
			}
			
			// No line terminator is written; because the password has letters and digits only,
			// readExistingPassword's first line returns it unchanged.
			writePasswordToFile(newPassword, keyFile);

			return newPassword;
		}

		private void writePasswordToFile(final String password, final File keyFile) {

			if (logger.isTraceEnabled()) {
				logger.trace("Writing password to file: (" + keyFile.getAbsolutePath() + ")");
			}
			
			BufferedWriter out = null;
			try {
				// FileWriter replaces the previous file contents.
				out = new BufferedWriter(new FileWriter(keyFile));
				out.write(password);
			} catch (IOException e) {
				logger.error(e.getLocalizedMessage(), e);
			} finally {
				if (out != null) {
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						logger.debug("Error closing output stream", e);
					}
				}
			}
		}

	}
}
