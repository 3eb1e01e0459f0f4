/*
 * Holds the default English text for the XCONF propagator's messages and command-line usage help
 * as a ListResourceBundle keyed by short string codes. Each public constant names one key, and the
 * static contents table pairs that key with a message pattern in java.text.MessageFormat syntax.
 * The patterns use placeholders such as {0}, {1,number}, {0,date} {0,time} and {0,choice,...} for
 * the caller to fill. Callers look text up by constant, so each constant's value must match the
 * key in its table row. The table is the only state: getContents hands it to the ResourceBundle
 * machinery, which builds its key map from it on the first lookup.
 */
package com.lorlevik.windchill.structconf;

import java.util.ListResourceBundle;

/**
 * This class is for internationalization of messages.
 */
public class structconfResource extends ListResourceBundle {

    /**
     * Keys are matched as exact strings, so this entry answers only to "0". A lookup with "00" or
     * " 0" finds nothing, and ResourceBundle.getString then throws MissingResourceException. Most
     * keys are decimal counters, but their numeric order has no effect on lookup, so callers
     * should use the constant names.
     */
    public static final String NO_XCONFS_READ = "0";
    /**
     * ERR_COLLECT_TGT_FILE_CONTENTS through NO_TGT_FILES have texts with no placeholder. If they
     * are run through MessageFormat, any arguments passed are ignored and the text comes out
     * unchanged.
     */
    public static final String ERR_COLLECT_TGT_FILE_CONTENTS = "1";
    public static final String ANALYZE_XCONF = "2";
    public static final String PROPAGATING = "3";
    public static final String NO_TGT_FILES = "4";
    /**
     * BACKED_UP_FILE and TO have no placeholder and end in a colon ("Backed up file:" and "to:").
     * No path can be substituted into them, so any path shown with them has to be printed next to
     * the looked-up text.
     */
    public static final String BACKED_UP_FILE = "5";
    public static final String TO = "6";
    public static final String ERR_BACKING_UP = "7";
    /**
     * The choice pattern picks a word from numeric argument {0}: 0 gives "declarative" and 1 gives
     * "site". ChoiceFormat sends any value of 1 or more to "site" and any value below 0 to
     * "declarative". For example, (1, "a.xconf") yields "Start site XCONF file : a.xconf".
     * END_XCONF uses the same mapping. A non-numeric {0} makes MessageFormat throw
     * IllegalArgumentException.
     */
    public static final String START_XCONF = "8";
    public static final String END_XCONF = "9";
    /**
     * The pattern takes two arguments in this order: {0}, the place the traversal of declarative
     * XCONF files starts from, and {1}, the property name.
     */
    public static final String CANNOT_CONVERT_TO_MULTIVALUED_PROP = "10";
    /**
     * The pattern takes four arguments: {0} is the traversal start, {1} the property name, {2} the
     * original delimiter and {3} the conflicting delimiter. If MessageFormat gets fewer arguments
     * than a pattern uses, it prints the missing placeholder literally, for example "{3}".
     */
    public static final String CANNOT_CONVERT_DELIM_OF_MULTIVALUED_PROP = "11";
    /**
     * The text has only {0}, the path, and ends with "Exception was:". The exception is not a
     * placeholder, so its details have to be printed separately after this line.
     */
    public static final String CANT_CANONICALIZE_PATH = "12";
    /**
     * EVALING_PROPAGATION_ACTION and INSTANTIATING_PROPAGATION_ACTION each take one argument, the
     * propagation action's class name, as {0}.
     */
    public static final String EVALING_PROPAGATION_ACTION = "13";
    /**
     * The pattern takes four arguments: {0} is the type that was met, and {1}, {2} and {3} are the
     * three accepted values listed in the text. Passing three arguments would print the last one
     * as the literal "{3}".
     */
    public static final String UNKNOWN_SERVICE_PROVIDER_TYPE = "14";
    /**
     * {0} is the property name whose target file could not be resolved. The text states that the
     * cause is a missing declaration.
     */
    public static final String UNABLE_TO_DETERMINE_TARGET_FILE = "15";
    /**
     * The pattern takes three arguments: the specified target {0}, the other target {1} and the
     * locations {2}. {2} is a single placeholder, so several locations must be joined into one
     * value before formatting. MessageFormat renders a non-String, non-Number, non-Date argument
     * through its toString.
     */
    public static final String TARGET_FILE_MISMATCHED_WITH_DECL_REFS = "16";
    /**
     * This is the two-argument form of the mismatch message, with the specified target {0} and the
     * declared target {1}, and no location list.
     */
    public static final String TARGET_FILE_MISMATCHED = "17";
    /**
     * {0} is the XCONF file that could not be found and {1} is the file that refers to it.
     */
    public static final String XCONF_REF_CANT_BE_FOUND = "18";
    /**
     * {1,number} formats the count with the locale's number format. For example, ("wt.x", 3) gives
     * "wt.x declared 3 times at", and a count of 1200 would show as "1,200" in English locales.
     * The text ends with "at", so the locations have to be printed after it.
     */
    public static final String DECLED_NTIMES_AT = "19";
    public static final String PREPARING_TO_PROPAGATE = "20";
    /**
     * TARGET_PLATFORM, FORCE_PROPAGATE and FORCE_XCONF_SCAN are padded so their colons line up.
     * Each has four leading spaces, then "Target Platform" (15 characters) plus 2 spaces, "Force
     * Propagate" (15) plus 2, and "Force XCONF Scan" (16) plus 1. That puts all three colons 17
     * characters after the indent. A new label in this group needs the same width.
     */
    public static final String TARGET_PLATFORM = "21";
    public static final String FORCE_PROPAGATE = "22";
    public static final String FORCE_XCONF_SCAN = "23";
    public static final String PROPS_UP_TO_DATE = "24";
    public static final String SAVING_XCONF_UPDATES = "25";
    /**
     * {0} is inserted directly before the word "settings", so the argument should be a word or
     * name that reads naturally in that position.
     */
    public static final String ERROR_SAVING_UPDATED_SETTINGS = "26";
    /**
     * {0} is the option text that could not be parsed, shown as given.
     */
    public static final String IMPROPER_OPTION_FORMAT = "27";
    /**
     * PRODUCT_ROOT_OPT_ERR and PROD_ROOT_OPT_MISSING take no arguments. The second text spells out
     * "-r|--productroot" literally, so renaming that option also means editing this text.
     */
    public static final String PRODUCT_ROOT_OPT_ERR = "28";
    public static final String PROD_ROOT_OPT_MISSING = "29";
    public static final String NOTHING_TO_DO = "30";
    /**
     * The text introduces a list. Each entry in that list can be printed as a RESTORE and
     * RESTORE_FROM pair.
     */
    public static final String PARTIAL_UPDATE_MSG = "31";
    /**
     * "Restore" and "   from" are both seven characters, so in a RESTORE line followed by a
     * RESTORE_FROM line the two colons sit in the same column. Changing either label's length
     * breaks that alignment.
     */
    public static final String RESTORE = "32";
    public static final String RESTORE_FROM = "33";
    /**
     * The text ends with a colon and states that nothing was changed, so the list of files that
     * follows it is printed separately.
     */
    public static final String NOT_WRITABLE_MSG = "34";
    /**
     * The text says a stack trace follows. The pattern has no placeholder for it, so the trace has
     * to be printed after the message.
     */
    public static final String UNEXPECTED_ERROR = "35";
    /**
     * {0} is the property name and {1} the value, and the text wraps each one in single quotes.
     */
    public static final String SETTING_PROPERTY = "36";
    /**
     * The letter suffix makes "36a" a key separate from "36". ResourceBundle matches keys exactly,
     * so both entries coexist.
     */
    public static final String SETTING_PROPERTIES_FROM_FILE = "36a";
    /**
     * {0} is the property name and {1} the value it was being set to, in that order.
     */
    public static final String ERROR_UPDATING_SITE_PROP = "37";
    public static final String UNABLE_TO_READ_CACHED_DEPS = "38";
    public static final String UNABLE_TO_WRITE_CACHED_DEPS = "39";
    public static final String READING_TARGET_FILE_HINTS = "40";
    /**
     * {0} is the hints location that had nothing to read.
     */
    public static final String NO_TARGET_FILE_HINTS = "41";
    /**
     * {0} is the file whose content could not be parsed.
     */
    public static final String FILE_BAD_FORMAT = "42";
    public static final String CANT_READ_CACHED_TARGET_FILE_HINTS = "43";
    public static final String UPDATING_TARGET_FILE_HINTS = "44";
    public static final String UNABLE_TO_WRITE_TARGET_FILE_HINTS = "45";
    public static final String SCANNING_XCONFS_FOR_DEPS = "46";
    public static final String CACHED_DEPS_BEING_USED = "47";
    public static final String DOING_TS_AND_TARGET_EXIST_ANALYSIS = "48";
    public static final String CHECKING_TARGET_FILES = "49";
    /**
     * TGT_NEEDS_GENERATION_DNE and TGT_NEEDS_GENERATION_INCOMPLETE_INFO have no placeholder and
     * end with a colon. The target they refer to has to be printed after them.
     */
    public static final String TGT_NEEDS_GENERATION_DNE = "50";
    public static final String TGT_NEEDS_GENERATION_INCOMPLETE_INFO = "51";
    /**
     * The text "Target file {0}:" reads as a heading. RECORDED_LAST_TS, ACTUAL_TS,
     * FILE_TOUCHED_COMPARING, NEWER_IS_SAME, TGT_OUT_OF_DATE and HASNT_BEEN_TOUCHED start with
     * three spaces, so they indent beneath it.
     */
    public static final String TARGET_FILE = "52";
    /**
     * {0,date} {0,time} formats the same argument twice: first as a date, then as a time, both in
     * the locale's default style. MessageFormat passes the argument to a DateFormat, so it must be
     * a Date or a Number of milliseconds. A String argument makes formatting throw
     * IllegalArgumentException.
     */
    public static final String RECORDED_LAST_TS = "53";
    /**
     * ACTUAL_TS has the same layout and argument rule as RECORDED_LAST_TS. Printed one after the
     * other, the two timestamps line up as a comparable pair.
     */
    public static final String ACTUAL_TS = "54";
    public static final String FILE_TOUCHED_COMPARING = "55";
    /**
     * {0} is the target file whose checksum could not be computed.
     */
    public static final String CANT_COMPUTE_CRC = "56";
    /**
     * The text has no placeholder and ends with a colon, like the other TGT_NEEDS keys.
     */
    public static final String TGT_NEEDS_GEN_MODIFIED = "57";
    public static final String NEWER_IS_SAME = "58";
    public static final String TGT_OUT_OF_DATE = "59";
    public static final String HASNT_BEEN_TOUCHED = "60";
    /**
     * {0} is formatted twice, as a date and then a time, so it carries the same Date-or-Number
     * rule as RECORDED_LAST_TS.
     */
    public static final String COMPARING_SET_TIMESTAMPS = "61";
    /**
     * SOURCE_FILE is the heading counterpart of TARGET_FILE, with the file as {0}.
     */
    public static final String SOURCE_FILE = "62";
    /**
     * {0} is the missing source file. The text asks for a second propagation attempt before the
     * failure is treated as a propagator bug.
     */
    public static final String SRC_FILE_DNE = "63";
    /**
     * {0} is the source file that is newer than one or more target files.
     */
    public static final String SOURCE_NEWER_THAN_TARGETS = "64";
    public static final String PROPAGATION_FORCED = "65";
    /**
     * {0} is the property name and {1} the XCONF file in which the second value was met.
     */
    public static final String CANNOT_ADD_SECOND_VALUE = "66";
    public static final String PROP_SET_AT_LOCATION = "67";
    public static final String PROP_DECLARED_AT = "68";
    public static final String PROP_SPECIFIED_AT = "69";
    public static final String PROP_UNDEFINED_AT = "70";
    public static final String PROP_RESET_AT = "71";
    /**
     * {0} is the property name, in quotes. NO_INFO_FOR_PROP, LOCATIONS and VALUES start with three
     * spaces, so they indent beneath this header.
     */
    public static final String PROP_INFO_HEADER = "73";
    public static final String NO_INFO_FOR_PROP = "74";
    public static final String LOCATIONS = "75";
    /**
     * The GET_PROP_VALS_CALLED_OUT_OF_SEQ text and the GET_PROP_INFO_CALLED_OUT_OF_SEQ text
     * ("248") name getPropertyValues() and getPropertyInfo() literally. Renaming those methods
     * would leave these messages naming the old ones.
     */
    public static final String GET_PROP_VALS_CALLED_OUT_OF_SEQ = "76";
    public static final String READING_ALL_PROP_VALUES = "77";
    /**
     * {0} is a plain placeholder. A Number count gets locale grouping, so 12000 shows as "12,000"
     * in English locales.
     */
    public static final String DONE_READING_ALL_PROP_VALUES = "78";
    /**
     * This choice maps the other way round from START_XCONF: 0 gives "site" and 1 gives
     * "declarative". The same flag value therefore selects opposite words in the two messages. A
     * caller must pass the number that matches this key's own mapping; for example, (0, "x.xconf")
     * yields "Installing site XCONF file: 'x.xconf'".
     */
    public static final String INSTALLING_XCONF = "79";
    /**
     * The text uses INSTALLING_XCONF's mapping (0 site, 1 declarative), with {1} as the file being
     * included.
     */
    public static final String ERROR_ADDING_INCLUDE = "80";
    public static final String CANT_PROPAGATE_ERRORS = "81";
    public static final String PROPAGATION_INCOMPLETE = "82";
    public static final String INSTANTIATING_PROPAGATION_ACTION = "83";
    /**
     * In a Java string literal, \' is a plain apostrophe, so this text is the same as one written
     * with ordinary single quotes around {0}.
     */
    public static final String CLASS_PATH_BASE_URL = "84";
    /**
     * {0} is one placeholder, so several class path entries have to be passed as a single joined
     * value.
     */
    public static final String CLASS_PATH_ENTRIES = "85";
    /**
     * The pattern takes three arguments: {0} the action class, {1} the path entry that could not
     * become a URL and {2} the base it was resolved against.
     */
    public static final String CLASSLOADER_CREATE_FAILED = "86";
    public static final String CLASSLOADER = "87";
    /**
     * {0} is the propagation action class name that could not be found.
     */
    public static final String PROP_ACTION_CLASS_NOT_FOUND = "88";
    /**
     * {0} is the class being checked and {1} the type it was expected to implement or extend.
     */
    public static final String CLASS_DOESNT_EXTEND = "89";
    /**
     * {0} is the class and {1} the package whose code cannot see the class or its default
     * constructor.
     */
    public static final String CLASS_CTOR_NOT_VISIBLE = "90";
    public static final String CLASS_NOT_INSTANTIABLE = "91";
    /**
     * CTOR_FAILED and CLASS_INSTANTIATION_FAILED_SECURITY each take only the class name as {0}.
     */
    public static final String CTOR_FAILED = "92";
    public static final String CLASS_INSTANTIATION_FAILED_SECURITY = "93";
    /**
     * CREATING_PARENT_DIRS and WRITING each take one argument, {0}, the file being written.
     */
    public static final String CREATING_PARENT_DIRS = "94";
    public static final String WRITING = "95";
    /**
     * The three leading spaces match LOCATIONS and NO_INFO_FOR_PROP, so the values list nests
     * under PROP_INFO_HEADER.
     */
    public static final String VALUES = "96";
    /**
     * The DOC_CATEGORY through DEPRECATION labels are padded so each colon falls in the same
     * column: one leading space and 14 characters before the colon. Each label ends with ": {0}",
     * the value. A new label needs the same padding.
     */
    public static final String DOC_CATEGORY = "97";
    public static final String DOC_KEY = "98";
    public static final String SYNOPSIS = "99";
    public static final String DESCRIPTION = "100";
    public static final String DEPRECATION = "101";
    /**
     * RESETTING_PROPERTY and UNDEFINING_PROPERTY take the property name as {0}. Their \' escapes
     * are plain apostrophes in the stored text.
     */
    public static final String RESETTING_PROPERTY = "102";
    /**
     * ERROR_RESETTING_PROPERTY and ERROR_UNDEFINING_PROPERTY take only the property name as {0}.
     * The text says the property was being returned to its declared default value.
     */
    public static final String ERROR_RESETTING_PROPERTY = "103";
    public static final String UNDEFINING_PROPERTY = "104";
    public static final String ERROR_UNDEFINING_PROPERTY = "105";
    /**
     * WARNINGS and ERRORS are bare, upper-case section titles with no placeholder.
     */
    public static final String WARNINGS = "106";
    /**
     * This text ties the issues to product release. ISSUES_MUST_BE_CORRECTED_BEFORE_PROPAGATION
     * ties them to generating target files instead.
     */
    public static final String ISSUES_MUST_BE_CORRECTED_BEFORE_RELEASE = "107";
    /**
     * PROPS_DECLS_MULTI_TIMES introduces a list of properties. LAST_ONE_WINS says the last value
     * encountered is used.
     */
    public static final String PROPS_DECLS_MULTI_TIMES = "108";
    public static final String LAST_ONE_WINS = "109";
    public static final String ISSUES_MUST_BE_CORRECTED_BEFORE_PROPAGATION = "110";
    public static final String ERRORS = "111";
    /**
     * XCONF_PARSE_PROBS through PROPS_ERRANTLY_OVERRIDDEN each introduce a list with a one-line
     * text and no placeholder. Each listed item has to be printed separately after the text.
     */
    public static final String XCONF_PARSE_PROBS = "112";
    public static final String PROPS_NOT_MAPPED_TO_TGT = "113";
    public static final String SVC_NOT_MAPPED_TO_TGT = "114";
    public static final String PROPS_MAPPED_TO_CONFLICT_TGT = "115";
    public static final String PROPS_ERRANTLY_OVERRIDDEN = "116";
    /**
     * MAPPED_TO, SPECIFIED_AT and DECLARED_AT are short labels ending in a colon with no
     * placeholder.
     */
    public static final String MAPPED_TO = "117";
    public static final String SPECIFIED_AT = "118";
    /**
     * "118b" is a key separate from SPECIFIED_AT's "118". Keys match only as whole strings, so
     * both entries coexist.
     */
    public static final String DECLARED_AT = "118b";
    /**
     * The pattern takes three arguments, shown in this order: the character {0}, the argument {1}
     * and the bracketed {2}.
     */
    public static final String CONVERTING_LONG_TO_SHORT_DASH = "119";
    /**
     * {0} is a single placeholder, so several leftover arguments have to be joined into one value
     * first.
     */
    public static final String UNRECOGNIZED_ARGUMENTS = "120";
    /**
     * The text names the -p option literally, so renaming that option means editing this text too.
     */
    public static final String PROPAGATION_NOT_REQUESTED_WARNING = "121";
    /**
     * NO_MULTIPLE_OPT takes the repeated option as {0}. OPTS_INCOMPATIBLE takes the two clashing
     * options as {0} and {1}.
     */
    public static final String NO_MULTIPLE_OPT = "122";
    public static final String OPTS_INCOMPATIBLE = "123";
    /**
     * The text has no placeholder and names -f and -F literally.
     */
    public static final String OPT_FORCE_SCAN_IGNORED = "124";

    // Warnings for validation of xconf declarations
    public static final String UNDECLED_TARGET_FILES = "125";
    /**
     * The text names the wt.home and wt.codebase.location properties literally. No file names are
     * substituted, so the list has to follow it.
     */
    public static final String PROP_FILES_UNREFERENCABLE = "126";
    /**
     * "116b" is separate from PROPS_ERRANTLY_OVERRIDDEN's "116" for the same exact-match reason as
     * "118b".
     */
    public static final String FORBIDDEN_TARGET_FILES_SPECIFIED = "116b";

    /**
     * The USAGE_OPT texts are help lines. The texts of USAGE_OPT_INSTALL, USAGE_OPT_TARGET_FILE
     * and USAGE_OPT_SET_FROM_FILE refer to other options (-s, -t) by name.
     */
    public static final String USAGE_OPT_INSTALL = "211";
    public static final String USAGE_OPT_TARGET_FILE = "217";
    /**
     * "216a" stands beside USAGE_OPT_SET_PROP's "216" as a distinct key.
     */
    public static final String USAGE_OPT_SET_FROM_FILE = "216a";

    /**
     * Its text names getPropertyInfo(), the counterpart of GET_PROP_VALS_CALLED_OUT_OF_SEQ's
     * getPropertyValues().
     */
    public static final String GET_PROP_INFO_CALLED_OUT_OF_SEQ = "248";
    public static final String GET_PROP_INFO_READING = "249";

    /**
     * USAGE_HEADER keys are section titles for the usage listing. The USAGE_OPT keys between them
     * hold each option's description.
     */
    public static final String USAGE_HEADER_ARGUMENTS = "200"; // "Parameters:"
    public static final String USAGE_PROD_ROOT_ARG_PROTO = "201"; // "product-root"
    public static final String USAGE_HEADER_REQUIRED = "202"; // "Required:"
    /**
     * The text is split into literal pieces joined with +. Because they are constants, Java joins
     * them at compile time into one string with a single space before "paths.".
     */
    public static final String USAGE_OPT_PRODUCT_ROOT = "203";
    public static final String USAGE_HEADER_OPTIONAL = "204"; // "Optional:"
    public static final String USAGE_HEADER_PROP_CONTROL = "205"; // "Propagator Control:"
    /**
     * USAGE_OPT_PROPAGATE is one literal. USAGE_OPT_FORCE_PROPAGATE's pieces each end in a space,
     * which is the only thing separating the words where the pieces meet. Dropping that trailing
     * space would run two words together.
     */
    public static final String USAGE_OPT_PROPAGATE = "206";
    public static final String USAGE_OPT_FORCE_PROPAGATE = "207";
    /**
     * The text mentions that this option is ignored when -F is given, which matches the
     * OPT_FORCE_SCAN_IGNORED message.
     */
    public static final String USAGE_OPT_FORCE_XCONF_SCAN = "208";
    public static final String USAGE_OPT_UNIX_WIN = "209"; // "Tells propagator to
                                                             // ignore current platform settings
                                                             // and generate properties for the
                                                             // specified platform."
    public static final String USAGE_HEADER_DECL_SPECIFIC = "210"; // "Declaration Specific:"

    public static final String USAGE_HEADER_SITE_SPECIFIC = "212"; // "Site Specific:"
    public static final String USAGE_OPT_DESCRIBE_PROP = "213"; // "Describe the properties (values
                                                                  // and declaring XCONF files).
                                                                  // Argument is a comma-separated
                                                                  // list of property names."
    public static final String USAGE_OPT_RESET_PROP = "214";
    /**
     * The text contrasts an undefined property's value, null when read through
     * java.util.Properties, with an empty string.
     */
    public static final String USAGE_OPT_UNDEFINE_PROP = "215";
    /**
     * The set, add and remove texts expect a name=value argument written in java.util.Properties
     * syntax, with one option occurrence per value.
     */
    public static final String USAGE_OPT_SET_PROP = "216";
    /**
     * USAGE_OPT_ADD_TO_PROP and USAGE_OPT_REMOVE_FROM_PROP both state that the property must be
     * declared multi-valued.
     */
    public static final String USAGE_OPT_ADD_TO_PROP = "231";
    public static final String USAGE_OPT_REMOVE_FROM_PROP = "232";
    /**
     * These keys ("246", "247", "237", "238") are declared out of numeric order.
     * ListResourceBundle loads rows into a map, so neither declaration order nor table order
     * affects lookup. If the same key appeared in two rows, the later row's text would replace the
     * earlier one.
     */
    public static final String USAGE_OPT_VALIDATE_FILES_AS_SITE = "246";
    public static final String USAGE_OPT_VALIDATE_FILES_AS_DECL = "247";
    public static final String USAGE_OPT_VALIDATE_AS_SITE = "237";
    public static final String USAGE_OPT_VALIDATE_AS_DECL = "238";

    /**
     * The text "Miscellaneous: " keeps its trailing space, unlike the other header labels.
     */
    public static final String USAGE_HEADER_MISC = "218"; // "Miscellaneous: "
    /**
     * The text names -V as the other setting that shows full stack traces.
     */
    public static final String USAGE_OPT_VERBOSE = "219";
    public static final String USAGE_OPT_VERY_VERBOSE = "220"; // "Turn debug verbose console output on (more than -v)."
    public static final String USAGE_OPT_HELP = "221"; // "Shows this message and exits."

    /**
     * ADDING_TO_PROPERTY through ERROR_REMOVING_FROM_PROP take the property name as {0} and the
     * value as {1}. In the two ERROR texts, {1} appears before {0}, so the value prints first, but
     * callers still pass name then value. For example, ("p", "v") gives "Error adding value of v
     * to property p.".
     */
    public static final String ADDING_TO_PROPERTY = "222"; // Adding value to property:
                                                             // '{0}'='{1}'
    public static final String ERROR_ADDING_TO_PROP = "223"; // Error adding value of {1} to
                                                               // property {0}.
    public static final String REMOVING_FROM_PROPERTY = "224"; // Removing value from property:
                                                                 // '{0}'='{1}'
    public static final String ERROR_REMOVING_FROM_PROP = "225"; // Error removing value of {1}
                                                                   // from property {0}.
    public static final String PROP_ADDED_TO_AT_LOCATION = "226"; // Values added in file {0} on
                                                                    // line {1}
    public static final String PROP_REMOVED_FROM_AT_LOCATION = "227"; // Values removed in file {0}
                                                                        // on line {1}
    public static final String WARN_TREATING_AS_MULTIVALUED = "228";
    /**
     * The stored text is three literals joined at compile time. The first piece's trailing space
     * separates "is" from "not".
     */
    public static final String SINGVAL_PROPS_TREATED_AS_MULTIS = "229"; // "The following properties
                                                                          // have been modified
                                                                          // using
                                                                          // AddToPropery or
                                                                          // RemoveFromProperty
                                                                          // even though the property
                                                                          // is not declared
                                                                          // as
                                                                          // a multivalued
                                                                          // property."
    public static final String LAST_ONE_WINS_SINGLE_AS_MULTI = "230";
    /**
     * {0} is the delimiter of a multivalued property, shown as given.
     */
    public static final String PROP_IS_MULTIVALUED = "233"; // "Multivalued property delimiter:
                                                              // {0}"
    public static final String UNEXPECTED_ERROR_READING_PROP_FILE = "234"; // "An unexpected error
                                                                             // occurred when
                                                                             // trying to read from
                                                                             // the property file
                                                                             // {0}."
    public static final String PROP_FILE_DNE = "235"; // "The property file {0} does not exist."
    /**
     * PROP_FILE_DNE and PROP_FILE_CANNOT_BE_READ each take the property file as {0}. They separate
     * a missing file from one that exists but is unreadable.
     */
    public static final String PROP_FILE_CANNOT_BE_READ = "236"; // "The property file {0} exists
                                                                   // but cannot be read."

    public static final String VALIDATING_XCONF_FILE = "239"; // "Validating {0,choice,0#site|1#declarative} XCONF file: '{1}'"

    /**
     * XCONF_FILE_DNE and XCONF_FILE_CANNOT_BE_READ make the same missing-or-unreadable split for
     * XCONF files, with the file as {0}.
     */
    public static final String XCONF_FILE_DNE = "240"; // "The xconf file {0} does not exist."
    /**
     * VALIDATING_LIST_OF_XCONF_FILES and VALIDATING_XCONF_FILE use the INSTALLING_XCONF mapping: 0
     * gives "site" and 1 gives "declarative".
     */
    public static final String XCONF_FILE_CANNOT_BE_READ = "241"; // "The xconf file {0} exists but
                                                                    // cannot be read."
    public static final String VALIDATING_LIST_OF_XCONF_FILES = "242"; // "Validating
                                                                         // {0,choice,0#site|1#declarative}
                                                                         // xconf files listed in
                                                                         // file:
                                                                         // '{1}'"
    public static final String UNEXPECTED_ERROR_READING_VALIDATION_LIST_FILE = "243"; // "An
                                                                                         // unexpected
                                                                                         // error
                                                                                         // occurred
                                                                                         // when
                                                                                         // trying to
                                                                                         // read the
                                                                                         // list of
                                                                                         // xconf
                                                                                         // files to
                                                                                         // validate
                                                                                         // from {0}."
    public static final String FLF_DNE = "244"; // "The file-list file {0} does not exist."
    /**
     * FLF_DNE and FLF_CANNOT_BE_READ take the file-list file as {0}, mirroring the property-file
     * and XCONF-file pairs.
     */
    public static final String FLF_CANNOT_BE_READ = "245"; // "The file-list file {0} exists but
                                                             // cannot be read."

    // Array of contents:
    static final Object[][] contents =
            { { NO_XCONFS_READ, "No XCONF settings were read." },
                    { ERR_COLLECT_TGT_FILE_CONTENTS, "Error collecting target file contents from XCONF files." },
                    { ANALYZE_XCONF, "Analyzing XCONF data..." },
                    { PROPAGATING, "Propagating XCONF data to target files..." },
                    { NO_TGT_FILES, "No target files to propagate." },
                    { BACKED_UP_FILE, "Backed up file:" },
                    { TO, "to:" },
                    { ERR_BACKING_UP, "Error backing up target files.  Original target files are untouched." },
                    { START_XCONF, "Start {0,choice,0#declarative|1#site} XCONF file : {1}" },
                    { END_XCONF, "End {0,choice,0#declarative|1#site} XCONF file : {1}" },
                    { CANNOT_CONVERT_TO_MULTIVALUED_PROP,
                            "After a property is declared as not multivalued, it cannot be converted to a multivalued property.  This change must be made to the first declaration of the property made when traversing declarative XCONF files from {0}.  property name={1}" },
                    { CANNOT_CONVERT_DELIM_OF_MULTIVALUED_PROP,
                            "After a property is declared as not multivalued, it's delimiter cannot be change.  This change must be made to the first declaration of the property made when traversing declarative XCONF files from {0}.  property name={1}, original delimiter={2}, conflicting delimiter={3}" },
                    { CANT_CANONICALIZE_PATH,
                            "Unable to standardize file path to platform canonical form for {0}.  Exception was:" },
                    { EVALING_PROPAGATION_ACTION, "Evaluating a propagation action of class {0}." },
                    { UNKNOWN_SERVICE_PROVIDER_TYPE,
                            "Unknown service provider type encountered '{0}'; value values are '{1}', '{2}', and '{3}'." },
                    { UNABLE_TO_DETERMINE_TARGET_FILE,
                            "Unable to determine target file for the property {0}.  It is not declared." },
                    { TARGET_FILE_MISMATCHED_WITH_DECL_REFS,
                            "The target file specified {0} does not match the target file {1} specified at one of these locations: {2}." },
                    { TARGET_FILE_MISMATCHED,
                            "The target file specified {0} does not match the declared target file {1}." },
                    { XCONF_REF_CANT_BE_FOUND, "The XCONF file {0} referenced from {1} cannot be found." },
                    { DECLED_NTIMES_AT, "{0} declared {1,number} times at" },
                    { PREPARING_TO_PROPAGATE, "Preparing to propagate..." },
                    { TARGET_PLATFORM, "    Target Platform  : {0}" },
                    { FORCE_PROPAGATE, "    Force Propagate  : {0}" },
                    { FORCE_XCONF_SCAN, "    Force XCONF Scan : {0}" },
                    { PROPS_UP_TO_DATE, "Properties are up to date." },
                    { SAVING_XCONF_UPDATES, "Ensuring all XCONF settings are saved." },
                    { ERROR_SAVING_UPDATED_SETTINGS, "Error saving updated {0} settings." },
                    { IMPROPER_OPTION_FORMAT, "Improper option format: {0}" },
                    { PRODUCT_ROOT_OPT_ERR, "The productroot option requires a pathname." },
                    { PROD_ROOT_OPT_MISSING, "The -r|--productroot option is missing." },
                    { NOTHING_TO_DO, "Nothing to do.  No actions specified." },
                    { PARTIAL_UPDATE_MSG,
                            "The following files were updated (or partially updated) and should be restored from the specified corresponding backup files." },
                    { RESTORE, "Restore: {0}" },
                    { RESTORE_FROM, "   from: {0}" },
                    { NOT_WRITABLE_MSG,
                            "The following target files are not writable; the propagator made no changes:" },
                    { UNEXPECTED_ERROR, "Unexpected error (stack trace below):" },
                    { SETTING_PROPERTY, "Setting property: '{0}'='{1}'" },
                    { SETTING_PROPERTIES_FROM_FILE, "Setting properties from file: '{0}'" },
                    { ERROR_UPDATING_SITE_PROP, "Error updating site property {0} to {1}." },
                    { UNABLE_TO_READ_CACHED_DEPS, "Unable to read cached XCONF dependencies" },
                    { UNABLE_TO_WRITE_CACHED_DEPS, "Unable to write cached XCONF dependencies" },
                    { READING_TARGET_FILE_HINTS, "Reading target file hints..." },
                    { NO_TARGET_FILE_HINTS, "No target file hints to read: {0}" },
                    { FILE_BAD_FORMAT, "The file {0} is improperly formatted." },
                    { CANT_READ_CACHED_TARGET_FILE_HINTS, "Unable to read cached target file hints" },
                    { UPDATING_TARGET_FILE_HINTS, "Updating target file hints..." },
                    { UNABLE_TO_WRITE_TARGET_FILE_HINTS, "Unable to write cached XCONF target file hints" },
                    { SCANNING_XCONFS_FOR_DEPS, "Scanning XCONF files for dependencies." },
                    { CACHED_DEPS_BEING_USED, "Cached dependencies are being used." },
                    { DOING_TS_AND_TARGET_EXIST_ANALYSIS, "Performing timestamp and target existence analysis." },
                    { CHECKING_TARGET_FILES, "Checking target files..." },
                    { TGT_NEEDS_GENERATION_DNE,
                            "Target needs to be generated because it doesn't exist:" },
                    { TGT_NEEDS_GENERATION_INCOMPLETE_INFO,
                            "Target needs to be generated because information about its expected size and checksum cannot be found:" },
                    { TARGET_FILE, "Target file {0}:" },
                    { RECORDED_LAST_TS, "   Recorded last timestamp: {0,date} {0,time}" },
                    { ACTUAL_TS, "   Actual timestamp: {0,date} {0,time}" },
                    { FILE_TOUCHED_COMPARING, "   File has been touched.  Comparing..." },
                    { CANT_COMPUTE_CRC, "Unable to compute the checksum of the target file {0}." },
                    { TGT_NEEDS_GEN_MODIFIED,
                            "Target filed needs to be generated because it has been externally modified since the last time it was generated:" },
                    { NEWER_IS_SAME, "   Newer file is identical to original file." },
                    { TGT_OUT_OF_DATE, "   Target file is out of date." },
                    { HASNT_BEEN_TOUCHED, "   Timestamps indicate file has not been modified." },
                    { COMPARING_SET_TIMESTAMPS,
                            "Checking source files against oldest target file timestamp of {0,date} {0,time}." },
                    { SOURCE_FILE, "Source file {0}:" },
                    { SRC_FILE_DNE,
                            "The source file {0} does not exist, but should.  If a second attempt to propagate results in this error, then there is proabably a bug in the propagator." },
                    { SOURCE_NEWER_THAN_TARGETS, "Source {0} is newer than one or more targets." },
                    { PROPAGATION_FORCED, "Propagation has been forced." },
                    { CANNOT_ADD_SECOND_VALUE,
                            "Cannot add a second value to a property that is not multivalued; property name={0}, in XCONF file {1}." },
                    { PROP_SET_AT_LOCATION, "Set in file {0} on line {1}" },
                    { PROP_DECLARED_AT, "Declared in file {0} on line {1}" },
                    { PROP_SPECIFIED_AT, "Specified in file {0} on line {1}" },
                    { PROP_UNDEFINED_AT, "Undefined in file {0} on line {1}" },
                    { PROP_RESET_AT, "Reset in file {0} on line {1}" },
                    { PROP_INFO_HEADER, "Property information for '{0}':" },
                    { NO_INFO_FOR_PROP, "   No information available for property." },
                    { LOCATIONS, "   Locations:" },
                    { GET_PROP_VALS_CALLED_OUT_OF_SEQ,
                            "You must execute this command before accessing the result using getPropertyValues()." },
                    { READING_ALL_PROP_VALUES, "Reading all property values from XCONF files." },
                    { DONE_READING_ALL_PROP_VALUES,
                            "Done reading property values from XCONF files; {0} property read." },
                    { INSTALLING_XCONF, "Installing {0,choice,0#site|1#declarative} XCONF file: '{1}'" },
                    { ERROR_ADDING_INCLUDE,
                            "Error while adding an entry to the {0,choice,0#site|1#declarative} XCONF file to include {1}" },
                    { CANT_PROPAGATE_ERRORS, "Propagation cannot be performed.  There are errors." },
                    { PROPAGATION_INCOMPLETE, "Propagation was incomplete." },
                    { INSTANTIATING_PROPAGATION_ACTION, "Instantiating a propagation action of class {0}." },
                    { CLASS_PATH_BASE_URL, "   Class Path Base URL: \'{0}\'" },
                    { CLASS_PATH_ENTRIES, "   Class Path Entries: {0}" },
                    { CLASSLOADER_CREATE_FAILED,
                            "The classloader for the propagation action class {0} cannot be built.  The path entry {1} cannot be turned into a valid URL based on {2}." },
                    { CLASSLOADER, "   ClassLoader:" },
                    { PROP_ACTION_CLASS_NOT_FOUND, "The propagation action class {0} cannot be found." },
                    { CLASS_DOESNT_EXTEND, "The class {0} does not implement/extend {1}." },
                    { CLASS_CTOR_NOT_VISIBLE,
                            "The class or default constructor of the class {0} is not visible to code in the package {1}." },
                    { CLASS_NOT_INSTANTIABLE,
                            "The class {0} cannot be instantiated because it is abstract, and interface, an array class, a primitive, a void type, or does not have a default constructor." },
                    { CTOR_FAILED, "The class initializer for the class {0} failed." },
                    { CLASS_INSTANTIATION_FAILED_SECURITY,
                            "A security exception is preventing instantiation of the class {0}." },
                    { CREATING_PARENT_DIRS, "Creating parent directories for {0}" },
                    { WRITING, "Writing {0}" },
                    { VALUES, "   Values:" },
                    { DOC_CATEGORY, " Doc Category : {0}" },
                    { DOC_KEY, " Doc Key      : {0}" },
                    { SYNOPSIS, " Synopsis     : {0}" },
                    { DESCRIPTION, " Description  : {0}" },
                    { DEPRECATION, " Deprecation  : {0}" },
                    { RESETTING_PROPERTY, "Resetting property to default: \'{0}\'" },
                    { ERROR_RESETTING_PROPERTY, "Error resetting  property {0} to it's default declared value." },
                    { UNDEFINING_PROPERTY, "Undefining property to default: \'{0}\'" },
                    { ERROR_UNDEFINING_PROPERTY, "Error undefining  property {0} to it's default declared value." },
                    { WARNINGS, "WARNINGS" },
                    { ISSUES_MUST_BE_CORRECTED_BEFORE_RELEASE,
                            "These issues must be corrected before releasing the product." },
                    { PROPS_DECLS_MULTI_TIMES, "The following properties have been declared multiple times." },
                    { LAST_ONE_WINS,
                            "The last value encountered will be used, but the conflicting or duplicate declarations should be corrected." },
                    { ISSUES_MUST_BE_CORRECTED_BEFORE_PROPAGATION,
                            "These issues must be corrected before target files can be generated." },
                    { ERRORS, "ERRORS" },
                    { XCONF_PARSE_PROBS,
                            "The following problems were discovered while parsing the XCONF files." },
                    { PROPS_NOT_MAPPED_TO_TGT, "The following properties have not been mapped to a target file." },
                    { SVC_NOT_MAPPED_TO_TGT,
                            "The following service/resources have not been mapped to a target file." },
                    { PROPS_MAPPED_TO_CONFLICT_TGT,
                            "The following properties have been mapped into conflicting target files." },
                    { PROPS_ERRANTLY_OVERRIDDEN,
                            "The following properties have been overridden but are declared as not nonoverridable." },
                    { MAPPED_TO, "Mapped to:" },
                    { SPECIFIED_AT, "Specified at:" },
                    { DECLARED_AT, "Declared at:" },
                    { CONVERTING_LONG_TO_SHORT_DASH,
                            "Converting long dash to regular dash for character {0} of argument {1} ({2}).  Please fix invocation to use regular dashes for options." },
                    { UNRECOGNIZED_ARGUMENTS, "Extra unrecognized arguments: {0}" },
                    { PROPAGATION_NOT_REQUESTED_WARNING,
                            "Propagation of XCONF settings to properties was not requested.  To ensure your properties are up to date, re-run with the -p option." },
                    { NO_MULTIPLE_OPT, "The {0} option can only be specified once" },
                    { OPTS_INCOMPATIBLE, "The {0} option cannot be used with the {1} option" },
                    { OPT_FORCE_SCAN_IGNORED,
                            "The -f option is being ignored since the -F option was specified." },
                    { UNDECLED_TARGET_FILES,
                            "The following target files are not referenced from declarative XCONF files.  They should be converted to declarative XCONF files." },
                    { PROP_FILES_UNREFERENCABLE,
                            "The following property files specified in the service provider properties files as relative subdirectories from the codebase directory and thus are inaccessible from clients.  This can occur if app context services or resources are targeted for propagation into files specified with absolute paths, or if your wt.home or wt.codebase.location properties are not configured properly." },
                    { FORBIDDEN_TARGET_FILES_SPECIFIED,
                            "The following target files have been specified, but cannot be managed via the XCONF mechanism." },
                    { USAGE_OPT_INSTALL,
                            "Install a declarative XCONF file. This adds a ConfigurationRef element referencing the file to the declarations.xconf.  The argument is a full path, an URL, or a path relative to directory containing declarations.xconf." },
                    { USAGE_OPT_TARGET_FILE,
                            "Use in conjunction with -s to specify the target file to which the property will be mapped. Only one -t option is allowed on each xconfmanager command." },
                    { USAGE_OPT_SET_FROM_FILE,
                            "Read a collection of property names and values from the specified property file and set these properties in the site.xconf.  The target file for these properties can be set using the -t option.  If different properties require different target files, then you will have to use multiple xconfmanager calls." },
                    { GET_PROP_INFO_CALLED_OUT_OF_SEQ,
                            "You must execute this command before accessing the result using getPropertyInfo()." },
                    { GET_PROP_INFO_READING, "Reading the property value from xconf files." },

                    { USAGE_HEADER_ARGUMENTS, "Parameters:" },
                    { USAGE_PROD_ROOT_ARG_PROTO, "product-root" },
                    { USAGE_HEADER_REQUIRED, "Required:" },
                    { USAGE_OPT_PRODUCT_ROOT,
                            "The root directory from which all relative paths are based for XCONF references and target file" +
                                    " paths." },
                    { USAGE_HEADER_OPTIONAL, "Optional:" },
                    { USAGE_HEADER_PROP_CONTROL, "Propagator Control:" },
                    { USAGE_OPT_PROPAGATE,
                            "Propagate any changes made to XCONF files into the derived property files." },
                    { USAGE_OPT_FORCE_PROPAGATE,
                            "Forces the propagator to propagate regardless of the timestamp-based analysis " +
                                    "of the XCONF and properties files.  Use this if you " +
                                    "suspect that there are problems with the file " +
                                    "timestamps or you want to switch between -w|u options." },
                    { USAGE_OPT_FORCE_XCONF_SCAN,
                            "Forces the propagator to ignored its cache of xconf-to-properties file " +
                                    "dependencies.  Use this if you suspect that the cache is out of date.  This is ignored with option -F." },
                    { USAGE_OPT_UNIX_WIN,
                            "Tells propagator to ignore current platform settings and generate properties for the specified platform." },
                    { USAGE_HEADER_DECL_SPECIFIC, "Declaration Specific:" },
                    { USAGE_HEADER_SITE_SPECIFIC, "Site Specific:" },
                    { USAGE_OPT_DESCRIBE_PROP,
                            "Describe the properties (values and declaring XCONF files).  " +
                                    "Argument is a comma-separated list of property names." },
                    { USAGE_OPT_RESET_PROP,
                            "Reset the site specific value of a property or set of properties to the declared default value." +
                                    "  Argument is a comma-separated list of property names." },
                    { USAGE_OPT_UNDEFINE_PROP,
                            "Reset the property such that its value will be " +
                                    "null when read through a java.util.Properties instance instead of an empty string." +
                                    "  Argument is a comma-separated list of property names." },
                    { USAGE_OPT_SET_PROP,
                            "Set the named property to a specific value in the site.xconf. " +
                                    "Argument should be a command line escaped name=value pair compatible " +
                                    "with the specification for java.util.Properties.  If multiple " +
                                    "properties must be set, use multiple occurrences of this option." },
                    { USAGE_OPT_ADD_TO_PROP,
                            "Treat the named property as an ordered set and add a value to it in the site.xconf.  The property " +
                                    "must be declared as a multi-valued property to use this capability.  " +
                                    "Argument should be a command line escaped name=value pair " +
                                    "compatible with the specification for java.util.Properties.  If multiple " +
                                    "adds must be performed, use multiple occurrences of this option." },
                    { USAGE_OPT_REMOVE_FROM_PROP,
                            "Treat the named property as an ordered set and remove a value from it " +
                                    "in the site.xconf.  The property must be declared as a multi-valued property to use this capability.  " +
                                    "Argument should be a command line escaped name=value pair " +
                                    "compatible with the specification for java.util.Properties.  If multiple " +
                                    "removes must be performed, use multiple occurrences of this option." },

                    { USAGE_HEADER_MISC, "Miscellaneous: " },
                    { USAGE_OPT_VERBOSE, "Turn verbose console output on.  "
                            + "Full exception stack traces will be shown when set or when -V is set." },
                    { USAGE_OPT_VERY_VERBOSE, "Turn debug verbose console output on (more than -v)." },
                    { USAGE_OPT_HELP, "Shows this message and exits." },
                    { ADDING_TO_PROPERTY, "Adding value to property: '{0}'='{1}'" },
                    { ERROR_ADDING_TO_PROP, "Error adding value of {1} to property {0}." },
                    { REMOVING_FROM_PROPERTY, "Removing value from property: '{0}'='{1}'" },
                    { ERROR_REMOVING_FROM_PROP, "Error removing value of {1} from property {0}." },
                    { PROP_ADDED_TO_AT_LOCATION, "Values added in file {0} on line {1}" },
                    { PROP_REMOVED_FROM_AT_LOCATION, "Values removed in file {0} on line {1}" },
                    { WARN_TREATING_AS_MULTIVALUED, "The property is being treated as a multivalued property even "
                            + "though it's not been declared as a multivalued property, name={0}, in XCONF file {1}." },
                    { SINGVAL_PROPS_TREATED_AS_MULTIS,
                            "The following properties have been modified using AddToPropery or RemoveFromProperty even though the property is " + "not declared as a multivalued property." },
                    { LAST_ONE_WINS_SINGLE_AS_MULTI,
                            "The last value encountered will be used, but the property should be changed to " + "be declared as a multi-valued property or the " + "Property element should be used instead of the  AddToProperty and RemoveFromProperty elements." },
                    { PROP_IS_MULTIVALUED, "Multivalued property delimiter: {0}" },
                    { UNEXPECTED_ERROR_READING_PROP_FILE,
                            "An unexpected error occurred when trying to read from the property file {0}." },
                    { PROP_FILE_DNE, "The property file {0} does not exist." },
                    { PROP_FILE_CANNOT_BE_READ, "The property file {0} exists but cannot be read." },
                    { USAGE_OPT_VALIDATE_FILES_AS_SITE,
                            "Validates a list of files (listed one per line in the specified file) " + "as site specific xconf files.  If the file cannot be validated, "
                                    + "xconfmanager will report a non-zero result." },
                    { USAGE_OPT_VALIDATE_FILES_AS_DECL,
                            "Validates a list of files (listed one per line in the specified file) " + "as declarative xconf files.  If the file cannot be validated, "
                                    + "xconfmanager will report a non-zero result." },
                    { USAGE_OPT_VALIDATE_AS_SITE,
                            "Validates a specific file as a site specific xconf file.  If the file cannot be validated, "
                                    + "xconfmanager will report a non-zero result." },
                    { USAGE_OPT_VALIDATE_AS_DECL,
                            "Validates a specific file as a declarative xconf file.  If the file cannot be validated, "
                                    + "xconfmanager will report a non-zero result." },
                    { VALIDATING_XCONF_FILE, "Validating {0,choice,0#site|1#declarative} XCONF file: '{1}'" },
                    { XCONF_FILE_DNE, "The xconf file {0} does not exist." },
                    { XCONF_FILE_CANNOT_BE_READ, "The xconf file {0} exists but cannot be read." },
                    { VALIDATING_LIST_OF_XCONF_FILES,
                            "Validating {0,choice,0#site|1#declarative} xconf files listed in file: '{1}'" },
                    { UNEXPECTED_ERROR_READING_VALIDATION_LIST_FILE,
                            "An unexpected error occurred when trying to read the list of xconf files to validate from {0}." },
                    { FLF_DNE, "The file-list file {0} does not exist." },
                    { FLF_CANNOT_BE_READ, "The file-list file {0} exists but cannot be read." } };

    /**
     * Returns the contents of this ListResourceBundle.
     *
     * @return an array of Object arrays representing key-value pairs.
     */
    @Override
    public Object[][] getContents() {
        // Returns the shared static array itself, not a copy. ListResourceBundle reads it when it
        // first builds its lookup map and afterwards serves lookups from that map. A null key or
        // value in any row makes that build throw NullPointerException.
        return contents;
    }
}
