/*
 * Base message bundle for the migration tool. Each constant is a short string key, and the
 * matching row of contents holds its English text; {0} marks the single argument passed along with
 * the key, such as a file.
 */
package com.lorlevik.windchill.structconf.migrate;

import java.util.ListResourceBundle;

public class migrateResource extends ListResourceBundle {
   
   public static final String PARAM_CANNOT_BE_NULL = "0";
	public static final String PROP_FILE_DNE = "1";
	public static final String PROP_PATH_NOT_A_FILE = "2";
	public static final String NO_XML_ELEMENT_ADDED = "3";
	public static final String FILE_DNE = "4";
	public static final String CONVERTING_FILE = "5";
   
   /**
    * Each row pairs a key constant with its text, so a new message needs both a constant and a
    * row.
    */
   static final Object[][] contents = {
      
      { PARAM_CANNOT_BE_NULL, "The properties_file parameter cannot be null." }, 
      { PROP_FILE_DNE, "Properties file {0} does not exist." }, 
      { PROP_PATH_NOT_A_FILE, "Properties file {0} is not a file." }, 
      { NO_XML_ELEMENT_ADDED, "No XML element already added to root for entry '{0}' (CONTACT TECH SUPPORT...THIS IS A BUG)" }, 
      { FILE_DNE, "The file '{0}' doesn't exist." }, 
	   { CONVERTING_FILE, "Converting {0}." } 
   };
   
   public Object[][] getContents(){
      return contents;
   }
}
