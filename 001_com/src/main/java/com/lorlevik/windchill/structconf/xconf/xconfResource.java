/*
 * Holds the English text for every xconf message, looked up by short numeric string keys. Callers
 * such as XconfUtil pass one of the key constants and an argument array to
 * LocaleUtilities.localize, naming this class as the bundle. Each {n} in a pattern is filled from
 * the argument at index n. The locale-suffixed subclasses add no entries, so lookups under those
 * locales fall back to the patterns defined here.
 */
package com.lorlevik.windchill.structconf.xconf;

import java.util.ListResourceBundle;

/**
 * The standard ResourceBundle lookup finds this class by its exact name, so renaming it or its
 * locale variants would stop them from resolving.
 */
public class xconfResource extends ListResourceBundle {

  /**
   * Each constant's value, not its name, is the lookup key, and it must match the first element of
   * an entry in contents. The keys run as consecutive decimal strings from "0" to "51", so a new
   * message needs an unused key and a matching row below.
   */
  public final static String	UNABLE_TO_LOCATE_XCONF	= "0";
  public final static String	DOCTYPE_MISSING         = "1";
  public final static String	DTD_NOT_FOUND	          = "2";
  public final static String	LOCATOR_SNIPPET	        = "3";
  public final static String	PROD_ROOT_SET_VMWIDE	  = "4";
  public final static String	PROD_ROOT_SET_LOCAL_THREAD	= "5";
  public final static String	CREATING_XCONF_FILE	    = "6";
  public final static String	LOADING_EXISTING_XCONF	= "7";
  public final static String	ERROR_PARSING_XCONF	    = "8";
  public final static String	ERROR_READING_XCONF_FILE	= "9";
  public final static String	OP_BAD_UNLESS_UPDATING_XCONF_FILE	= "10";
  public final static String	REL_FILE_NOT_FOUND	    = "11";
  public final static String	REMOVED_POTENTIAL_CONFLICT_ELEM	= "12";
  public final static String	NOT_SAVING_NO_CHANGE	  = "13";
  public final static String	SAVING	                = "14";
  public final static String	CANT_SAVE_NO_PARENT	    = "15";
  public final static String	BACKUP_FAILED	          = "16";
  public final static String  CANT_COMPUTE_CHECKSUM_FOR_BACKUP_COMPARE = "17";
  /**
   * Logged at debug level by XconfUtil.processDeclarationXconfFiles when declarations.xconf is
   * absent, with the missing file as the only argument.
   */
  public final static String	DECL_DNE_SKIPPING	      = "18";
  /**
   * Shared by both XconfUtil processing methods when the target root directory does not exist; {0}
   * receives that directory.
   */
  public final static String	ROOT_DNE_SKIPPING	      = "19";
  /**
   * Logged by XconfUtil.processSiteXconfFiles when site.xconf is absent; {0} is that file.
   */
  public final static String	SITE_DNE_SKIPPING	      = "20";
  /**
   * Takes six arguments: {0} the class name, {1}/{2} and {3}/{4} the names and values of the two
   * allowed constants, and {5} the rejected value.
   */
  public final static String  XCONF_PARSER_PLATFORM_PARAM_ASSERTION = "21";
  /**
   * Uses the same six-argument layout as the platform assertion above, applied to the mode
   * parameter.
   */
  public final static String  XCONF_PARSER_MODE_PARAM_ASSERTION     = "22";
  public final static String  CANT_GENERATE_URL                     = "23";
  public final static String  XML_PARSE_ERROR_1                     = "24";
  public final static String  XML_PARSE_ERROR_2                     = "25";
  public final static String  CANT_GET_COLUMN_UNLESS_MIDPARSE       = "26";
  public final static String  INTERNAL_ERROR                        = "27";
  public final static String  XLINK_REF_ATTRIBUTE_MISSING           = "28";
  public final static String  CANT_GENERATE_URL_FOR_HREF            = "29";
  public final static String  CANNOT_REINCLUDE                      = "30";
  public final static String  STARTING_PARSE                        = "31";
  public final static String  ENDING_PARSE                          = "32";
  public final static String  CANT_CREATE_SAX_PARSER                = "33";
  public final static String  CANT_READ_XCONF_DOC                   = "34";
  public final static String  ATTR_CANT_HAVE_BACKSLASHES            = "35";
  public final static String  CANT_USE_VALUE_SHOULD_USE_DEFAULT     = "36";
  public final static String  CANT_USE_DEFAULT_SHOULD_USE_VALUE     = "37";
  /**
   * Takes four arguments, and the property name comes last as {3}. The attribute names must fill
   * {0} to {2} in the order the pattern combines them.
   */
  public final static String  MUST_PROVIDE_DEFAULT_VALUE            = "38";
  /**
   * Also takes four arguments with the property name in {3}; {0} is the attribute that goes unused
   * when both {1} and {2} are present.
   */
  public final static String  CANT_COMBINE_INCOMPAT_ATTRIBS         = "39";
  public final static String  ORDER_ATTR_NOT_AN_INT                 = "40";
  public final static String  MISPLACED_OPTION_ELEM                 = "41";
  public final static String  CANT_UNDEFINE_IN_DECL_XCONF           = "42";
  public final static String  CANT_RESET_IN_DECL_XCONF              = "43";
  public final static String  CANT_DECL_ELEM_TYPE_IN_SITE_XCONF     = "44";
  public final static String  MISSING_ATTR_ON_ELEM                  = "45";
  /**
   * Takes three arguments: the element name, then the two alternative attribute names.
   */
  public final static String  MISSING_ATTRS_ON_ELEM_EITHER_OR       = "46";
  public final static String  CANT_HAVE_BOTH_ATTRS_ON_ELEM          = "47";
  public final static String  ERR_CANONICALIZING_PATH               = "48";
  /**
   * {0} is the attribute name and {1} is the offending path.
   */
  public final static String  TARGET_FILE_PATHS_MUST_BE_RELATIVE    = "49";
  public final static String  CANT_USE_MULTIVALUED_ATTRIBUTE_BEFORE_DECLARATION = "50";
  /**
   * Used by XconfUtil.validateForWellFormednessAndXconfDtdValid, which passes the checked path as
   * {0}. It wraps the parser's XconfException with this message, keeping the original as the
   * cause.
   */
  public final static String  NOT_WELL_FORMED_OR_VALID              = "51";
  
	/**
	 * Each row is a key/pattern pair. ListResourceBundle rejects a null key or value with a
	 * NullPointerException when the bundle is first loaded.
	 */
	static final Object[][] contents = {
		{UNABLE_TO_LOCATE_XCONF,"Unable to locate referenced xconf: {0}"},
		{DOCTYPE_MISSING, "Xconf files must declare a DOCTYPE SYSTEM ID of '{0}' instead of '{1}'"},
		{DTD_NOT_FOUND, "The DTD '{0}' cannot be found in the current directory or in the classpath for this JVM instance."},
		{LOCATOR_SNIPPET, "{0}, line {1}"},
		{PROD_ROOT_SET_VMWIDE, "Product Root set to {0} for entire VM"},
		{PROD_ROOT_SET_LOCAL_THREAD, "Product Root set to {0} for local thread"},
		{CREATING_XCONF_FILE, "Creating {0} from scratch."},
		{LOADING_EXISTING_XCONF, "Loading existing {0}."},
		{ERROR_PARSING_XCONF, "Error while parsing existing {0}"},
		{ERROR_READING_XCONF_FILE, "Error reading {0}"},
		{OP_BAD_UNLESS_UPDATING_XCONF_FILE, "Operation is not supported unless updating {0}."},
		{REL_FILE_NOT_FOUND, "The file {0} cannot be found relative to {1}"},
		{REMOVED_POTENTIAL_CONFLICT_ELEM, "Removed potentially conflicting {0} element for property {1}."},
		{NOT_SAVING_NO_CHANGE, "Not saving {0}, nothing has changed."},
		{SAVING, "Saving {0}."},
		{CANT_SAVE_NO_PARENT, "Unable to save {0}; the parent directory does not exist yet."},
		{BACKUP_FAILED, "Unable to backup {0}.  It has not been changed."},
		{CANT_COMPUTE_CHECKSUM_FOR_BACKUP_COMPARE, "Unable to compute checksum of {0} in order to determine if it's latest backup is redundant and can be removed."},
		{DECL_DNE_SKIPPING, "Declarative xconf file {0} doesn't exist.  Skipping."},
		{ROOT_DNE_SKIPPING, "Root directory {0} doesn't exist.  Skipping."},
		{SITE_DNE_SKIPPING, "Site xconf file {0} doesn't exist.  Skipping."},
		{XCONF_PARSER_PLATFORM_PARAM_ASSERTION, "The platform parameter must be {0}.{1}={2} or {0}.{3}={4}, not {5}."},
		{XCONF_PARSER_MODE_PARAM_ASSERTION, "The mode parameter must be {0}.{1}={2} or {0}.{3}={4}, not {5}."},
		{CANT_GENERATE_URL, "Unable to generate URL for '{0}'."},
		{XML_PARSE_ERROR_1, "Error parsing {0}, line {1} (starting at root doc {2})"},
		{XML_PARSE_ERROR_2, "Error parsing {0}"},
		{CANT_GET_COLUMN_UNLESS_MIDPARSE, "Cannot ask parser for column number unless actively parsing an xconf file."},
		{INTERNAL_ERROR, "Internal error:"},
		{XLINK_REF_ATTRIBUTE_MISSING, "{0} elements must have an xlink:href attribute."},
		{CANT_GENERATE_URL_FOR_HREF, "Unable to generate URL for href='{0}'."},
		{CANNOT_REINCLUDE, "Cannot reinclude a file that's already been visited: {0}"},
		{STARTING_PARSE, "Starting to parse {0}."},
		{ENDING_PARSE, "Done parsing {0}."},
		{CANT_CREATE_SAX_PARSER, "Unable to create XML SAX parser (this is most likely a product deployment problem): {0}"},
		{CANT_READ_XCONF_DOC, "Error reading xconf document: {0}"},
		{ATTR_CANT_HAVE_BACKSLASHES, "A {0} attribute may not contain backslashes: '{1}'"},
		{CANT_USE_VALUE_SHOULD_USE_DEFAULT, "You cannot use the 'value' attribute to specify the value of a property in a declarative xconf file, you must use the 'default' attribute; property name='{0}'"},
		{CANT_USE_DEFAULT_SHOULD_USE_VALUE, "You cannot use the 'default' attribute to specify the value of a property in a site xconf file, you must use the 'value' attribute; property name='{0}'"},
		{MUST_PROVIDE_DEFAULT_VALUE, "You must provide a default value for the property {3} using one of the following combination of the attributes: {0} OR ({1} and {2}) OR ({0} and {1}) OR ({0} and {2})"},
		{CANT_COMBINE_INCOMPAT_ATTRIBS, "The {0} attribute will never be used when combined with both the {1} and {2} attributes for declaration of property {3}."},
		{ORDER_ATTR_NOT_AN_INT, "Order attribute is not a valid integer: {0}."},
		{MISPLACED_OPTION_ELEM, "Option element encountered in invalid location in XML document."},
		{CANT_UNDEFINE_IN_DECL_XCONF, "You cannot undefine a property in a declarative xconf file; property name='{0}'"},
		{CANT_RESET_IN_DECL_XCONF, "You cannot reset a property value to its default in a declarative xconf file; property name='{0}'"},
		{CANT_DECL_ELEM_TYPE_IN_SITE_XCONF, "You cannot declare a {0} in a site xconf file."},
		{MISSING_ATTR_ON_ELEM, "You must declare a non-null, non-empty {0} attribute on {1} elements."},
		{MISSING_ATTRS_ON_ELEM_EITHER_OR, "A {0} must have either a {1} or {2} attribute."},
		{CANT_HAVE_BOTH_ATTRS_ON_ELEM, "A {0} cannot have both a {1} and {2} attribute."},
		{ERR_CANONICALIZING_PATH, "Error trying to standardize file path to platform canonical form for {0}."},
		{TARGET_FILE_PATHS_MUST_BE_RELATIVE, "A {0} attribute must be a relative path.  This path '{1}' is invalid."},
		{CANT_USE_MULTIVALUED_ATTRIBUTE_BEFORE_DECLARATION, "You cannot use the 'multivalued' attribute on a Property element in a site xconf file, you must first declare the property as multivalued in a declarative xconf file; property name='{0}'"},
		{NOT_WELL_FORMED_OR_VALID, "The file {0} is either not well-formed XML or is not a valid XCONF file."}
		};

	/**
	 * Returns the shared static array itself rather than a copy. ListResourceBundle builds its
	 * lookup table from this array once, on first use.
	 */
	public Object[][] getContents() {
		return contents;
	}
}
