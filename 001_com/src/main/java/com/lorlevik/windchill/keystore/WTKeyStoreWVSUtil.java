package com.lorlevik.windchill.keystore;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Moves passwords out of the agent files listed in wvs.properties into WTKeyStore and writes
 * "encrypted." references back in their place. The worker action rewrites Java properties files,
 * and the CAD action rewrites the ini-style cadagent file.
 */
public class WTKeyStoreWVSUtil {

	private static final Logger logger = LogR.getLogger(WTKeyStoreWVSUtil.class.getName());
	/**
	 * Used as a regex replacement, this yields one literal backslash, so replaceAll(":", this +
	 * ":") turns "C:" into "C\:", which Properties.load reads back as "C:".
	 */
	private static final String propertiesSlashCharacter = "\\\\";
	private static final String tempFileExtension = ".TEMP";

	private static final String wvsPropertiesFilePath = File.separator + "codebase" + File.separator + "WEB-INF"
			+ File.separator + "conf" + File.separator + "wvs.properties";
	/**
	 * These three keys are looked up in wvs.properties to find the files to process.
	 */
	private static final String authFileKey = "useworkerdownload";
	private static final String liveAuthFileKey = "edrload.livecycle.authfile";
	private static final String cadAgentKey = "cadagent.inifile";
	private String product_root;
	private boolean backupFiles;
	private String encrypt_action;

	private static final String encryptWVSWorkerAgentAction = "encryptWVSWorkerAgent";
	private static final String encryptWVSCADAgentAction = "encryptWVSCADAgent";

	/**
	 * Entry point method for this class.  Used to encrypt the password values
	 * found in the files listed by wvs.properties and store them in the keystore.
	 * Arguments: the path to wt_home, the action to run, and optionally
	 * true/false to control whether files are backed up.
	 */
	public static void main(String[] args) throws IOException {
		checkUsage(args);
		boolean backupFiles = true;
		// The third argument is optional, and only "false" (any case) turns backups off.
		// checkUsage has already rejected anything other than true or false.
		if (args.length == 3 && args[2].equalsIgnoreCase("false")) {
			backupFiles = false;
		}
		WTKeyStoreWVSUtil instance = new WTKeyStoreWVSUtil(args[0], backupFiles, args[1]);
		instance.encryptAuthFiles();
	}

	/**
	 * Action names are matched case-sensitively here, although encryptAuthFiles compares them
	 * ignoring case.
	 */
	private static void checkUsage(String[] args) throws IllegalArgumentException {
		String errorMsg = null;
		List<String> actions = new ArrayList<String>(5);
		actions.add(encryptWVSWorkerAgentAction);
		actions.add(encryptWVSCADAgentAction);

		if (args == null || args.length < 2) {
			errorMsg = "Invalid usage.  You must pass in arguments.";
		} else {
			File wtHome = new File(args[0]);
			if (!wtHome.exists()) {
				errorMsg = "Invalid usage. First argument must be the path to <wt_home>";
			} else if (args[1] == null) {
				errorMsg = "Invalid usage.  You must pass in the action to call";
			} else if (!(actions.contains(args[1]))){
				errorMsg = "Invalid argument specified.  Second argument must be one of the valid actions";
			} else if (args.length == 3 && !args[2].equalsIgnoreCase("false")
					&& !args[2].equalsIgnoreCase("true")) {
				errorMsg = "Invalid argument specified. Third argument must be true or false";
			}
		}

		if (errorMsg != null) {
			logger.warn("Error executing class: " + errorMsg);
			throw new IllegalArgumentException(errorMsg);
		}
	}

	/**
	 * Constructor that sets backupFiles to true.
	 * 
	 * @param product_root
	 */
	public WTKeyStoreWVSUtil(String product_root) {
		this(product_root, true);
	}

	/**
	 * Constructor that leaves the encrypt action unset.
	 * 
	 * @param product_root
	 * @param backupFiles
	 */
	public WTKeyStoreWVSUtil(String product_root, boolean backupFiles) {
		this.product_root = product_root;
		this.backupFiles = backupFiles;
	}

	/**
	 * Constructor that sets all properties
	 * @param product_root
	 * @param backupFiles
	 * @param encrypt_action
	 */
	public WTKeyStoreWVSUtil(String product_root, boolean backupFiles, String encrypt_action) {
		this.product_root = product_root;
		this.backupFiles = backupFiles;
		this.encrypt_action = encrypt_action;
	}

	/**
	 * Main method for encrypting auth files.  This method reads in a file and encrypts
	 * any passwords found, adding them to the keystore in a specific format.
	 * 
	 * The wvs.properties file located under wt_home/codebase/WEB-INF/conf contains a 
	 * list of auth.properties.* files to encrypt.  See the getListOfFiles() method for
	 * more information.
	 * 
	 * @throws IOException
	 */
	public void encryptAuthFiles() throws IOException {
		Set<String> listOfFiles = getListOfFiles();
		// An empty list is only reported. The keystore is still opened, and the loop below then
		// does nothing.
		if (listOfFiles == null || listOfFiles.isEmpty()) {
			System.out.println(LocaleUtilities.localize(keystoreResource.class, keystoreResource.NO_AUTH_PROPS_FILES_EXIST, null));
			logger.debug("There were no auth.properties files found to encrypt.");
		}

		WTKeyStore keyStore = null;
		try {
			keyStore = new WTKeyStore(product_root);
		} catch (IOException ex) {
			if (logger.isDebugEnabled())
				logger.debug(ex.getLocalizedMessage(), ex);
			throw new IOException("Could not create the KeyStore: " + ex.getLocalizedMessage());
		}

		for (String fileName : listOfFiles) {
			File authFile = new File(fileName);
			// A listed path that is missing or is a directory is reported and skipped, and the
			// other files are still processed.
			if (!authFile.isFile()) {
				System.out.println(LocaleUtilities.localize(keystoreResource.class, keystoreResource.AUTH_PROPS_NOT_FOUND, new String[] {fileName}));
				logger.debug("File not found: " + fileName + ".  Encryption will not occur for this file.");
				continue;
			}

			boolean rewriteFile = false;

			// The worker action backs up only when the file is rewritten, and this happens inside
			// overwritePropertiesFile.
			if (encryptWVSWorkerAgentAction.equalsIgnoreCase(this.encrypt_action)) {
				Properties authProps = readPropertiesFile(fileName);

				Iterator itr = authProps.entrySet().iterator();
				while(itr.hasNext()) {
					Map.Entry pairs = (Map.Entry)itr.next();

					String key = (String)pairs.getKey();
					String value = ((String)pairs.getValue()).trim();

					// A value with exactly one colon, at its end (e.g. "http:"), gets the password
					// "defaultPwd". "http:defaultPwd" splits into protocol "http" and pwd
					// "defaultPwd".
					if (value.indexOf(":") == value.lastIndexOf(":") && value.endsWith(":")) {
						try {
							String newValue = value + "defaultPwd";

							String[] defaultVals = newValue.split(":");
							String protocol = defaultVals[0];
							String pwd = defaultVals[1];

							// Backslashes in the file name are doubled and colons escaped so the
							// text survives Properties.load. For key w1 and file
							// C:\wt\a.properties, the file then holds
							// "encrypted.ecptDefaultPwd.w1.C\:\\wt\\a.properties".
							String propertyKeyValue = new StringBuffer("encrypted.")
							.append("ecptDefaultPwd.").append(key).append(".").append(fileName.replaceAll(Matcher.quoteReplacement("\\"), "\\\\\\\\")).toString();

							// The keystore key uses the raw file name, which is what the escaped
							// property text decodes back to.
							keyStore.put("encrypted.ecptDefaultPwd." + key + "." + fileName, pwd);

							authProps.setProperty(key, protocol + ":" + propertyKeyValue.replaceAll(":", propertiesSlashCharacter + ":"));

							rewriteFile = true;
						} catch (Exception ex) {
							logger.error("Error adding default pwd value to the KeyStore");
						}
					}

					// The value is split on every colon, so only a "protocol:password" value with
					// exactly one colon is encrypted.
					String[] vals = ((String)pairs.getValue()).split(":");

					// Values already holding an "encrypted." reference are left alone, which makes
					// a second run leave them unchanged. A blank protocol or password is also
					// skipped.
					if (vals.length == 2 && vals[1].indexOf("encrypted.") < 0) {
						if (vals[0].trim().length() > 0 && vals[1].trim().length() > 0) {
							String protocol = vals[0].trim();
							String pwd = vals[1].trim();

							String propertyKeyValue = new StringBuffer("encrypted.")
							.append(key).append(".").append(fileName.replaceAll(Matcher.quoteReplacement("\\"), "\\\\\\\\")).toString();

							// For key w1 and file /wt/a.properties, this gives
							// "encrypted.w1./wt/a.properties".
							String keyValue = "encrypted." + key + "." + fileName;
							try {
								keyStore.put(keyValue, pwd);
								logger.trace("Key (" + propertyKeyValue + ") current value: ****");
								authProps.setProperty(key, protocol + ":" + propertyKeyValue.replaceAll(":", propertiesSlashCharacter +":"));
								rewriteFile = true;
							} catch (NullPointerException ex) {
								logger.error("Error adding value to the KeyStore", ex);
							}
						}
					} else if (vals.length == 2 && vals[1].indexOf("encrypted.") != -1) {
						logger.info("Properties (" + key + ") password already encrypted for file " + fileName + ".");
					}
				}

				// The file is rewritten only if at least one value was replaced.
				if (rewriteFile) {
					overwritePropertiesFile(fileName, authProps);
				}
			} else if (encryptWVSCADAgentAction.equalsIgnoreCase(this.encrypt_action)) {
				// The backup runs before parsing because getWorkerAndPasswordsFromFile rewrites
				// the file in place.
				if (backupFiles) {
					backupFile(fileName);
				}

				Map<String, String> entriesForKeystore = getWorkerAndPasswordsFromFile(authFile);

				Iterator itr = entriesForKeystore.entrySet().iterator();
				while(itr.hasNext()) {
					Map.Entry pairs = (Map.Entry)itr.next();
					try {
						String value = (String)pairs.getValue();
						String keyValue = "encrypted." + (String)pairs.getKey();
						// Password lines rewritten on an earlier run come back as
						// "encrypted.host-shapetype" and are not stored again.
						if (value.indexOf("encrypted.") < 0) {
							if (logger.isTraceEnabled()) {
								logger.trace("Adding values to keystore: " + keyValue + "/****");
							}
							keyStore.put(keyValue, value);
						}
					} catch (NullPointerException ex) {
						logger.error("Error adding value to the KeyStore", ex);
					}
				}
			}
		}
	}

	/**
	 * Reads in a properties file a finds the worker/password entries in that file.  cadagent.properties
	 * is a special case since it doesn't actually follow the same properties file standards and is
	 * parsed in a different from the basic java way used when parsing other files.  Once the method 
	 * finds entries and converts them to Map entries, it replaces their passwords in the original 
	 * file with keystore references and persists the changes back to it.
	 * 
	 * @param file
	 * @return Mapped entries to add to the KeyStore
	 */
	private static Map<String, String> getWorkerAndPasswordsFromFile(File file) {
		Map<String, String> keyStoreEntries = new HashMap<String, String>();
		String workerType = null;
		String host = null;
		String pwd = null;
		StringBuffer fileContent = new StringBuffer();
		BufferedReader in = null;
		boolean readComplete = false;

		try {
			FileInputStream fstream = new FileInputStream(file);
			in = new BufferedReader(new InputStreamReader(fstream));
			int pwdLength = 0;
			int pwdStart = 0;
			String strLine;
			// Worker values build up across lines until shapetype, host and password have all been
			// seen. A "[section]" line clears them, so one section never mixes with another.
			while ((strLine = in.readLine()) != null) {
				//reset possible values to null if the current line represents a new worker entry
				if (strLine.startsWith("[") && strLine.endsWith("]")) {
					if (logger.isDebugEnabled())
						logger.debug("New worker configuration found, " + strLine + ". Reset values to null");
					workerType = null;
					host = null;
					pwd = null;
				}

				// The whole line must match, so leading spaces or spaces around "=" stop a match.
				// Key case is ignored, and the value is everything after the first "=".
				if (Pattern.matches("(?i)shapetype=\\S+\\s*", strLine)) {
					workerType = strLine.trim().split("=", 2)[1];
					if (logger.isTraceEnabled())
						logger.trace("Worker Type : " + workerType);

				} else if (Pattern.matches("(?i)host=\\S+\\s*", strLine)) {
					host = strLine.trim().split("=", 2)[1];
					if (logger.isTraceEnabled())
						logger.trace("Worker Type : " + workerType);

				} else if (Pattern.matches("(?i)password=\\S+\\s*", strLine)) {
					// This is the full line length, including trailing spaces, so the delete below
					// removes the whole password line.
					pwdLength = strLine.length();
					pwdStart = fileContent.length();
					pwd = strLine.trim().split("=", 2)[1];
					if (logger.isTraceEnabled())
						logger.trace("Worker Pass: ****");
				}

				fileContent.append(strLine + "\n");

				if (workerType != null && host != null && pwd != null) {
					// This uses the buffer position where the matched password line was
					// appended, which holds even when host or shapetype comes after it.
					int startPos = pwdStart;

					if (logger.isDebugEnabled()) {
						logger.debug("Deleting from string buffer at characters: " + startPos + ", " + (startPos + pwdLength));
						logger.debug("Inserting into string buffer at characters: " + startPos + ", password="
								+ "encrypted." + host + "-" +  workerType);
					}

					// For the line "password=abc" with host h1 and shapetype proe, the line
					// becomes "password=encrypted.h1-proe" and the map gets h1-proe -> abc. A
					// repeated host-shapetype pair keeps the last password.
					fileContent.delete(startPos, startPos + pwdLength);
					fileContent.insert(startPos, "password=encrypted." + host + "-" +  workerType);

					try {
						//add entries to mapfile
						keyStoreEntries.put(host + "-" +  workerType, pwd);
						if (logger.isTraceEnabled())
							logger.trace("WorkerKey/WorkerVal: " + host + "-" +  workerType + "/****");
					} catch (IllegalArgumentException ex) {
						logger.error("Error adding key/value to map: ", ex);
					}

					// Clearing the values means the next worker needs all three lines again.
					workerType = null;
					host = null;
					pwd = null;
					pwdLength = 0;
				}
			}
			readComplete = true;
		} catch (FileNotFoundException ex) {
			logger.error("File not found: ", ex);
		} catch (IOException ex) {
			logger.error("Error reading from file: ", ex);
		} finally {
			try {
				if (in != null)
					in.close();

				// Once the whole file has been read, the buffered content, with its replaced
				// password lines, is written over the original file.
				if (readComplete) {
					BufferedWriter out = new BufferedWriter(new FileWriter(file));
					out.write(fileContent.toString());
					out.close();
				}
			} catch (IOException ex) {
				logger.error("Error closing output buffer", ex);
			}
		}

		return keyStoreEntries;
	}

	/**
	 * Utility method to close I/O streams.
	 * 
	 * @param out
	 */
	private void closeStream(Closeable out) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			logger.debug(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Utility method to copy a file.
	 * 
	 * @param from_filePath
	 * @param to_filePath
	 * @throws IOException
	 */
	private void copyFile(String from_filePath, String to_filePath) throws IOException {
		File from_file = new File(from_filePath);
		File to_file = new File(to_filePath);

		FileReader in = null;
		FileWriter out = null;
		try {
			in = new FileReader(from_file);
			out = new FileWriter(to_file);
			int c;

			while ((c = in.read()) != -1)
				out.write(c);
		} finally {
			closeStream(in);
			closeStream(out);
		}
	}

	/**
	 * Method that will copy the original value to a .BACKUP file, if the it
	 * does not already exist.  If the file does exist, then a 'copy' is made
	 * (and date appended to indicate the differences in versions) before
	 * copying the original value to the .BACKUP file.  This ensures no 
	 * information is lost in case the user wants to retrieve the older
	 * values. 
	 * 
	 * @param fileName
	 * @throws IOException 
	 */
	private void backupFile(String fileName) throws IOException {
		if (backupFiles) {
			if (logger.isTraceEnabled())
				logger.trace("Backing up file: " + fileName.toString());

			File backupFile = new File(fileName + ".BACKUP");
			if (backupFile.exists()) {
				// The timestamp has minute resolution, so a second backup within the same minute
				// replaces the previous dated copy.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
				// The existing .BACKUP is preserved under a dated name before it is overwritten
				// with the current file.
				copyFile(fileName + ".BACKUP", fileName + ".BACKUP-" + sdf.format(new Date()));
				copyFile(fileName, fileName + ".BACKUP");
			} else {
				copyFile(fileName, fileName + ".BACKUP");
			}
		}
	}

	/**
	 * Utility method to get a list of all files to read.
	 * These are all specified in the wvs.properties file located in 
	 * CODEBASE/WEB-INF/conf directory.  For the worker agent action these
	 * are the entries following the 'useworkerdownload' key in the property
	 * values, separated by commas, plus the livecycle auth file; for the
	 * CAD agent action it is the cadagent ini file.
	 * 
	 * @return the set of file paths
	 * @throws IOException if the wvs.properties file was not found.
	 */
	private Set<String> getListOfFiles() throws IOException {
		logger.trace("Getting list of files...");

		Set<String> fileList = new HashSet<String>();

		// product_root is joined directly to a path that begins with a separator.
		File wvsEdrViewFile = new File(product_root + wvsPropertiesFilePath);
		if (!wvsEdrViewFile.exists()) {
			throw new IOException("Could not find wvs.properties file at " + new File(product_root + wvsPropertiesFilePath).getAbsolutePath());
		}

		Properties props_EdrView = readPropertiesFile(product_root + wvsPropertiesFilePath);

		if (encryptWVSWorkerAgentAction.equalsIgnoreCase(this.encrypt_action)) {
			Iterator itr = props_EdrView.entrySet().iterator();

			while (itr.hasNext()) {
				Map.Entry pairs = (Map.Entry) itr.next();

				//The file path follows the key and one separator character, up to the next comma
				if ( ((String) pairs.getValue()).indexOf(authFileKey) > -1) {
					// The path starts one character after the key, skipping its separator. For
					// "useworkerdownload=$(wt.home)$(wvs.dir.sep)a.properties,x" it ends before
					// the comma. Only the first occurrence in each value is used.
					int startIndex = ((String) pairs.getValue()).indexOf(authFileKey) + authFileKey.length() + 1;
					int endIndex = ((String) pairs.getValue()).indexOf(",", startIndex);
					String nextFile = "";

					// When no comma follows, the path runs to the end of the value.
					if (endIndex > 0) 
						nextFile = ((String) pairs.getValue()).substring(startIndex, endIndex);
					else 
						nextFile = ((String) pairs.getValue()).substring(startIndex);

					nextFile = nextFile.replace("$(wt.home)", product_root);
					nextFile = nextFile.replace("$(wvs.dir.sep)", File.separator);

					if (logger.isDebugEnabled())
						logger.debug("Next file name = " + nextFile);

					// The set drops paths that appear under several keys.
					fileList.add(nextFile);
				}
			}

			if (props_EdrView.getProperty(liveAuthFileKey) != null) {
				String liveAuthFileName = props_EdrView.getProperty(liveAuthFileKey);

				liveAuthFileName = liveAuthFileName.replace("$(wt.home)", product_root);
				liveAuthFileName = liveAuthFileName.replace("$(wvs.dir.sep)", File.separator);

				if (logger.isDebugEnabled())
					logger.debug("The livecycleauth.properties file name added to the list : " + liveAuthFileName);

				fileList.add(liveAuthFileName);
			}
		} else if (encryptWVSCADAgentAction.equalsIgnoreCase(this.encrypt_action)) {
			String cadAgentFileName = props_EdrView.getProperty(cadAgentKey);

			cadAgentFileName = cadAgentFileName.replace("$(wt.home)", product_root);
			cadAgentFileName = cadAgentFileName.replace("$(wvs.dir.sep)", File.separator);

			if (logger.isDebugEnabled())
				logger.debug("Next file name = " + cadAgentFileName);

			fileList.add(cadAgentFileName);
		}
		if (logger.isDebugEnabled())
			logger.debug("Number of unique file names=" + fileList.size());

		return fileList;
	}

	/**
	 * Write all properties found in the input properties file to the specified input file.
	 * It should be noted that any input property that already existed in the input file
	 * will take the new property value, thereby overriding the original value.  
	 * The new content is written to a temporary file which is then copied over the original file. 
	 * 
	 * @param inputFileName e.g. /opt/windchill/Windchill/codebase/WEB-INF/conf/wvs.properties
	 * @param new_Properties (object Hashtable contains all properties)
	 * @throws IOException 
	 */
	private void overwritePropertiesFile(String inputFileName, Properties new_Properties) throws IOException {
		logger.trace("Rewriting file...");
		BufferedReader in = null;
		BufferedWriter out = null;
		String tmpFileName = inputFileName + tempFileExtension;
		try {
			in = new BufferedReader(new FileReader(inputFileName));
			out = new BufferedWriter(new FileWriter(tmpFileName));
			String line = null;

			while ((line = in.readLine()) != null) {
				// Lines without "=" or with nothing after it are copied unchanged. All line
				// endings become "\n".
				String[] memberValues = line.split("=");

				if (memberValues.length > 1) {
					// Backslashes are stripped so an escaped key like "a\:b" matches the loaded
					// key "a:b", and colons are escaped again when the key is written back.
					String key = memberValues[0].trim().replaceAll(propertiesSlashCharacter,"");

					if (new_Properties.getProperty(key) == null) {
						out.write(line);
					} else {
						// The new value is written as stored, so it must already carry its own
						// escapes.
						out.write(key.replaceAll(":", propertiesSlashCharacter + ":") + "=" + new_Properties.getProperty(key));
					}
				} else {
					out.write(line);
				}
				out.write("\n");
			}
		} catch (FileNotFoundException ex) {
			logger.error(ex.getLocalizedMessage(), ex);
		} catch (IOException e) {
			if (logger.isDebugEnabled())
				logger.debug(e.getLocalizedMessage(), e);
			throw new IOException("Could not write the new properties: " + e.getLocalizedMessage());
		} finally {
			closeStream(in);
			closeStream(out);
		}

		//Before copying back, backup the unmodified file 
		if (backupFiles) {
			backupFile(inputFileName);
		}
		// The temp file is used so the original is replaced only after the new content has been
		// fully written.
		copyFile(tmpFileName, inputFileName);
		File deleteTempFile = new File(tmpFileName);
		deleteTempFile.delete();
	}

	/**
	 * Read an input properties file to a standard Properties object.  
	 * 
	 * @param filename
	 * @return the properties read, or empty Properties if none were read in.
	 */
	private Properties readPropertiesFile(String filename) {
		logger.trace("Reading properties file...");
		// A missing or unreadable file is logged and gives empty Properties, so callers see
		// nothing to process.
		Properties props = new Properties();
		FileInputStream in = null;
		try {
			in = new FileInputStream(filename);
			props.load(in);
		} catch (FileNotFoundException ex) {
			logger.error(ex.getLocalizedMessage(), ex);
		} catch (IOException ex) {
			logger.error(ex.getLocalizedMessage(), ex);
		} finally {
			closeStream(in);
		}
		return props;
	}


}
