/*
 * Moves secret property values between the xconf property store and a WTKeyStore, where a secret
 * is kept under an alias of the form "encrypted." plus a property name. main validates its
 * arguments with checkUsage and then dispatches on an action name. Bulk actions take their
 * property names from a list file beside the key store, the full list when present and otherwise
 * the adapter list; when the full list exists, xconf properties matching SECRET_TEXTS are handled
 * as well. The two mapcredentials properties are multi-valued: ';' separates entries and '^'
 * separates fields, with the password as the last field. Every xconf access first binds wtHome to
 * the current thread through Paths.initThreadLocal and then runs StructConfManager commands, and
 * the regex-to-target-file map is built lazily behind the INITED flag.
 */
package com.lorlevik.windchill.keystore;

import com.lorlevik.windchill.structconf.AddToProperty;
import com.lorlevik.windchill.structconf.GetPropertyInfo;
import com.lorlevik.windchill.structconf.GetPropertyValues;
import com.lorlevik.windchill.structconf.Propagate;
import com.lorlevik.windchill.structconf.SetSiteProperty;
import com.lorlevik.windchill.structconf.StructConfManager;
import com.lorlevik.windchill.structconf.StructConfManagerCommand;
import com.lorlevik.windchill.structconf.StructConfManagerException;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;
import com.lorlevik.windchill.structconf.xconf.Paths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Holds only static members, and the private constructor prevents instances.
 */
public final class WTKeyStoreUtil {
  private static final Logger logger = LogR.getLogger(WTKeyStoreUtil.class.getName());

  /**
   * Both list file names are resolved against the key store's base file path, never against the
   * working directory.
   */
  private static final String propertyFileName = "validProperties.list";
  private static final String propertyFileNameAdapters = "validIEProperties.list";

  /**
   * main compares args[1] with these names exactly, while checkUsage keeps its own copy of the
   * same six literals.
   */
  private static final String encryptNewPasswordAction = "encryptNewPassword";
  private static final String encryptExistingPasswordAction = "encryptExistingPassword";
  private static final String changeKeyStorePasswordAction = "changeKeystoreEncryption";
  private static final String recreateKeyStoreAction = "recreateKeyStore";
  private static final String migratePasswordsAction = "migratePasswords";
  private static final String encryptInKeystore = "encryptInKeystore";

  /**
   * Stays null until init() runs on the first regex match in addTargetFileForRegExProperty, which
   * is the only reader.
   */
  private static Map<String, String> regexPropTargetFileMap = null;
  /**
   * Matches whole names that end in ".secret.text" followed by any number of '2' characters, so
   * "a.secret.text", "a.secret.text2" and "a.secret.text22" match, while "a.secret.text3" does
   * not.
   */
  private static final String SECRET_TEXTS = ".*\\.secret\\.text[2]*$";
  //Keeps track whether the regex Map has been setup
  private static boolean INITED = false;

  /**
   * Reads every xconf property through one GetPropertyValues command and returns only the named
   * one, or null when it is absent. A StructConfManagerException is only logged, and the lookup
   * still runs on the command afterwards.
   */
  public static String getXConfPropertyValue(String propertyName, String wtHome) {
    GetPropertyValues cmd = new GetPropertyValues();
    try {
      // Binds wtHome to the current thread before the manager is built, and every xconf call in
      // this class repeats this step first.
      Paths.initThreadLocal(new File(wtHome));
      StructConfManager mgr = new StructConfManager();
      mgr.execute(new StructConfManagerCommand[] { cmd });
    }
    catch (StructConfManagerException e) {
      logger.error("Error reading from xconf: ", e);
    }
    return (String) cmd.getPropertyValues().get(propertyName);
  }

  public static String getPropertyFileName() {
    return propertyFileName;
  }

  public static String getAdapterPropertyFileName() {
    return propertyFileNameAdapters;
  }

  /**
   * Returns a bare file name, not a path, and falls back to the full list name when the key store
   * cannot be opened, because isCompletePropertiesListFile defaults to true.
   */
  public static String getValidPropertyFileName(String wtHome){
    String validPropertyListFile = null;

    if(isCompletePropertiesListFile(wtHome)){
      logger.debug("Using full property list: " + getPropertyFileName());
      validPropertyListFile = getPropertyFileName();
    }else{
      logger.debug("Using adapter property list: " + getAdapterPropertyFileName());
      validPropertyListFile = getAdapterPropertyFileName();
    }
    return  validPropertyListFile;
  }

  /**
   * args[0] is wtHome, args[1] is the action and args[2] is its argument. checkUsage throws
   * IllegalArgumentException before any work starts, so an unknown action never gets as far as the
   * branches below.
   */
  public static void main(String[] args) {
    checkUsage(args);

    String wtHome = args[0];
    String action = args[1];

    if (action.equals(recreateKeyStoreAction)) {
      //optional ldap password
      String ldapPassword = null;
      // A missing third argument is caught and leaves ldapPassword null. An empty string is
      // treated the same way, so both lead to the one-argument overload, which prompts for every
      // property.
      try {
        ldapPassword = args[2];
      }
      catch (ArrayIndexOutOfBoundsException e) {
        logger.debug("Calling recreateKeyStore(" + wtHome + ")");
      }
      if ((ldapPassword == null) || ("".equals(ldapPassword))) {
        recreateKeyStore(wtHome);
      }
      else {
        recreateKeyStore(wtHome, ldapPassword);
      }
    }
    else if (action.equals(migratePasswordsAction)) {
      migratePasswords(wtHome);
    }
    else if (action.equals(encryptNewPasswordAction)) {
      // The split limit of 2 keeps any later '=' in the value, so "a.b=x=y" gives the name "a.b"
      // and the value "x=y".
      String[] propertyArray = args[2].split("=", 2);
      encryptNewPassword(propertyArray[0], propertyArray[1], wtHome);
    }
    else if (action.equals(encryptExistingPasswordAction)) {
      encryptExistingPassword(args[2], wtHome);
    }
    else if (action.equals(changeKeyStorePasswordAction)) {
      changeKeyStorePassword(wtHome);
    }
    else if (action.equals(encryptInKeystore)) {
      String[] propertyArray = args[2].split("=", 2);
      encryptInKeystore(propertyArray[0], propertyArray[1], wtHome);
    }
  }

  /**
   * Delegates to WTKeyStore.changePassword. An IOException is logged and not rethrown, so the
   * process still exits normally.
   */
  private static void changeKeyStorePassword(String wtHome) {
    try {
      WTKeyStore keystore = new WTKeyStore(wtHome);
      keystore.changePassword();
    }
    catch (IOException e) {
      logger.error("Error creating keystore: ", e);
    }
  }

  /**
   * Applies the checks in order, and only the first failure is reported, logged as a warning and
   * thrown. For example, {existing dir, "encryptNewPassword", "a.b"} passes the first four checks
   * and fails on the missing '='.
   */
  private static void checkUsage(String[] args)
    throws IllegalArgumentException {
    String err = null;

    List<String> validActions = new ArrayList(5);
    validActions.add("encryptNewPassword");
    validActions.add("encryptExistingPassword");
    validActions.add("changeKeystoreEncryption");

    validActions.add("recreateKeyStore");
    validActions.add("migratePasswords");
    validActions.add("encryptInKeystore");
    if ((args == null) || (args.length < 2)) {
      err = "Invalid usage.  You must pass in arguments.";
    }
    else if (!new File(args[0]).exists()) {
      err = "Invalid usage. First argument must be the path to <wt_home>";
    }
    else if (args[1] == null) {
      err = "Invalid usage.  You must pass in the action to call";
    }
    else if (!validActions.contains(args[1])) {
      err = "Invalid argument specified.  Second argument must be one of the valid actions";
    }
    else if ((args[1].equalsIgnoreCase("encryptNewPassword")) && ((args.length < 3) || (!args[2].contains("=")))) {
      err = "Invalid argument specified.  Third argument must be in key=value format";
    }
    else if ((args[1].equalsIgnoreCase("encryptExistingPassword")) && (args.length < 3)) {
      err = "Invalid argument specified.  You must pass in the name of the existing property";
    }

    if (err != null) {
      logger.warn("Error executing class: " + err);
      throw new IllegalArgumentException(err);
    }
  }

  /**
   * Copies the property's current xconf value into the key store, using the property name as given
   * as the alias. An absent property stores nothing, and xconf itself is left unchanged.
   */
  private static void encryptExistingPassword(String propertyName, String wtHome) {
    try {
      WTKeyStore keystore = new WTKeyStore(wtHome);
      String propertyValue = getXConfPropertyValue(propertyName, wtHome);
      if (propertyValue != null) {
        keystore.put(propertyName, propertyValue);
      }
    }
    catch (IOException e) {
      logger.error("Error creating keystore: ", e);
    }
    catch (NullPointerException e) {
      logger.error("Could not add the encrypted value to the keystore: ", e);
    }
  }

  private static void encryptNewPassword(String propertyNameStr, String propertyValueStr, String wtHome) {
    if (logger.isTraceEnabled())
      logger.trace("Encrypting property=" + propertyNameStr);

    // Drops everything up to and including the first '.'. "site.wt.foo" becomes "wt.foo", and a
    // name with no '.' stays whole because indexOf returns -1 and substring(0) keeps the full
    // name.
    propertyNameStr = propertyNameStr.substring(propertyNameStr.indexOf('.') + 1);
    // A mapcredentials property is rewritten in full, with the existing decrypted entries first
    // and the new entry appended. Any other property is set and propagated through setSiteXConf.
    if (isMapCredentialsProperty(propertyNameStr)) {
        String xconfValue = getXConfPropertyValue(propertyNameStr, wtHome);

        // A blank or absent current value has no entries, so the new value is the only one.
        String[] multiValuedValues = (xconfValue == null || xconfValue.trim().isEmpty()) ? new String[0]
          : getMapCredentialMultiValues(propertyNameStr, xconfValue, wtHome);
        // The new array is one longer than the existing one, and its last slot holds the new
        // entry. With two existing entries, newValues has length 3 and index 2 receives
        // propertyValueStr.
        String[] newValues = new String[multiValuedValues.length + 1];
        System.arraycopy(multiValuedValues, 0, newValues, 0, multiValuedValues.length);
        newValues[newValues.length-1] = propertyValueStr;

        updateXConfMapCredentialsValues(newValues, propertyNameStr, wtHome);
    }else{
      setSiteXConf(propertyNameStr, propertyValueStr, wtHome, true);
    }
  }

  /**
   * Writes only to the key store, under "encrypted." plus the name exactly as passed, with no
   * prefix stripping, and xconf is not touched.
   */
  private static void encryptInKeystore(String propertyNameStr, String propertyValueStr, String wtHome)
  {
    if (logger.isTraceEnabled()) {
          logger.trace("Encrypting property=" + propertyNameStr);
        }
    try
    {
      WTKeyStore keystore = new WTKeyStore(wtHome);
      String encryptedPropertyNameStr = "encrypted." + propertyNameStr;
      keystore.put(encryptedPropertyNameStr, propertyValueStr);
    }
    catch (IOException e)
    {
      logger.error("Error creating keystore: ", e);
    }
  }

  /**
   * Returns one trimmed property name per accepted line, in file order. A missing file gives an
   * empty list and a read error gives the lines read so far, both only logged, and the reader is
   * closed in finally on every path.
   */
  public static List<String> getPropertiesFromFile(File file)
  {
    List properties = new ArrayList();
    BufferedReader bufferedReader = null;
    try {
      bufferedReader = new BufferedReader(new FileReader(file));

      String line = null;
      while ((line = bufferedReader.readLine()) != null)
        if (isValidLine(line)) {
          properties.add(line.trim());
        }
    }
    catch (FileNotFoundException e) {
      logger.error("File not found: ", e);
    }
    catch (IOException e) {
      logger.error("Error reading from properties: ", e);
    }
    finally {
      if (bufferedReader != null) try {
          bufferedReader.close();
        } catch (IOException e) {
          logger.error("Error closing properties", e);
        }
    }
    return properties;
  }

  /**
   * A property counts as existing when its value is non-null, and each call re-reads the whole
   * xconf property set.
   */
  private static boolean isExistingProperty(String propertyName, String wtHome) {
    return getXConfPropertyValue(propertyName, wtHome) != null;
  }

  /**
   * Rejects a line whose trimmed text is empty or starts with '#'. "  # note" is rejected, while "
   * wt.a  " is accepted and stored as "wt.a".
   */
  private static boolean isValidLine(String line) {
    return (!line.trim().startsWith("#")) && (line.trim() != null) && (!line.trim().equals(""));
  }

  /**
   * For each listed property that has an xconf value, a mapcredentials value is decrypted and
   * written back. Any other value is written through setSiteXConf without propagation, unless it
   * already starts with "encrypted." or its alias is already in the key store. Regex-matched
   * properties are then handled in "migrate" mode.
   */
  private static void migratePasswords(String wtHome) {
    try {
      WTKeyStore keystore = new WTKeyStore(wtHome);

      List<String> propertiesToMigrate = getEncryptionPropertiesList(wtHome);

      for (String property : propertiesToMigrate) {
        // Prints localized message "3" with the property name for every listed property, including
        // those absent from xconf.
        System.out.println(LocaleUtilities.localize(keystoreResource.class, "3", new String[] { property }));

        if (isExistingProperty(property, wtHome)) {
          String propertyValue = getXConfPropertyValue(property, wtHome);
          if (logger.isTraceEnabled()) {
            logger.trace("XConf property value read for property=" + property);
          }
          if (isMapCredentialsProperty(property)) {
            // A blank mapcredentials value is skipped, because getMapCredentialMultiValues returns
            // null for it and updateXConfMapCredentialsValues would then have no entries.
            if (!propertyValue.trim().isEmpty()) {
              System.out.println(LocaleUtilities.localize(keystoreResource.class, "4", new String[] { property }));
              String[] migratedVals = getMapCredentialMultiValues(property, propertyValue, wtHome);
              updateXConfMapCredentialsValues(migratedVals, property, wtHome);
            }
          }
          else if (!propertyValue.startsWith("encrypted.")) {
            // An alias that is already stored is never overwritten here, and only message "5" is
            // printed.
            if (keystore.get("encrypted." + property) == null) {
              System.out.println(LocaleUtilities.localize(keystoreResource.class, "4", new String[] { property }));
              setSiteXConf(property, propertyValue, wtHome, false);
            }
            else {
              System.out.println(LocaleUtilities.localize(keystoreResource.class, "5", new String[] { property }));
            }
          }
        }
      }

      // Runs after the listed properties, so a property that is both listed and regex-matched is
      // seen twice.
      encryptRegExPropsForMigrateKeyStore(wtHome);
    }
    catch (IOException e) {
      logger.error("Error creating keystore: ", e);
    }
  }

  private static void encryptRegExPropsForMigrateKeyStore(String wtHome) {
    encryptRegExPropsCommon(wtHome, "migrate");
  }

  /**
   * Builds a new Scanner over System.in on each call, and next() returns one whitespace-delimited
   * token, so a typed value ends at the first space.
   */
  private static String readFromCommandLine() {
    Scanner s = new Scanner(System.in);
    return s.next();
  }

  /**
   * A null LDAP password means "ie.ldap.managerPw" is prompted for like any other property.
   */
  private static void recreateKeyStore(String wtHome) {
    recreateKeyStore(wtHome, null);
  }

  /**
   * Deletes the key store and key files, then fills the store again property by property from a
   * supplied LDAP password, the xconf values with typed passwords, or plain prompts, and finally
   * runs the regex pass in "recreate" mode. An IOException or NullPointerException ends the whole
   * run after logging.
   */
  private static void recreateKeyStore(String wtHome, String ldapnew) {
    try {
      WTKeyStore ks = new WTKeyStore(wtHome);

      File keystore = new File(ks.getKeyStoreFileName());
      File key = new File(ks.getKeyFileName());

      if (keystore.exists()) {
        keystore.delete();
      }
      if (key.exists()) {
        key.delete();
      }
      List<String> propertiesToEncrypt = getEncryptionPropertiesList(wtHome);

      //Determines which propery list file exists valid or valid adapter
      boolean completePropFileExists = new File(ks.getBaseFilePath(wtHome)+File.separator+getPropertyFileName()).exists();

      for (String property : propertiesToEncrypt) {
        System.out.println(LocaleUtilities.localize(keystoreResource.class, "3", new String[] { property }));

        // The supplied LDAP password is stored directly under its alias, with no prompt and no
        // xconf write.
        if ((("ie.ldap.managerPw".equals(property)) && (ldapnew != null))) {
          if (logger.isDebugEnabled()) {
            logger.debug("Setting password from method argument");
          }
          ks.put("encrypted." + property, ldapnew);
        }
        else if ((isExistingProperty(property, wtHome)) && (completePropFileExists)) {
          if (isMapCredentialsProperty(property)) {
            String propertyValue = getXConfPropertyValue(property, wtHome);
            if (logger.isTraceEnabled()) {
              logger.trace("XConf property value read for property=" + property);
            }
            // An empty or absent mapcredentials value is skipped, and nothing is prompted for or
            // stored.
            if (("".equals(propertyValue)) || (propertyValue == null)) {
              continue;
            }
            String[] migratedVals = getMapCredentialMultiValues(property, propertyValue, wtHome);
            String password = null;
            for (int i = 0; i < migratedVals.length; i++) {
              // Keeps each entry up to and including its last '^', which drops the old password,
              // so "a^b^pw" becomes "a^b^".
              String mapCredentialsValWithoutPass = getMapCredentialsAdapterWithoutPass(migratedVals[i]);

              System.out.println(LocaleUtilities.localize(keystoreResource.class, "6", new String[] { property, mapCredentialsValWithoutPass }));
              password = readFromCommandLine();
              // replace swaps characters one for one, so the length is unchanged and the index of
              // the last '^' in the unreplaced text cuts off the trailing '.'. "a^b^" becomes
              // "a.b.", then "a.b", giving the alias "encrypted.a.b".
              String unique_mapcredentials_key = "encrypted." + mapCredentialsValWithoutPass
                .replace("^", ".").substring(0, mapCredentialsValWithoutPass.lastIndexOf("^"));

              if (logger.isTraceEnabled())
                logger.trace("Mapcredentials unique string=" + unique_mapcredentials_key);

              ks.put(unique_mapcredentials_key, password);

              // The entry is rebuilt with the typed password as its last field before the whole
              // property is written back with propagation.
              migratedVals[i] = (mapCredentialsValWithoutPass + password);
            }

            updateXConfMapCredentialsValues(migratedVals, property, wtHome);
          }
          else {
            System.out.println(LocaleUtilities.localize(keystoreResource.class, "1", new String[] { property }));
            String propertyValue = readFromCommandLine();

           // Non-mapcredentials values go to xconf without propagation, and nothing is put in the
           // key store directly here.
           setSiteXConf(property, propertyValue, wtHome, false);
          }
        }
        else {
          // Properties absent from xconf, or all properties when only the adapter list exists, are
          // prompted for and stored in the key store under their "encrypted." alias only.
          System.out.println(LocaleUtilities.localize(keystoreResource.class, "1", new String[] { property }));
          ks.put("encrypted." + property, readFromCommandLine());
        }
      }

      // Runs only after every listed property is handled. An exception in the loop above skips it.
      encryptRegExPropsForRecreateKeyStore(wtHome);
    }
    catch (IOException e) {
      logger.error("Error creating keystore: ", e);
    }
    catch (NullPointerException e) {
      logger.error("Could not add the encrypted value to the keystore: ", e);
    }
  }

  private static void encryptRegExPropsForRecreateKeyStore(String wtHome) {
    encryptRegExPropsCommon(wtHome, "recreate");
  }

  /**
   * For each regex, scans all xconf properties for names that match it in full. "recreate" prompts
   * for a new value and writes it with propagation, while "migrate" writes the current value
   * without propagation when it is not yet prefixed or stored. Any other caller value only prints
   * message "3" for matches.
   */
  private static void encryptRegExPropsCommon(String wtHome, String caller)
  {
    try
    {
      //Keystore call for re-use
      WTKeyStore keystore = new WTKeyStore(wtHome);
      //Retrieves all applicable regex's
      List<String> propertiesToEncryptRegEx = getEncryptionPropertiesRegExList(wtHome);
      Map<String, String> props = new HashMap<String,String>();
      // The xconf map is read once, on the first regex, so an empty regex list causes no xconf
      // read at all.
      boolean init_check = false;

      //For each type of regex, find the matching properties from the Xconf, and encrypt
      for(String regEx : propertiesToEncryptRegEx){
        if(init_check == false) {
          //Minimize hits to xconf
          props = getXConfPropertyValueMap(wtHome);
          init_check = true;
        }

        if(logger.isDebugEnabled()){
          logger.debug("Property Map size="+props.size());
        }

        //Iterates over map of values and searches for matching properties
        for (Map.Entry<String, String> pairs : props.entrySet()) {
          String propertyValue = pairs.getValue();
          String currentKey = pairs.getKey();

          // String.matches needs the whole key to match the pattern, not just a part of it.
          if(currentKey.matches(regEx)) {
            if (logger.isDebugEnabled()) {
              logger.debug("Existing property: " + currentKey + ", matches regex property: " + regEx);
            }

            System.out.println(LocaleUtilities.localize(keystoreResource.class, "3", new String[]{currentKey}));

            //prompts for user input and stores
            if ("recreate".equals(caller)) {
              System.out.println(LocaleUtilities.localize(keystoreResource.class, "1", new String[]{currentKey}));

              //writes to xconf as well
              setSiteXConf(currentKey, readFromCommandLine(), wtHome,true);

            }
            else if ("migrate".equals(caller)) {

              // A value already starting with "encrypted." is taken as migrated and skipped
              // without a message.
              if(!propertyValue.startsWith("encrypted.")){
                if (keystore.get("encrypted." + currentKey) == null) {
                  //writes to xconf
                  setSiteXConf(currentKey, propertyValue, wtHome,false);
                  System.out.println(LocaleUtilities.localize(keystoreResource.class, "4", new String[]{currentKey}));
                }
                else {
                  System.out.println(LocaleUtilities.localize(keystoreResource.class, "5", new String[]{currentKey}));
                }
              }
            }
          }
        }
      }
    }
    catch (IOException e) {
      logger.error("Error creating keystore: ", e);
    }
    catch (NullPointerException e) {
      logger.error("Could not add the encrypted value to the keystore: ", e);
    }
  }

  /**
   * Same command sequence as getXConfPropertyValue, but returns the whole name-to-value map from
   * the command.
   */
  private static Map<String,String> getXConfPropertyValueMap(String wtHome) {
    GetPropertyValues cmd = new GetPropertyValues();
    try {
      Paths.initThreadLocal(new File(wtHome));
      StructConfManager mgr = new StructConfManager();
      mgr.execute(new StructConfManagerCommand[] { cmd });
    }
    catch (StructConfManagerException e) {
      logger.error("Error reading from xconf: ", e);
    }
    return cmd.getPropertyValues();
  }

  /**
   * Returns the text up to and including the last '^'. "x^y^secret" gives "x^y^", and a value with
   * no '^' gives "", because lastIndexOf returns -1 and -1 + 1 is 0.
   */
  private static String getMapCredentialsAdapterWithoutPass(String mapcredentialsValWithPass) {
    return mapcredentialsValWithPass.substring(0, mapcredentialsValWithPass.lastIndexOf("^") + 1);
  }

  /**
   * Prints message "2", then runs the set command, with its target file when a regex matches,
   * followed by an optional Propagate, all in one batch. A write failure is only logged.
   */
  private static void setSiteXConf(String property, String propertyValue, String wtHome, boolean propagationNeeded) {
    System.out.println(LocaleUtilities.localize(keystoreResource.class, "2", null));
    List propertyCMDList = new ArrayList(2);
    SetSiteProperty cmd = new SetSiteProperty(property, propertyValue);

    //If property matches a required regular expression for a manually defined target file, it will be set
    propertyCMDList.add(addTargetFileForRegExProperty(cmd,property,wtHome));

    if( propagationNeeded ) {
      // Propagate is added after the set command in the same batch list.
      propertyCMDList.add(new Propagate(true, true));
    }

    try {
      Paths.initThreadLocal(new File(wtHome));
      StructConfManager mgr = new StructConfManager();
      mgr.execute(propertyCMDList);
    }
    catch (StructConfManagerException e) {
      logger.error("Error writing to xconf: ", e);
    }
  }

  //Adds target file property for SetSiteProperty if the target file has been manually overridden
  private static SetSiteProperty addTargetFileForRegExProperty(SetSiteProperty cmd,String property, String wtHome){
    // The list is empty unless the full property list exists, and in that case the command is
    // returned unchanged.
    List<String> propertiesToEncryptRegEx = getEncryptionPropertiesRegExList(wtHome);

    //For each type of regex, determine whether a match is made, if so sets the target file mapped to that regex
    for(String regEx : propertiesToEncryptRegEx) {
      if (property.matches(regEx)) {
        if(logger.isDebugEnabled())
          logger.debug("RegEx property used="+ regEx + "specifying target file");

        // Builds the map on the first match only. Later calls reuse it because init sets INITED.
        if(!INITED){
          init();
        }

        // The map is keyed by the regex text itself, so only SECRET_TEXTS has a target file.
        String targetFile = regexPropTargetFileMap.get(regEx);
          cmd.setTargetFile(targetFile);
        }
      }
    return cmd;
  }

  private WTKeyStoreUtil() {
  }

  /**
   * Exact, case-sensitive comparison against the two multi-valued property names.
   */
  public static boolean isMapCredentialsProperty(String property) {
    return (("mapcredentials.admin.adapters".equals(property)) || 
            ("mapcredentials.nonprivileged.adapters".equals(property)));
  }

  /**
   * Turns a raw mapcredentials value into a map from "fields^encrypted.alias" to password. A value
   * with two or more ';' entries has each entry parsed, and a single entry must have at least
   * three '^' fields. Anything else gives an empty map.
   */
  public static Map<String, String> getMapCredentialsXConfValues(String propertyValue) {
    logger.info("Getting mapcredentials xconf property values");
    Map mapCredentialsPropertyVals = new HashMap();
    if (logger.isTraceEnabled()) {
      logger.trace("Parsing mapcredentials property value");
    }

    if (validateMapCredentialsValueSet(propertyValue)) {
      logger.info("Getting mapcredentials xconf property values from multi-valued property value");
      Vector<String> mapCredentialValues = getMapCredentialValue(propertyValue, ";");
      for (int i = 0; i < mapCredentialValues.size(); i++)
        getMapCredentialsXConfValue(mapCredentialsPropertyVals, mapCredentialValues.get(i));
    }
    else if (validateMapCredentialsValue(propertyValue))
    {
      logger.info("Getting mapcredentials xconf property values from single-valued property value");
      getMapCredentialsXConfValue(mapCredentialsPropertyVals, propertyValue);
    }

    return mapCredentialsPropertyVals;
  }

  /**
   * Traces "a^b^pw": the tokens are [a, b, pw], the value is "pw", the joined key is "a.b" and the
   * prefix is "a^b^". The map then gets "a^b^encrypted.a.b" mapped to "pw". Entries that share the
   * same leading fields overwrite one another.
   */
  private static void getMapCredentialsXConfValue(Map<String, String> mapCredentialsPropertyVals, String mapCredentialValue)
  {
    String key = "";
    String value = null;
    Vector<String> mapCredentialIndivdualValues = getMapCredentialValue(mapCredentialValue, "^");
    value = mapCredentialIndivdualValues.get(mapCredentialIndivdualValues.size() - 1);
    if (logger.isTraceEnabled()) {
      logger.trace("Getting decrypted mapcredentials value.");
    }

    // Joins every field except the last with '.', adding the separator only before the
    // second-to-last index, so there is no trailing dot.
    for (int j = 0; j < mapCredentialIndivdualValues.size() - 1; j++) {
      key = key + mapCredentialIndivdualValues.get(j);
      if (j < mapCredentialIndivdualValues.size() - 2) {
        key = key + ".";
      }
    }

    String mapCredentialPropValue = mapCredentialValue;
    String mapCredentialsPropertyName = mapCredentialPropValue.substring(
      0, mapCredentialPropValue.lastIndexOf("^") + 1);
    key = "encrypted." + key;
    String mapCredentialWTKeyStore = mapCredentialsPropertyName + key;
    if (logger.isTraceEnabled()) {
      logger.trace("MapCredentials output key value=" + mapCredentialWTKeyStore);
    }
    mapCredentialsPropertyVals.put(mapCredentialWTKeyStore, value);
  }

  /**
   * StringTokenizer drops empty fields, so "a^^pw" counts as two fields and fails the three-field
   * minimum.
   */
  private static boolean validateMapCredentialsValue(String mapCredentialsValue) {
    Vector<String> mapCredentialIndivdualValues = getMapCredentialValue(mapCredentialsValue, "^");
    int noOfValues = mapCredentialIndivdualValues.size();
    if (noOfValues >= 3) {
      return true;
    }
    return false;
  }

  /**
   * Counts non-empty ';' entries, so "x;" counts as one and is treated as a single value.
   */
  private static boolean validateMapCredentialsValueSet(String mapCredentialsValueSet) {
    Vector mapCredentialValues = getMapCredentialValue(mapCredentialsValueSet, ";");

    int noOfValueSets = mapCredentialValues.size();
    if (noOfValueSets >= 2) {
      return true;
    }
    return false;
  }

  /**
   * Each character of the delimiter string acts as a separator on its own, and runs of delimiters
   * yield no empty tokens. An empty input gives an empty Vector.
   */
  private static Vector<String> getMapCredentialValue(String propertyValue, String delimeter)
  {
    StringTokenizer multiTokenizer = new StringTokenizer(propertyValue, delimeter);
    Vector multiStringTokens = new Vector();

    while (multiTokenizer.hasMoreTokens()) {
      multiStringTokens.addElement(multiTokenizer.nextToken());
    }

    return multiStringTokens;
  }

  /**
   * Returns null for a name that is not mapcredentials or for a blank value. Otherwise it reads
   * the property's separately stored values from xconf and decrypts each one in place. If the
   * manager throws before the values are read, the error is logged and null is returned.
   */
  public static String[] getMapCredentialMultiValues(String propertyName, String propertyValue, String wtHome)
  {
    String[] multiValues = null;
    if (logger.isTraceEnabled()) {
      logger.trace("Getting Multi-values for property=" + propertyName);
    }
    if ((!isMapCredentialsProperty(propertyName)) || (propertyValue.trim().isEmpty())) {
      return multiValues;
    }

    GetPropertyInfo cmd = new GetPropertyInfo(propertyName);
    try {
      Paths.initThreadLocal(new File(wtHome));
      StructConfManager mgr = new StructConfManager();
      mgr.execute(new StructConfManagerCommand[] { cmd });
      // The stored values come from xconf, and the propertyValue argument only decides whether the
      // read happens.
      multiValues = cmd.getPropertyInfo().getValues();
      if (multiValues != null) {
        if (logger.isTraceEnabled()) {
          logger.trace("Number of values of multi-valued property: " + multiValues.length);
        }

        for (int i = 0; i < multiValues.length; i++)
          multiValues[i] = getDecryptMapCredentialValue(multiValues[i], wtHome);
      }
    }
    catch (StructConfManagerException e) {
      logger.error("Error reading from xconf: ", e);
    }
    return multiValues;
  }

  /**
   * Replaces everything from the first "encrypted." to the end with the key store's entry for that
   * alias. "a^b^encrypted.a.b" becomes "a^b^" plus the stored password. Values without the marker,
   * or a key store failure, leave the text unchanged.
   */
  private static String getDecryptMapCredentialValue(String mapPropVal, String wtHome) {
    if (mapPropVal.contains("encrypted.")) {
      if (logger.isDebugEnabled()) {
        logger.debug("Value appears encrypted. Value=" + mapPropVal);
      }
      try
      {
        WTKeyStore keystore = new WTKeyStore(wtHome);
        int start = mapPropVal.indexOf("encrypted.");
        if (logger.isTraceEnabled()) {
          logger.trace("Encryption index=" + start);
        }
        mapPropVal = mapPropVal.substring(0, start) + keystore.get(mapPropVal.substring(start));
      }
      catch (NullPointerException e)
      {
        logger.error("Error accessing keystore: ", e);
      }
      catch (IOException e) {
        logger.error("Error accessing keystore: ", e);
      }
    }
    return mapPropVal;
  }

  /**
   * The first value replaces the property through SetSiteProperty, each later value is appended
   * with AddToProperty, and Propagate ends the batch. At least one value is required, because
   * element 0 is always read.
   */
  private static void updateXConfMapCredentialsValues(String[] migratedVals, String propertyName, String wtHome) {
    List mapCredentialPropertysettingCMDList = new ArrayList(migratedVals.length);
    mapCredentialPropertysettingCMDList.add(new SetSiteProperty(propertyName, migratedVals[0]));
    for (int i = 1; i < migratedVals.length; i++) {
      mapCredentialPropertysettingCMDList.add(new AddToProperty(propertyName, migratedVals[i]));
    }
    mapCredentialPropertysettingCMDList.add(new Propagate(true, true));
    try {
      Paths.initThreadLocal(new File(wtHome));
      StructConfManager mgr = new StructConfManager();
      mgr.execute(mapCredentialPropertysettingCMDList);
    }
    catch (StructConfManagerException e) {
      logger.error("Error writing to xconf: ", e);
    }
  }

  /**
   * With no property name, the mapcredentials branch of the three-argument overload is never
   * taken.
   */
  public static String decryptProperty(String propertyValue, String wtHome)
  {
    return decryptProperty(null, propertyValue, wtHome);
  }

  /**
   * A value starting with "encrypted." is used whole as an alias and kept when the lookup returns
   * null. A mapcredentials value containing the marker is replaced by all its decrypted stored
   * entries joined with ','. Any other value is returned unchanged.
   */
  public static String decryptProperty(String propertyName, String propertyValue, String wtHome)
  {
    if (propertyValue.startsWith("encrypted.")) {
      try {
        WTKeyStore keystore = new WTKeyStore(wtHome);
        String val = keystore.get(propertyValue);
        if (val != null)
          propertyValue = val;
      }
      catch (NullPointerException e)
      {
        logger.error("Error accessing keystore: ", e);
      }
      catch (IOException e) {
        logger.error("Error accessing keystore: ", e);
      }

    }
    else if ((propertyValue.contains("encrypted.")) && (propertyName != null) && 
      (isMapCredentialsProperty(propertyName))) {
      String[] values = getMapCredentialMultiValues(propertyName, propertyValue, wtHome);

      if (values.length > 1) {
        String endValue = "";
        int counter = 0;
        // counter ends at length - 2, so counter + 1 is the last index. With three values, j runs
        // over 0 and 1 and the result is "v0,v1," followed by values[2].
        for (int j = 0; j < values.length - 1; j++) {
          endValue = endValue + values[j] + ",";
          counter = j;
        }

        endValue = endValue + values[(counter + 1)];

        propertyValue = endValue;
      }
      else {
        propertyValue = values[0];
      }
    }

    return propertyValue;
  }

  /**
   * Defaults to true, so a key store that cannot be opened counts as having the full list.
   */
  private static boolean isCompletePropertiesListFile(String wtHome){
    boolean completePropFileExists = true;
    try {
      WTKeyStore ks = new WTKeyStore(wtHome);

      //Determines which propery list file exists valid or valid adapter
      completePropFileExists = new File(ks.getBaseFilePath(wtHome)+File.separator + getPropertyFileName()).exists();
    }
    catch (IOException e) {
      logger.error("Error creating keystore: ", e);
    }
    return completePropFileExists;
  }

  /**
   * Reads names from the full list when it exists, otherwise from the adapter list. A key store
   * error gives an empty list after logging.
   */
  public static List<String> getEncryptionPropertiesList(String wtHome) {
    List properties = new ArrayList();
    try {

      WTKeyStore ks = new WTKeyStore(wtHome);

      // Checks if full file exists first
      if (isCompletePropertiesListFile(wtHome)) {
        logger.debug("Using full property list: " + getPropertyFileName());
        properties = getPropertiesFromFile(new File(ks.getBaseFilePath(wtHome) + File.separator + getPropertyFileName()));
      }else {
        logger.debug("Using adapter property list: " + getAdapterPropertyFileName());
        properties = getPropertiesFromFile(new File(ks.getBaseFilePath(wtHome) + File.separator + getAdapterPropertyFileName()));
      }
    }
    catch (IOException e) {
      logger.error("Error creating keystore: ", e);
    }
    return properties;
  }

  //Retrieves only a list of additional properties that must be encrypted outside of the valid properties list
  private static List<String> getEncryptionPropertiesRegExList(String wtHome){

    // Holds SECRET_TEXTS only when the full list exists. An empty list turns off both the regex
    // passes and the target-file choice.
    List<String> possiblePropertiesListRegEx = new ArrayList<String>();
    String propTextRegEx = SECRET_TEXTS;

    if(isCompletePropertiesListFile(wtHome)){
      possiblePropertiesListRegEx.add(propTextRegEx);
      logger.debug("Full property list found, returning regex list of size="+ possiblePropertiesListRegEx.size());
    }else
    {
      logger.debug("Full property list not found, return empty regex list");
    }
    return possiblePropertiesListRegEx;
  }

  /**
   * Returns the alias of the first matching regex whose store succeeded, or null when no regex
   * matches or every store is refused (a null or empty value). A failed key store write throws.
   */
  public static String encryptRegExProperties(String propertyName, String propertyValue, String wtHome)
    throws IOException
  {
    String keystoreAlias = null;

    // The regex list is only non-empty if the full property file is present
    List<String> possiblePropertiesListRegEx = WTKeyStoreUtil.getEncryptionPropertiesRegExList(wtHome);

    // Only the first regex whose store succeeds counts, because break runs after a successful put
    // and a NullPointerException moves on to the next regex.
    for (String regEx : possiblePropertiesListRegEx) {
      if (propertyName.matches(regEx)) {
        if(logger.isDebugEnabled())
          logger.debug("Existing property: " + propertyName + ", matches regex property: " + regEx);

        WTKeyStore keystore = null;
        try {
        // Store in WTKeystore
          keystore = new WTKeyStore(wtHome);
          // For example, "x.secret.text" is stored under "encrypted.x.secret.text". The alias is
          // assigned before the put, so the NullPointerException path must reset it to null.
          keystoreAlias="encrypted." +propertyName;
          keystore.put(keystoreAlias, propertyValue);
        } catch(NullPointerException npe){
          logger.error(npe.getLocalizedMessage(),npe);
          keystoreAlias = null;
          continue;
        }catch (IOException e) {
          logger.error(e.getLocalizedMessage(),e);
          throw e;
        }
      break;
      }
    }
    return keystoreAlias;
  }

  /**
   * Registers one regex with its target file, whose separators follow the platform, giving
   * "codebase/WEB-INF/ieStructProperties.txt" on Unix. INITED is set only after the map is filled.
   */
  private static void init(){
    logger.info("Initializing regular expression property map for encryption");
    regexPropTargetFileMap = new HashMap<String,String>();

    regexPropTargetFileMap.put(SECRET_TEXTS,"codebase" + File.separatorChar + "WEB-INF" + File.separatorChar + "ieStructProperties.txt");

    INITED =true;
  }

}
