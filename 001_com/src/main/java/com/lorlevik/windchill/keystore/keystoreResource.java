/*
 * Holds the English texts that the keystore tools print, found by the string keys declared below.
 * The contents table pairs each key with a template; placeholders such as {0} are filled from the
 * caller's arguments, as when the encryption utility passes a file name for AUTH_PROPS_NOT_FOUND.
 */
package com.lorlevik.windchill.keystore;

import java.util.ListResourceBundle;

public class keystoreResource extends ListResourceBundle {
  
  public static final String SIP_PASSWORD_PROMPT = "1";
  public static final String SIP_UPDATING_XCONF = "2";
  public static final String SIP_PROCESSING_PROPERTY = "3";
  public static final String SIP_MIGRATED_PROPERTY= "4";
  public static final String SIP_MIGRATED_PROPERTY_WAS_ENCRYPTED = "5";
  public static final String SIP_PASSWORD_PROMPT_MAPCRED = "6";
  public static final String NO_AUTH_PROPS_FILES_EXIST = "7";
  public static final String AUTH_PROPS_NOT_FOUND = "8";

  /**
   * The en, en_GB and en_US bundles have empty tables, so lookups for those locales fall back to
   * these texts.
   */
  static final Object[][] contents = {
      { SIP_PASSWORD_PROMPT,  "Enter a new value for the {0} property:" },
      { SIP_UPDATING_XCONF, "Updating site.xconf..." },
      { SIP_PROCESSING_PROPERTY, "Processing property: {0}" },
      { SIP_MIGRATED_PROPERTY, "    {0} was successfully encrypted." },
      { SIP_MIGRATED_PROPERTY_WAS_ENCRYPTED, "    It appears that the property {0}, was encrypted and then reverted in site.xconf.  This property will not be encrypted." },
      { SIP_PASSWORD_PROMPT_MAPCRED,  "Enter a new value for the {0} property {1}:" },
      { NO_AUTH_PROPS_FILES_EXIST, "There were no auth.properties files found to encrypt." },
      { AUTH_PROPS_NOT_FOUND, "{0} will not be encrypted because it was not found." },
  };
  /**
   * {@inheritDoc}
   */
  @Override
  public Object[][] getContents() {
      return contents;
  }
}
