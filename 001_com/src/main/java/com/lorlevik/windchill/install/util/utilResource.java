/*
 * Holds the message texts that the install utilities report: each public constant is a string key,
 * and the @RBEntry annotation above it carries the English text for that key. Numbered
 * placeholders such as {0} and {1} are filled from the arguments a caller passes, by position.
 * Callers use the constant rather than the literal key. The @RBUUID value names the bundle by this
 * class's own qualified name. Entries are grouped by topic: files, OS commands, processes, LDAP,
 * SQL*Plus, JDK checks, XML, URLs, properties patching, macros, file parsing and save dialogs. Key
 * values are not in numeric order.
 */
package com.lorlevik.windchill.install.util;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * This class has message properties for utility methods.
 */

@RBUUID("com.lorlevik.windchill.install.util.utilResource")
public final class utilResource extends WTListResourceBundle {

   /**
    * The constant's value, not its name, is the lookup key, so two constants given one key value
    * would resolve to one text. {0} receives the file path, and no cause argument is used because
    * the text states that none is known.
    */
   @RBEntry("Unable to delete the file {0}.  Reason cannot be determined.")
   public static final String CANT_DELETE_FILE         = "0";
   
   /**
    * Directory counterpart of CANT_DELETE_FILE, with the same single path argument.
    */
   @RBEntry("Unable to delete the directory {0}.  Reason cannot be determined.")
   public static final String CANT_DELETE_DIR         = "1";
   
   /**
    * Takes two arguments in order: the variable name for {0} and the executable found through it
    * for {1}.
    */
   @RBEntry("Found java executable from variable {0}: {1}.")
   public final static String EXE_FROM_VAR                     = "2";

   /**
    * Takes no arguments; it reports a fallback, not a failure.
    */
   @RBEntry("Java executable not found.  Hoping it is in subprocess's path.")
   public final static String JAVA_EXE_NOT_FOUND               = "3";

   /**
    * WARNING and ERROR wrap an already formatted message passed as the only argument; for example,
    * the argument "disk full" gives "ERROR: disk full".
    */
   @RBEntry("WARNING: {0}")
   public final static String WARNING                          = "110";

   @RBEntry("ERROR: {0}")
   public final static String ERROR                            = "111";

   /**
    * The two leading spaces indent a cause line under the message it follows.
    */
   @RBEntry("  caused by {0}")
   public final static String CAUSED_BY                        = "112";

   /**
    * Joins two arguments with a colon; for example, "A" and "b" give "A: b".
    */
   @RBEntry("{0}: {1}")
   public final static String EXCEPTION                        = "113";

   /**
    * The escaped \" characters print literal double quotes around the path, so paths containing
    * spaces stay readable.
    */
   @RBEntry("Can't create directory \"{0}\".")
   public final static String CANT_CREATE_DIRECTORY            = "20";

   @RBEntry("\"{0}\" is not a directory.")
   public final static String NOT_DIRECTORY                    = "21";

   @RBEntry("Can't write to directory \"{0}\".")
   public final static String CANT_WRITE_TO_DIRECTORY          = "22";

   @RBEntry("File \"{0}\" does not exist.")
   public final static String FILE_NOT_FOUND                   = "23";

   /**
    * The file-error entries in this group take the affected path as their only argument.
    */
   @RBEntry("Error on unpacking file \"{0}\".")
   public final static String ERROR_ON_UNPACK                  = "24";

   @RBEntry("I/O Error on processing file \"{0}\"")
   public final static String IO_ERROR_ON_FILE                 = "25";

   @RBEntry("Error on packing file/directory \"{0}\"")
   public final static String ERROR_ON_PACK                    = "26";

   @RBEntry("Directory \"{0}\" does not exist.")
   public final static String DIRECTORY_DOES_NOT_EXIST         = "27";

   @RBEntry("\"{0}\" is not a file.")
   public final static String NOT_FILE                         = "28";

   @RBEntry("\"{0}\" is not a file or directory.")
   public final static String NOT_FILE_OR_DIRECTORY            = "29";

   @RBEntry("Error on writing to file \"{0}\"")
   public final static String ERROR_ON_WRITE                   = "31";

   @RBEntry("Can't create file \"{0}\"")
   public final static String CANT_CREATE_FILE                 = "32";

   /**
    * Reports a failed backup; CANT_BACKUP_FILE further down takes both the source and target paths
    * instead.
    */
   @RBEntry("Error when attempting to create backup of file: \"{0}\"")
   public final static String ERROR_WHILE_ATTEMPTING_TO_BACKUP = "33";

   /**
    * These four URL and resource entries take the resource name, path or URL as {0}.
    */
   @RBEntry("Can't open resource \"{0}\".")
   public final static String CANT_OPEN_RESOURCE               = "331";

   @RBEntry("Can't open file or resource \"{0}\".")
   public final static String CANT_OPEN_FILE_OR_RESOURCE       = "332";

   @RBEntry("Can't convert file pathname \"{0}\" to URL.")
   public final static String CANT_GET_URL_FROM_FILE           = "333";

   @RBEntry("Invalid URL \"{0}\".")
   public final static String INVALID_URL                      = "334";

   /**
    * Takes the full command text as {0}. OS_COMMAND_ERROR_CODE below adds the returned code.
    */
   @RBEntry("Error on executing command: {0}")
   public final static String OS_COMMAND_ERROR                 = "34";

   /**
    * {1} appears before {0}, so the caller passes the command first and the code second; ("make",
    * 2) gives "Error code 2 was returned from command: make".
    */
   @RBEntry("Error code {1} was returned from command: {0}")
   public final static String OS_COMMAND_ERROR_CODE            = "348";

   /**
    * Takes no arguments.
    */
   @RBEntry("Execution has been interrupted.")
   public final static String INTERRUPTED                      = "349";

   @RBEntry("File \"{0}\" already exists.")
   public final static String FILE_ALREADY_EXISTS              = "35";

   @RBEntry("Can't create temporary file in directory \"{0}\"")
   public final static String CANT_CREATE_TEMP_FILE            = "36";

   /**
    * Source path is {0} and target path is {1}.
    */
   @RBEntry("Can't rename file \"{0}\" to \"{1}\".")
   public final static String CANT_RENAME_FILE                 = "37";

   @RBEntry("Can't delete directory \"{0}\".")
   public final static String CANT_DELETE_DIRECTORY            = "39";

   @RBEntry("Can't open file {0}")
   public final static String CANT_OPEN_FILE                   = "40";

   /**
    * The \n puts the command on its own line below the label.
    */
   @RBEntry("Starting command:\n{0}")
   public final static String STARTING_COMMAND                 = "41";

   /**
    * Takes the variable name as {0}; CANT_GET_VALUE_OF_ENV_VARIABLE below takes the same argument
    * for a failed read.
    */
   @RBEntry("Environment variable \"{0}\" is not set.")
   public final static String ENV_VARIABLE_IS_NOT_SET          = "42";

   @RBEntry("Can't write to \"{0}\".")
   public final static String CANT_WRITE_TO_FILE               = "44";

   @RBEntry("File \"{0}\" is corrupted.")
   public final static String FILE_IS_CORRUPTED                = "45";

   @RBEntry("Unexpected end of file \"{0}\".")
   public final static String UNEXPECTED_EOF                   = "46";

   @RBEntry("No JAR in TPatch \"{0}\".")
   public final static String NO_JAR_IN_TPATCH_JAR          = "47";

   

   @RBEntry("Can't get value of environment variable \"{0}\".")
   public final static String CANT_GET_VALUE_OF_ENV_VARIABLE   = "512";

   @RBEntry("Can't get values of environment variables.")
   public final static String CANT_READ_ENVIRONMENT            = "513";

   /**
    * Fixed text naming the command that failed; it takes no arguments.
    */
   @RBEntry("Can't get the list of network drives. Command \"net use\" failed.")
   public final static String CANT_GET_LIST_OF_NETWORK_DRIVES  = "514";

   

   /**
    * PROCESS_NOT_FOUND takes a process name and PID_NOT_FOUND takes a numeric id, so callers pick
    * the entry by how they identified the process.
    */
   @RBEntry("Process \"{0}\" is not found.")
   public final static String PROCESS_NOT_FOUND                = "603";

   @RBEntry("Process with PID={0} is not found.")
   public final static String PID_NOT_FOUND                    = "604";

   /**
    * Three arguments in order: the process, its path and the error code.
    */
   @RBEntry("Can't kill process {0} (path = \"{1}\", errcode = {2}).")
   public final static String CANT_KILL_PROCESS                = "605";

   @RBEntry("Killing process \"{0}\".")
   public final static String KILLING_PROCESS                  = "606";

   /**
    * Takes no arguments; it is logged before a forced second attempt.
    */
   @RBEntry("Retrying with /F option...")
   public final static String RETRY_TASKKILL_WITH_F_OPTION     = "607";

   

   /**
    * LDAP entries take a server, URL, port or node name as {0}. Attribute-level entries add the
    * attribute name as {1}.
    */
   @RBEntry("Can't connect to LDAP server {0}")
   public final static String CANT_CONNECT_TO_LDAP_SERVER      = "622";

   @RBEntry("Invalid LDAP URL \"{0}\".")
   public final static String INVALID_LDAP_URL                 = "623";

   @RBEntry("Invalid LDAP server's port number {0}.")
   public final static String INVALID_LDAP_PORT                = "624";

   /**
    * Takes no arguments because there is no host value to show.
    */
   @RBEntry("LDAP server host is not specified.")
   public final static String MISSING_LDAP_HOST                = "625";

   @RBEntry("Error on disconnecting from LDAP server {0}")
   public final static String LDAP_DISCONNECT_ERROR            = "626";

   @RBEntry("Search on LDAP server failed.")
   public final static String LDAP_SEARCH_FAILED               = "627";

   @RBEntry("Error on reading attributes of LDAP node \"{0}\".")
   public final static String ERROR_ON_READING_LDAP_ATTRIBUTES = "628";

   /**
    * {1} is printed before {0}, so callers pass the node first and the attribute second; ("cn=x",
    * "mail") gives Attribute "mail" of LDAP node "cn=x" is not found.
    */
   @RBEntry("Attribute \"{1}\" of LDAP node \"{0}\" is not found.")
   public final static String LDAP_ATTRIBUTE_IS_NOT_FOUND      = "629";

   @RBEntry("Error on deleting LDAP branch \"{0}\".")
   public final static String ERROR_ON_LDAP_BRANCH_DELETE      = "632";

   @RBEntry("Error on deleting LDAP node \"{0}\".")
   public final static String ERROR_ON_LDAP_NODE_DELETE        = "633";

   @RBEntry("Error on renaming LDAP node \"{0}\".")
   public final static String ERROR_ON_LDAP_RENAME             = "634";

   @RBEntry("Error on updating LDAP node \"{0}\".")
   public final static String ERROR_ON_LDAP_UPDATE             = "635";

   @RBEntry("Error on adding LDAP node \"{0}\".")
   public final static String ERROR_ON_LDAP_ADD_NODE           = "638";

   /**
    * Move and copy take the source branch as {0} and the destination as {1}.
    */
   @RBEntry("Error on moving LDAP branch \"{0}\" to \"{1}\".")
   public final static String ERROR_ON_LDAP_MOVE               = "639";

   @RBEntry("Error on copying LDAP branch \"{0}\" to \"{1}\".")
   public final static String ERROR_ON_LDAP_COPY               = "640";

   /**
    * The four attribute entries below share this argument layout: node {0}, attribute {1}.
    */
   @RBEntry("Error on deleting attribute \"{1}\" from LDAP node \"{0}\".")
   public final static String ERROR_ON_LDAP_DELETE_ATTRIBUTE   = "641";

   @RBEntry("Error on deleting values of attribute \"{1}\" from LDAP node \"{0}\".")
   public final static String ERROR_ON_LDAP_DELETE_ATTRIBUTE_VALUES   = "642";

   @RBEntry("Error on updating attribute \"{1}\" of LDAP node \"{0}\".")
   public final static String ERROR_ON_LDAP_UPDATE_ATTRIBUTE   = "643";

   @RBEntry("Error on adding attribute \"{1}\" to LDAP node \"{0}\".")
   public final static String ERROR_ON_LDAP_ADD_ATTRIBUTE      = "644";

   

   /**
    * Prefixes one line of SQL*Plus output passed as {0}.
    */
   @RBEntry("SQL*Plus: {0}")
   public final static String SQLPLUS_LOG_MESSAGE              = "651";

   @RBEntry("Can't connect to database as user \"{0}\".")
   public final static String SQLPLUS_CANT_CONNECT              = "652";

   /**
    * Two arguments: the TNS name for {0} and the file searched for {1}.
    */
   @RBEntry("TNS name \"{0}\" is not found in file \"{1}\".")
   public final static String TNS_NAME_NOT_FOUND               = "655";

   @RBEntry("Invalid Oracle connect string \"{0}\".")
   public final static String INVALID_ORACLE_CONNECT_STRING    = "656";

   @RBEntry("ORACLE_HOME is not specified.")
   public final static String ORACLE_HOME_NOT_SPECIFIED        = "657";

   /**
    * Distinguishes a name that resolved but did not answer from CANT_RESOLVE_TNS_NAME below, where
    * resolution itself failed.
    */
   @RBEntry("TNS name \"{0}\" is resolved but the service is not available.")
   public final static String TNSPING_FAILURE                  = "658";

   @RBEntry("Can't resolve TNS name \"{0}\".")
   public final static String CANT_RESOLVE_TNS_NAME            = "659";

   

   /**
    * JDK entries take the directory as {0}.
    */
   @RBEntry("Directory \"{0}\" does not contain valid Java SDK installation.")
   public final static String NOT_JDK_DIRECTORY        = "661";

   @RBEntry("Can't get the version of Java SDK located in directory \"{0}\".")
   public final static String CANT_GET_JDK_VERSION        = "662";

   /**
    * Three arguments in order: the directory, the version found and the pattern it was matched
    * against.
    */
   @RBEntry("The version of Java SDK located in directory \"{0}\" is \"{1}\" that does not match pattern \"{2}\".")
   public final static String INVALID_JDK_VERSION        = "663";

   

   /**
    * XML entries with a file argument take the file path first.
    */
   @RBEntry("Error on parsing XML file \"{0}\".")
   public final static String ERROR_ON_PARSING_XML             = "671";

   /**
    * {1} appears before {0}, so callers pass the file first and the tag second.
    * UNRECOGNIZED_XML_TAG below is the variant without a file.
    */
   @RBEntry("Unrecognized XML tag <{1}> in file \"{0}\".")
   public final static String UNRECOGNIZED_XML_TAG_IN_FILE     = "672";

   @RBEntry("Error on reading attribute \"{1}\" of tag <{0}>.")
   public final static String ERROR_ON_READING_XML_ATTRIBUTE   = "673";

   /**
    * Three arguments: tag {0}, attribute {1}, offending value {2}.
    */
   @RBEntry("Invalid value \"{2}\" of attribute \"{1}\" of tag <{0}>.")
   public final static String INVALID_VALUE_OF_XML_ATTRIBUTE   = "674";

   /**
    * Same order as ERROR_ON_READING_XML_ATTRIBUTE: tag {0}, then attribute {1}.
    */
   @RBEntry("Attribute \"{1}\" is not specified in tag <{0}>.")
   public final static String MISSING_XML_ATTRIBUTE            = "675";

   @RBEntry("Unrecognized XML tag <{0}>.")
   public final static String UNRECOGNIZED_XML_TAG             = "676";

   

   @RBEntry("Can't open stream for URL {0}")
   public final static String CANT_OPEN_URL                    = "71";

   /**
    * Prints {2} before {1}, so the arguments run target, comment, code; ("host", "Forbidden", 403)
    * gives "Can't connect to host - Error 403: Forbidden.".
    */
   @RBEntry("Can't connect to {0} - Error {2}: {1}.")
   public final static String CANT_CONNECT_TO_URL_WITH_COMMENT = "720";

   /**
    * Two-argument variant for when no comment text is available: target {0}, code {1}.
    */
   @RBEntry("Can't connect to {0} - Error {1}.")
   public final static String CANT_CONNECT_TO_URL              = "721";

   /**
    * Takes no arguments, as does PAGE_NOT_FOUND below.
    */
   @RBEntry("Could not initialize HTTPS.")
   public final static String CANT_INIT_HTTPS              = "725";

   @RBEntry("Page not found.")
   public final static String PAGE_NOT_FOUND              = "726";

   /**
    * Source {0} and destination {1}. The variant below names a directory, because the download is
    * also unpacked there.
    */
   @RBEntry("Downloading {0} to {1}")
   public final static String DOWLOADING                       = "740";

   @RBEntry("Downloading and unpacking {0} to directory \"{1}\"")
   public final static String DOWLOADING_AND_UNPACKING         = "741";

   

   /**
    * File-processing entries take the file or directory path as {0}.
    */
   @RBEntry("Processing file \"{0}\".")
   public final static String PATCHING_FILE                    = "760";

   @RBEntry("Can't create file in directory \"{0}\".")
   public final static String CANT_CREATE_OUTPUT_FILE          = "761";

   @RBEntry("File \"{0}\" has been created successfully.")
   public final static String FILE_CREATED                     = "762";

   @RBEntry("File \"{0}\" has been updated successfully.")
   public final static String FILE_UPDATED                     = "763";

   /**
    * The slashes around {0} are literal and frame the pattern text.
    */
   @RBEntry("Invalid regexp pattern /{0}/")
   public final static String INAVLID_REGEX_PATTERN            = "764";

   /**
    * Reports the outcome when processing made no change; FILE_CREATED and FILE_UPDATED above cover
    * the other two outcomes.
    */
   @RBEntry("File \"{0}\" remains unchanged.")
   public final static String FILE_REMAINS_UNCHANGED           = "769";

    @RBEntry("Error on processing file \"{0}\"")
   public final static String FILE_PROCESSING_ERROR            = "77";

   

   /**
    * The regular-expression entries: the compile error takes the pattern, the match error takes
    * the subject string, and the replace error takes nothing.
    */
   @RBEntry("Invalid regular expression {0}.")
   public final static String REGEX_PATTERN_COMPILE_ERROR = "801";

   @RBEntry("Error on matching a regular expression with string \"{0}\".")
   public final static String REGEX_MATCH_ERROR = "802";

   @RBEntry("Error on changing a string using a regular expression.")
   public final static String REGEX_REPLACE_ERROR = "803";

   

   /**
    * Two arguments: the argument name {0} and the call {1}.
    */
   @RBEntry("Invalid value of argument {0} on call {1}.")
   public final static String INVALID_ARGUMENT = "811";

   /**
    * Same text and arguments as INVALID_ARGUMENT under a different key, so the user sees identical
    * wording while the key still tells the two cases apart.
    */
   @RBEntry("Invalid value of argument {0} on call {1}.")
   public final static String UNEXPECTED_OBJECT_CLASS = "812";

   @RBEntry("Invalid call of {0}.")
   public final static String INVALID_CALL = "813";

   /**
    * Method name {0}, class name {1}.
    */
   @RBEntry("Method {0} is not supported by class {1}.")
   public final static String METHOD_NOT_SUPPORTED = "814";

   

   /**
    * Properties-patching progress entries: the file as {0}, plus the template as {1} when a file
    * is created.
    */
   @RBEntry("Patching properties file \"{0}\".")
   public final static String PATCHING_PROPERTIES_FILE = "820";

   @RBEntry("Creating properties file \"{0}\" using template \"{1}\".")
   public final static String CREATING_PROPERTIES_FILE = "821";

   /**
    * The # before {1} is literal, so ("port", 12) gives Commenting out property "port" in line
    * #12.
    */
   @RBEntry("Commenting out property \"{0}\" in line #{1}.")
   public final static String COMMENTING_PROPERTY = "822";

   @RBEntry("Changing the value of property \"{0}\" in line #{1}.")
   public final static String CHANGING_VALUE_OF_PROPERTY = "823";

   @RBEntry("Adding property \"{0}\".")
   public final static String ADDING_PROPERTY = "824";

   /**
    * Old file {0}, backup target {1}.
    */
   @RBEntry("Can't save old file \"{0}\" to \"{1}\".")
   public final static String CANT_BACKUP_FILE = "826";

   @RBEntry("File \"{0}\" has been patched/created successfully.")
   public final static String FILE_PATCHED_SUCCESSFULLY = "828";

   /**
    * Same text as FILE_REMAINS_UNCHANGED but a separate key for the properties-patching path.
    */
   @RBEntry("File \"{0}\" remains unchanged.")
   public final static String FILE_UNCHANGED = "829";

   

   /**
    * Value-conversion entries take the rejected input string as {0}.
    */
   @RBEntry("Invalid escape sequence in string \"{0}\"")
   public static final String INVALID_ESCAPE_SEQUENCE = "831";

   @RBEntry("Can't convert \"{0}\" to boolean value.")
   public static final String INVALID_BOOLEAN_VALUE = "832";

   /**
    * The string is {0} and the position is {1}, preceded by a literal #.
    */
   @RBEntry("Invalid hex number in position #{1} of string \"{0}\".")
   public static final String INVALID_HEX_NUMBER = "833";

   @RBEntry("Can't convert \"{0}\" to integer number.")
   public static final String INVALID_INTEGER_NUMBER = "834";

   

   /**
    * Two arguments: the output file {0} and the template {1}.
    */
   @RBEntry("Error on creating file \"{0}\" using template \"{1}\"")
   public final static String ERROR_ON_CREATING_FILE_BY_TEMPLATE = "840";

   

   /**
    * In MessageFormat syntax, '{' and '}' print a literal brace, so the argument "HOME" renders as
    * ${HOME}.
    */
   @RBEntry("Undefined macro $'{'{0}'}'")
   public static final String UNDEFINED_MACROS = "851";

   @RBEntry("Can't define macro $'{'{0}'}'")
   public static final String CANT_DEFINE_MACROS = "852";

   @RBEntry("Macro $'{'{0}'}' is already defined in the current context")
   public static final String MACROS_ALREADY_DEFINED = "853";

   @RBEntry("Can't change the value of macro $'{'{0}'}' because it is read-only.")
   public static final String CANT_CHANGE_VALUE_OF_MACROS = "854";

   /**
    * Name {0}, count {1}; ("f", 3) gives "Invalid number (3) of arguments on call macrofunction
    * ${f(...)}.".
    */
   @RBEntry("Invalid number ({1}) of arguments on call macrofunction $'{'{0}(...)'}'.")
   public static final String INVALID_NUMBER_OF_ARGUMENTS_ON_MACROCALL = "855";

   /**
    * Name {0} and argument index {1}. INVALID_ARGUMENT_OF_MACROS further down takes these two in
    * the reverse order.
    */
   @RBEntry("Invalid argument #{1} of macrofunction $'{'{0}(...)'}'.")
   public static final String INVALID_ARGUMENT_ON_MACROCALL = "856";

   @RBEntry("Macro $'{'{0}'}' is not a macrofunction.")
   public static final String NOT_MACROFUNCTION = "857";

   @RBEntry("Error executing macrofunction $'{'{0}(...)'}'")
   public static final String ERROR_ON_MACROCALL = "86";

   /**
    * Takes no arguments because there is no macro name to report.
    */
   @RBEntry("Can't process macros because macro context is not set.")
   public static final String MACROCONTEXT_IS_NULL = "87";

   /**
    * The \n puts the offending source line below the label.
    */
   @RBEntry("Invalid macro on line:\n{0}")
   public static final String INVALID_MACROS_IN_LINE = "88";

   @RBEntry("The value of argument #{0} of macrofunction can't be converted to {1}")
   public static final String CANT_CONVERT_ARGUMENT_OF_MACRO = "89";

   

   /**
    * Template-parser entries. Those with a line number take it as the last placeholder they print.
    */
   @RBEntry("Error reading macro template")
   public static final String ERROR_ON_READING_TEMPLATE = "901";

   @RBEntry("Error processing macros: Premature End-Of-File")
   public static final String PREMATURE_EOF_ON_PROCESING_MACROS = "902";

   @RBEntry("Error processing macros: Invalid name of macro on line #{0}")
   public static final String INVALID_NAME_OF_MACROS_IN_LINENUM = "903";

   /**
    * Macro name {0}, line {1}. The entries after it report by name only or by line only.
    */
   @RBEntry("Error processing macro \"{0}\" on line #{1}")
   public static final String ERROR_ON_PROCESSING_MACROS_IN_LINENUM = "904";

   @RBEntry("Error processing macro \"{0}\"")
   public static final String ERROR_ON_PROCESSING_MACROS = "905";

   @RBEntry("Error processing macro on line #{0}")
   public static final String ERROR_IN_MACROS_IN_LINENUM = "906";

   @RBEntry("Undefined macro $'{'{0}'}' on line #{1}")
   public static final String UNDEFINED_MACROS_IN_LINENUM = "907";

   /**
    * Symbol {0}, line {1}; the symbol appears between literal single-quote characters.
    */
   @RBEntry("Unexpected symbol '{0}' on line #{1}")
   public static final String UNEXPECTED_SYMBOL_IN_MACROS = "908";

   /**
    * Argument index {0}, then function name {1}.
    */
   @RBEntry("Invalid argument #{0} of macrofunction $'{'{1}()'}'")
   public static final String INVALID_ARGUMENT_OF_MACROS = "909";

   @RBEntry("Invalid macro statement: Keyword '{0}' is not expected here")
   public static final String UNEXPECTED_KEYWORD_IN_MACROS = "910";

   /**
    * Statement keyword {0}, starting line {1}.
    */
   @RBEntry("Statement '{0}' started on line #{1} is not closed")
   public static final String MACROSTATEMENT_IS_NOT_CLOSED = "911";

   @RBEntry("Invalid quoted string in line #{0}")
   public static final String INVALID_QUOTED_STRING_IN_LINENUM = "912";

   @RBEntry("Unclosed macro started on line #{0}")
   public static final String UNCLOSED_MACROS = "913";

   @RBEntry("Unfinished quoted string started on line #{0}")
   public static final String UNCLOSED_QUOTED_STRING_IN_LINENUM = "914";

   /**
    * Statement {0}, offending text {1}, line {2}. LIST_IS_EXPECTED_AFTER_KEYWORD below uses the
    * same three-slot layout with a keyword as {1}.
    */
   @RBEntry("Invalid macro statement '{0}' starting on line #{2}: List is expected but found \"{1}\"")
   public static final String LIST_IS_EXPECTED_BUT_FOUND = "915";

   @RBEntry("Invalid macro statement '{0}' starting on line #{2}: List is expected after keyword '{1}'")
   public static final String LIST_IS_EXPECTED_AFTER_KEYWORD = "916";

   /**
    * Statement {0}, line {1}. The entry below has the same text and arguments under another key.
    */
   @RBEntry("Invalid macro statement '{0}' starting on line #{1}: Identifier is expected")
   public static final String IDENTIFIER_IS_EXPECTED_IN_MACRO_STATEMENT = "917";

   @RBEntry("Invalid macro statement '{0}' starting on line #{1}: Identifier is expected")
   public static final String IDENTIFIER_IS_EXPECTED_IN_MACRO_STATEMENT_BUT_FOUND = "918";

   /**
    * Statement {0}, the token after which an expression was missing {1}, line {2}.
    */
   @RBEntry("Invalid macro statement '{0}' starting on line #{2}: Expression is expected after '{1}'")
   public static final String EXPRESSION_IS_EXPECTED_IN_MACRO_STATEMENT_AFTER = "919";

   /**
    * Four arguments: statement {0}, expected keyword {1}, text found {2}, line {3}.
    */
   @RBEntry("Invalid macro statement '{0}' starting on line #{3}: Keyword '{1}' is expected but found \"{2}\"")
   public static final String KEYWORD_IS_EXPECTED_IN_MACRO_STATEMENT_BUT_FOUND = "920";

   /**
    * Shares the four-slot layout of the entry above but does not print {2}, so the line number
    * must still be passed at index 3.
    */
   @RBEntry("Invalid macro statement '{0}' starting on line #{3}: Keyword '{1}' is expected")
   public static final String KEYWORD_IS_EXPECTED_IN_MACRO_STATEMENT = "921";

   /**
    * Statement {0}, expected symbol {1}, line {2}.
    */
   @RBEntry("Invalid macro statement '{0}' starting on line #{2}: Symbol '{1}' is expected")
   public static final String SYMBOL_IS_EXPECTED_IN_MACRO_STATEMENT = "922";

   

   /**
    * Takes only the line number.
    */
   @RBEntry("Operation in macro on line #{0} is not implemented")
   public static final String OPERATION_IS_NOT_IMPLEMENTED = "929";

   /**
    * Prefixes the user message {0} with the literal ${assert()}; MACRO_ABORT_MESSAGE does the same
    * with ${abort()}.
    */
   @RBEntry("$'{'assert()'}': {0}")
   public static final String MACRO_ASSERT_MESSAGE = "930";

   @RBEntry("$'{'abort()'}': {0}")
   public static final String MACRO_ABORT_MESSAGE = "931";

   

   /**
    * File-format reader entries. Those with a line number place it after the symbol where both are
    * present.
    */
   @RBEntry("Reading file \"{0}\"...")
   public static final String READING_FILE = "940";

   @RBEntry("Premature end of file has been reached while symbol '{0}' is expected.")
   public static final String SYMBOL_IS_EXPECTED_BUT_EOF_REACHED = "941";

   /**
    * Symbol {0}, line {1}, even though the line is printed first.
    */
   @RBEntry("Invalid format of file in line #{1}: Symbol '{0}' is expected.")
   public static final String SYMBOL_IS_EXPECTED = "942";

   /**
    * Here the line number is the only argument, so it is {0}.
    */
   @RBEntry("Invalid format of file in line #{0}: key is expected.")
   public static final String KEY_IS_EXPECTED = "943";

   /**
    * End-of-file variants take no line number: a key, a list or a value was expected when input
    * ran out.
    */
   @RBEntry("Premature end of file has been reached while a key is expected.")
   public static final String KEY_IS_EXPECTED_BUT_EOF_REACHED = "944";

   @RBEntry("Premature end of file has been reached while a list is expected.")
   public static final String LIST_IS_EXPECTED_BUT_EOF_REACHED = "945";

   @RBEntry("Premature end of file has been reached while a value is expected.")
   public static final String VALUE_IS_EXPECTED_BUT_EOF_REACHED = "946";

   

   /**
    * General config failure with no arguments; the entry below names the file.
    */
   @RBEntry("Error on loading config.")
   public final static String ERROR_ON_LOADING_CONFIG          = "948";

   @RBEntry("Error on loading file \"{0}\".")
   public final static String ERROR_ON_LOADING_FILE            = "949";

   

   /**
    * Save-dialog texts: a button label, an overwrite prompt with its title, and an error with its
    * title.
    */
   @RBEntry("Save...")
   public final static String SAVE                             = "1006";

   @RBEntry("This file already exists.  Overwrite existing file?")
   public final static String CONFIRM_OVERWRITE                = "1007";

   @RBEntry("Confirm Overwrite")
   public final static String CONFIRM_OVERWRITE_TITLE          = "1008";

   /**
    * The \n splits the error into a failure line that names the path and a second line of advice.
    */
   @RBEntry("An error occurred when attempting to write to \"{0}\".  \nYou may not have permission to write to that location.  Specify another directory.")
   public final static String ERROR_SAVING_FILE                = "1009";

   @RBEntry("Error Encountered")
   public final static String SAVE_ERROR_TITLE                 = "1010";

   

   /**
    * Install-step messages: each takes a path, a log location or an error code as its arguments.
    */
   @RBEntry("Checking directory: {0}")
   public static final String CHECKING_DIRECTORY               = "1020";

   /**
    * Patch file {0}, log file {1}; the \n puts the log pointer on its own line.
    */
   @RBEntry("Error on applying patch file \"{0}\".\nSee log file for details: {1}")
   public static final String ERROR_ON_APPLYING_TPATCH         = "1021";

   /**
    * Takes the returned error code as {0}.
    */
   @RBEntry("Error on propagating changes in *.xconf files (error code is {0}).")
   public static final String XCONF_FAILED = "1022";

   /**
    * Takes the log file path as {0}, after a line break.
    */
   @RBEntry("Error running MakeJar.\nSee log file for details: {0}")
   public static final String ERROR_RUNNING_MAKEJAR         = "1023";

}
