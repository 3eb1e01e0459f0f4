/*
 * Declares the localized message texts for an LDAP directory setup flow. Each public constant is a
 * lookup key, and its default text sits in the RBEntry annotation beside it; a caller fetches the
 * text from the bundle by that key. The keys are numeric strings with gaps (for example 5, 22 and
 * 25 have no entry), so only the key value links a constant to its text, never its position. Texts
 * with a {0} marker expect one argument to be filled in at display time; the rest are shown as
 * they stand.
 */
package com.lorvitec.ieinstall;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * The RBUUID value matches this class's fully qualified name, which is also the base name that the
 * locale-suffixed bundles such as jndiResource_en_US share for ResourceBundle lookup.
 */
@RBUUID("com.lorvitec.ieinstall.jndiResource")
public final class jndiResource extends WTListResourceBundle
{
    /**
     * There are two connection failure texts: this general one, and key "1", which adds a reminder
     * about the bind type for the Enterprise repository case.
     */
    @RBEntry("There was a problem connecting to the Directory Server specified.  Check your login credentials and host information and try again.")
    public static final String COULD_NOT_CONNECT = "0";
    @RBEntry("There was a problem connecting to the Directory Server specified.  Check your login credentials and host information and try again.  Also be sure that you are allowed to bind to the repository using the selected type.")
    public static final String COULD_NOT_CONNECT_ENTERPRISE = "1";
    @RBEntry("Site Administrator Passwords do not match.")
    public static final String NON_MATCHING_PASSWORDS = "2";
    @RBEntry("To have Read/Write privileges, you may only bind as a user.")
    public static final String BIND_AS_ANONYMOUS = "3";
    @RBEntry("The Enterprise and Administrative Distinguished Names of User Base Entries cannot be equal.")
    public static final String ENTERPRISE_DN_EQUALS_ADMIN_DN = "4";
    /**
     * {0} takes one argument at display time. For example, given the label under key "7" it reads
     * "Specify a value for Enterprise Repository LDAP Server Host Name."
     */
    @RBEntry("Specify a value for {0}.")
    public static final String SPECIFY_VALUE = "6";
    /**
     * Keys "7" to "21" are short labels for input fields rather than full sentences, which makes
     * them fit as the {0} argument of SPECIFY_VALUE.
     */
    @RBEntry("Enterprise Repository LDAP Server Host Name")
    public static final String ENT_LDAP_HOST_NAME = "7";
    @RBEntry("Enterprise Repository LDAP Server Port Number")
    public static final String ENT_LDAP_PORT_NUM = "8";
    @RBEntry("Enterprise Repository LDAP User Distinguished Name")
    public static final String ENT_LDAP_USER_DN = "9";
    /**
     * ENT_PASSWORD and ADMIN_PASSWORD share the same default text but keep separate keys, so a
     * translation can label the two password fields differently.
     */
    @RBEntry("Password")
    public static final String ENT_PASSWORD = "10";
    @RBEntry("Enterprise Repository Distinguished Name of User Base Entries")
    public static final String ENT_USER_BASE_ENTRIES_DN = "11";
    @RBEntry("Administrative Repository User Distinguished Name")
    public static final String ADMIN_LDAP_USER_DN = "12";
    @RBEntry("Administrative Repository Distinguished Name of User Base Entries")
    public static final String ADMIN_USER_BASE_ENTRIES_DN = "13";
    @RBEntry("Password")
    public static final String ADMIN_PASSWORD = "14";
    /**
     * Keys "15" to "21" label the attribute mapping fields for users and groups, while the
     * repository fields above are split into Enterprise and Administrative sets.
     */
    @RBEntry("Object Class user mapping")
    public static final String USER_MAP_OBJECTCLASS = "15";
    @RBEntry("Organization user mapping")
    public static final String USER_MAP_O = "16";
    @RBEntry("Unique ID Attribute user mapping")
    public static final String USER_MAP_UIDATT = "17";
    @RBEntry("Unique ID user mapping")
    public static final String USER_MAP_UID = "18";
    @RBEntry("Object Class group mapping")
    public static final String GROUP_MAP_OBJECTCLASS = "19";
    @RBEntry("Unique ID Attribute group mapping")
    public static final String GROUP_MAP_UIDATT = "20";
    @RBEntry("Unique Member group mapping")
    public static final String GROUP_MAP_UNIQUEMEM = "21";
    @RBEntry("Specify the contents of this repository - Users, Groups, or both.")
    public static final String SPECIFY_USERS_OR_GROUPS = "23";
    @RBEntry("The specified Directory Server is not running.")
    public static final String DIRECTORY_SERVER_NOT_RUNNING = "24";
    @RBEntry("You do not have write permissions to the specified Directory Server.")
    public static final String NO_WRITE_PERMISSIONS = "26";
    @RBEntry("The Distinguished Name of User Base Entries you specified does not exist.  Read only permissions requires an existing Base DN.")
    public static final String READ_ONLY_NONEXISTING_DN = "27";
    @RBEntry("Invalid user credentials.  Check values and try again.")
    public static final String INVALID_CREDENTIALS = "28";
    /**
     * Keys "29" to "35" are progress and success texts rather than errors: 29 pairs with 31, 30
     * with 32, and both 33 and 34 with 35.
     */
    @RBEntry("Creating Administrative Repository...")
    public static final String CREATE_ADMIN_REP = "29";
    @RBEntry("Creating Enterprise Repository...")
    public static final String CREATE_ENTERPRISE_REP = "30";
    @RBEntry("Administrative Respository successfully created.")
    public static final String CREATE_ADMIN_REP_SUCCESS = "31";
    @RBEntry("Enterprise Repository successfully created.")
    public static final String CREATE_ENTERPRISE_REP_SUCCESS = "32";
    @RBEntry("Creating Windchill administrator in the Enterprise Repository...")
    public static final String CREATE_ADMIN_ENT = "33";
    @RBEntry("Creating Windchill administrator in the Administrative Repository...")
    public static final String CREATE_ADMIN_ADMIN = "34";
    @RBEntry("Winchill administrator successfully created.")
    public static final String CREATE_ADMIN_SUCCESS = "35";
    /**
     * This key is for a port containing non-digit characters; key "41" is the more general
     * invalid-port text.
     */
    @RBEntry("Your LDAP Server Port must only contain numbers.")
    public static final String INVALID_PORT_VALUE = "36";
    @RBEntry("Cannot find the host specified.  Specify a different host.")
    public static final String INVALID_HOST = "37";
    @RBEntry("The password field is empty.  Specify a password.")
    public static final String SPECIFY_PASSWORD = "38";
    @RBEntry("The User Distinguished Name you specified is invalid.  Confirm that it is properly structured.")
    public static final String MALFORMED_USER_DN = "39";
    @RBEntry("The Distinguished Name of User Base Entries you specified is invalid.  Confirm that it is properly structured.")
    public static final String MALFORMED_BASE_DN = "40";
    @RBEntry("The specified port is invalid. ")
    public static final String INVALID_PORT = "41";
    @RBEntry("Field cannot be empty.")
    public static final String EMPTY_FIELD = "42";
    @RBEntry("Invalid DNS registered hostname specified.")
    public static final String INVALID_DNS_REGISTERED_HOSTNAME = "43";
    @RBEntry("Input is not enabled.")
    public static final String INPUT_NOT_ENABLED = "44";
    @RBEntry("The Site Administrator Distinguished Name cannot be empty. Specify a value.")
    public static final String EMPTY_SITE_ADMIN_DN = "45";
    @RBEntry("A user with those login credentials does not exist in the specified repository.")
    public static final String SITE_ADMIN_NONEXISTANT = "46";
    /**
     * The 1-20 character range appears only in this message text; no check for it is part of this
     * bundle.
     */
    @RBEntry("Invalid password specified.  Ensure that it is within 1-20 characters.")
    public static final String INVALID_PASSWORD = "47";
    /**
     * Keys "48" to "50" form a separate start, success and failure set for a second administrator
     * user.
     */
    @RBEntry("Creating the Cognos administrator in the Administrative repository...")
    public static final String CREATING_COGNOS_USER = "48";
    @RBEntry("Cognos administrator user successfully created.")
    public static final String COGNOS_USER_SUCCESSFUL = "49";
    @RBEntry("Error creating Cognos administrator user - user may already exist.")
    public static final String COG_ADMIN_ERROR = "50";
    @RBEntry("You cannot create a new Site Administrator because the Enterprise repository is configured with Read Only permissions.  Either return to the previous screen and enable Read/Write permissions or choose an existing user.")
    public static final String CREATE_NEW_READ_ONLY = "51";
    /**
     * {0} receives the distinguished name. The embedded newline splits the text into two lines,
     * with the name shown in quotes, and key "53" holds the matching title.
     */
    @RBEntry("The Base Distinguished Name of User Entries \"{0}\" already exists.  \nIf you do not wish to overwrite it, return to this screen and choose a different Distinguished Name.  Otherwise it will be overwritten when the install begins.")
    public static final String DN_ALREADY_EXISTS = "52";
    @RBEntry("Existing Distinguished Name")
    public static final String DN_ALREADY_EXISTS_TITLE = "53";
    @RBEntry("The Enterprise Adapter Name field is empty.  Specify an Enterprise Adapter Name.")
    public static final String EMPTY_ADAPTER_NAME = "54";
    /**
     * Keys "55" and "60" both cover choosing the local directory before it has been installed: one
     * for Read Only binding, the other for reusing an existing user.
     */
    @RBEntry("You cannot bind with Read Only permissions to your local LDAP because it has not yet been installed. Either bind with Read or Write permissions or select a different LDAP host.")
    public static final String READ_ONLY_WHEN_INSTALLING_WINDCHILLDS = "55";
    @RBEntry("Error creating Site Administrator.")
    public static final String CREATE_ADMIN_FAILURE = "56";
    @RBEntry("Skipping Site Admin creation because the user already exists.")
    public static final String SKIP_CREATE_SITE_ADMIN = "57";
    @RBEntry("The specified user is not a valid Site Administrator.  To make this user a Site Administrator, you must bind to the specified repository with Read/Write permissions.")
    public static final String INVALID_SITE_ADMIN = "58";
    @RBEntry("The specified user is not unique.  The Site Administrator must be unique across both the Administrative and Enterprise repositories. ")
    public static final String NON_UNIQUE_SITE_ADMIN = "59";
    @RBEntry("You cannot use an existing user on your local LDAP because it has not yet been installed. Either create a new user or select a different repository.")
    public static final String USE_EXISTING_USER_WHEN_INSTALLING_WINDCHILLDS = "60";
    @RBEntry("The specified user already exists in the selected repository.  Either create a different user or attempt to use the existing user for a Site Administrator.")
    public static final String USER_ALREADY_EXISTS = "61";
    /**
     * Keys "62" and "63" differ only in the repository named, and both state the rule of a single
     * Site Administrator across both repositories.
     */
    @RBEntry("A user with the directory attributes required for a Windchill Site Administrator already exists in the Enterprise repository.  Only one Site Administrator may exist across both the Administrative and Enterprise repositories.")
    public static final String EXISTING_SITE_ADMIN_IN_ENTERPRISE = "62";
    @RBEntry("A user with the directory attributes required for a Windchill Site Administrator already exists in the Administrative repository.  Only one Site Administrator may exist across both the Administrative and Enterprise repositories.")
    public static final String EXISTING_SITE_ADMIN_IN_ADMINISTRATIVE = "63";
    @RBEntry("The specified user cannot be used as a Site Administrator.  Select a user who has not been assigned to an organization.")
    public static final String INVALID_SITE_ADMIN_ATTR = "64";
    @RBEntry("You cannot use an existing user on an Active Directory Server.  Either configure the Enterprise repository to a different server or choose a different repository for the Site Administrator.")
    public static final String ADS_USE_EXISTING = "65";
    @RBEntry("A user with the specified name already exists in the Administrative repository.  Either create a different user or attempt to use the existing user for a Site Administrator.")
    public static final String USER_ALREADY_EXISTS_ADMIN = "66";
    @RBEntry("A user with the specified name already exists in the Enterprise repository.  Either create a different user or attempt to use the existing user for a Site Administrator.")
    public static final String USER_ALREADY_EXISTS_ENT = "67";
    @RBEntry("Invalid password specified.  The password cannot contain the character \"^\".")
    public static final String INVALID_PASSWORD_CHARS = "68";
    /**
     * The text ends with a colon and has no placeholder, so any field name or value shown after it
     * must be appended by the caller.
     */
    @RBEntry("This field must contain an LDAP attribute name that starts with a letter:")
    public static final String AD_ATTR_NAME_MUST_START_WITH_LETTER = "69";
    /**
     * The text embeds an HTML <br> tag, so it breaks into two lines only where it is displayed as
     * HTML.
     */
    @RBEntry("Only alpha-numeric or hyphen characters are allowed in LDAP attribute names. No spaces are allowed.<br>This field must contain a valid LDAP attribute name:")
    public static final String AD_LDAP_ATTR_NAME_INVALID_CHARACTERS = "70";
}
