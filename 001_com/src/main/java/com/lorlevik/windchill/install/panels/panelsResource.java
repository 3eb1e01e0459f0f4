/*
 * Holds the keys and English texts for the install panels' messages. Each public constant is a
 * short string key, and the RBEntry annotation on it gives the text for that key. Callers pass a
 * constant along with an array of arguments that fill the numbered placeholders in order. For
 * example, LocaleChooser passes CHOOSE_LOCALES__SELECT with one display name per check box. Keys
 * with a letter suffix, such as "13b", are separate keys from their unsuffixed base.
 */
package com.lorlevik.windchill.install.panels;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

@RBUUID("com.lorlevik.windchill.install.panels.panelsResource")
public final class panelsResource extends WTListResourceBundle {

    /**
     * LocaleChooser.buildUI passes this key to setTitle and the next key to setDescription before
     * it builds its check boxes.
     */
    @RBEntry("Locale Chooser")
    public static final String CHOOSE_LOCALES__TITLE = "6";

    @RBEntry("Select the language files to install. Multiple locales can be selected.")
    public static final String CHOOSE_LOCALES__DESCRIPTION = "7";

    /**
     * The text is nothing but the placeholder, so each locale check box shows exactly its
     * argument. LocaleChooser passes the locale's display name in the panel locale, e.g.
     * Locale.GERMAN shown in an English locale gives "German".
     */
    @RBEntry("{0}")
    public static final String CHOOSE_LOCALES__SELECT = "8";

    @RBEntry("Unexpected error determining which products are already installed.")
    public static final String ERROR_DETERMINING_INSTALLED_PRODUCTS = "10";

    @RBEntry("Specify a different directory")
    public static final String OTHER_DIR_OTHER_PRODUCT = "11";

    // The parameter is just passed through.
    @RBEntry("{0}")
    public static final String UNTRANSLATED_STRING = "12";

    /**
     * Keys 13, 13b and 13c differ only in taking one, two or three product names, so the argument
     * array's length must match the key chosen.
     */
    @RBEntry("Specify the installation directory for {0}:")
    public static final String SELECT_PRODUCT_LOAD_POINT = "13";

    @RBEntry("Specify the installation directory for {0} or {1}:")
    public static final String SELECT_PRODUCT_LOAD_POINT_TWO = "13b";

    @RBEntry("Specify the installation directory for {0}, {1}, or {2}:")
    public static final String SELECT_PRODUCT_LOAD_POINT_THREE = "13c";

    /**
     * {0} is the product id being searched for.
     */
    @RBEntry("Searching the product registry for products with the id: {0}.")
    public static final String SEARCHING_PROD_REG_FOR = "14";

    /**
     * The count comes first as {0} and the product id second as {1}, so the argument array must be
     * in that order.
     */
    @RBEntry("Found {0} products with id: {1}.")
    public static final String FOUND_N_MATCHING_PRODUCTS = "15";

    /**
     * {0} is the registry location that was checked and not found.
     */
    @RBEntry("Product registry at location {0} does not exist.  Perhaps no ZeroG products are installed yet.")
    public static final String REGISTRY_DOESNT_EXIST = "16";

    /**
     * Keys 17 and 17b follow the same one-name and two-name split as keys 13 and 13b.
     */
    @RBEntry("You must select an installation directory for the product {0}.")
    public static final String MUST_SELECT_LOAD_POINT = "17";

    @RBEntry("You must select an installation directory for product {0} or product {1}.")
    public static final String MUST_SELECT_LOAD_POINT_TWO = "17b";

    /**
     * Here {0} is the product and {1} the missing directory.
     */
    @RBEntry("You must select an existing install directory for the product {0}.  The directory {1} does not exist.")
    public static final String MUST_SELECT_EXISTING_LOAD_POINT = "18";

    /**
     * Unlike key 18, {0} is the directory and {1} and {2} are the two products, so an argument
     * array built for key 18 cannot be reused unchanged.
     */
    @RBEntry("You must select an existing install directory for product {1} or product {2}.  The directory {0} does not exist.")
    public static final String MUST_SELECT_EXISTING_LOAD_POINT_TWO = "18b";

    /**
     * Key 19 is the question and key 19b its title; YES and NO below give the answer labels.
     */
    @RBEntry("The directory {0} does not exist.  Do you want to create it?")
    public static final String PROMPT_TO_CREATE_MISSING_LOAD_POINT = "19";

    @RBEntry("Create Directory?")
    public static final String PROMPT_TO_CREATE_MISSING_LOAD_POINT_TITLE = "19b";

    @RBEntry("You must select a directory; the following path is not a directory: {0}.")
    public static final String MUST_SELECT_LOAD_DIR_POINT = "20";

    @RBEntry("Invalid Selection")
    public static final String VALIDATION_ERROR = "21";

    @RBEntry("Path")
    public static final String PATH = "22";

    @RBEntry("Selected path is: {0}.")
    public static final String PATH_IS = "23";

    @RBEntry("Specify the installation directory for {0}:")
    public static final String SELECT_PRODUCT_LOCATION_TITLE_AND_DESCRIPTION = "24";

    @RBEntry("The variable {0} is not defined.")
    public static final String MISSING_VARIABLE = "25";

    /**
     * {0} is the variable's name and {1} is the set of values it may take, passed as one argument.
     */
    @RBEntry("The variable {0} must have a value in the set {1}.")
    public static final String INVALID_VARIABLE = "26";

    @RBEntry("Invalid Path")
    public static final String UNFEASIBLE_PATH_ERROR = "27";

    /**
     * {0} is the path for which no valid root directory exists.
     */
    @RBEntry("The path {0} cannot be created.  There is no valid root directory for it.")
    public static final String PATH_IS_UNFEASIBLE = "28";

    @RBEntry("Installation Failed")
    public static final String INSTALLATION_FAILED_TITLE = "29";

    /**
     * {0} names what failed to install; INSTALLATION_FAILED_TITLE above is the matching title.
     */
    @RBEntry("The installation of {0} has failed.")
    public static final String INSTALLATION_FAILED = "30";

    @RBEntry("Installation Directory:")
    public static final String WHERE_WOULD_YOU_LIKE_TO_INSTALL = "32";

    @RBEntry("Specify another directory")
    public static final String OTHER_DIR_CURRENT_PRODUCT = "33";

    @RBEntry("Yes")
    public static final String YES = "34";

    @RBEntry("No")
    public static final String NO = "35";

    @RBEntry("Aborting the installation.")
    public static final String ABORTING_INSTALLATION = "36";

    @RBEntry("HTML for install failed panel is: {0}")
    public static final String HTML_FOR_INSTALL_FAILED_IS = "37";

    /**
     * Keys 38 to 41 share {0} as the validation class name; key 40 adds {1}, the class it was
     * expected to extend.
     */
    @RBEntry("The validation class {0} cannot be found.")
    public static final String VALIDATION_CLASS_NOT_FOUND = "38";

    @RBEntry("The validation class {0} cannot be instantiated; it is an interface or is abstract.")
    public static final String VALIDATION_CLASS_INSTANTIATION_FAILED = "39";

    @RBEntry("The validation class {0} does not extend the class {1}.")
    public static final String VALIDATION_CLASS_DOESNT_EXTEND_RIGHT_CLASS = "40";

    @RBEntry("The validation class {0} does not have a valid, visible default, no-arg constructor.")
    public static final String VALIDATION_CLASS_ILLEGAL_ACCESS = "41";

    @RBEntry("LocationValidator was specified, but could not be instantiated.")
    public static final String LOCATION_VALIDATOR_INSTANTIATE_FAILED = "42";

    @RBEntry("The validation class {0} variable is undefined or empty.")
    public static final String NO_VALIDATION_CLASS_VARIABLE = "43";

    @RBEntry("Attempting to instantiate validator of class {0}.")
    public static final String TRY_VALIDATION_CLASS = "44";

    @RBEntry("Validator successfully created.")
    public static final String VALIDATOR_CREATED = "45";

    /**
     * {0} is the validator and {1} the directory it excluded.
     */
    @RBEntry("Directory validator {0} excluded the directory {1}.")
    public static final String VALIDATOR_EXCLUDED = "46";

    @RBEntry("Excluding directory {0} because it does not exist.")
    public static final String EXCLUDING_BC_DNE = "47";

    @RBEntry("Select Directory")
    public static final String SELECT_DIRECTORY = "48";

    @RBEntry("Specify Directory")
    public static final String SPECIFY_DIRECTORY = "49";

    /**
     * {0} and {1} are the names of the two list variables whose lengths were compared.
     */
    @RBEntry("The list variables {0} and {1} should have the same length but do not.")
    public static final String DIFFERENT_LIST_LENGTHS = "50";

    @RBEntry("The name of the variable into which the selected directory should be placed must be specified in the variable {0}.")
    public static final String RESULT_VAR_NAME_MISSING = "51";

    /**
     * LocaleChooser adds this as the caption above its locale check boxes.
     */
    @RBEntry("Select Locales")
    public static final String SELECT_LOCALES = "52";

    /**
     * {0} is the variable name and {1} the validator found in it.
     */
    @RBEntry("Variable {0} contained validator: {1}")
    public static final String VARIABLE_CONTAINED_VALIDATOR = "53";

    @RBEntry("This validation is disabled, found keyword: {0}")
    public static final String VALIDATION_DISABLED = "54";

    @RBEntry("Using default validator: {0}")
    public static final String USING_DEFAULT_VALIDATOR = "55";
}
