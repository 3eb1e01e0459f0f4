package com.lorvitec.ieinstall;

/**
 * Every constant here is a "WC_PROMPTED." property key, and interface fields are public static
 * final without saying so. Most keys sit under "WC_PROMPTED.WNC.jndi.". The admin host and port
 * use "WC_PROMPTED.ie.ldap." and the Cognos keys use "WC_PROMPTED.wbr.", so code that picks keys
 * by the "WNC.jndi" prefix will not find those. The radio button keys come in pairs that are
 * alternatives of one choice: bind anonymous or as user, read-only or read-write, ADS or other,
 * create new or use existing, admin or enterprise repository. The check box keys for users and
 * groups are independent of each other.
 */
public interface JNDIVariables {

    /**
     * Indicates if the user has selected to enable enterprise configuration
     */
    
    public static final String ENABLE_ENTERPRISE_CONFIG = "WC_PROMPTED.enableEnterpriseConfigField";


    /* enterprise: the LDAP server hostname */
    public static final String ENT_LDAP_HOST_NAME = "WC_PROMPTED.WNC.jndi.enterprise.ldapServerHostName";

    /* enterprise: the LDAP server port */
    public static final String ENT_LDAP_PORT_NUM = "WC_PROMPTED.WNC.jndi.enterprise.ldapServerPort";

    /* enterprise: the friendly name for this adapter. */
    public static final String ENT_LDAP_ADAPTER_NAME = "WC_PROMPTED.WNC.jndi.enterprise.adapterName";

    /* enterprise: the radio button for anonymous bind*/
    public static final String ENT_RAD_LDAP_BIND_ANONYMOUS = "WC_PROMPTED.WNC.jndi.enterprise.radLdapBind.anonymous";

    /* enterprise: the radio button for user*/
    public static final String ENT_RAD_LDAP_BIND_USER = "WC_PROMPTED.WNC.jndi.enterprise.radLdapBind.user";

    /* enterprise: the DN of the user to bind to the server. */
    public static final String ENT_LDAP_USER_DN = "WC_PROMPTED.WNC.jndi.enterprise.ldapUserDn";

    /* enterprise: the the bind password. */
    public static final String ENT_PASSWORD = "WC_PROMPTED.WNC.jndi.enterprise.password";

    /* enterprise: the radio button for read-only */
    public static final String ENT_RAD_REP_PRIVILEGES_R = "WC_PROMPTED.WNC.jndi.enterprise.radRepPrivileges.readOnly";

    /* enterprise: the radio button for read and write */
    public static final String ENT_RAD_REP_PRIVILEGES_RW = "WC_PROMPTED.WNC.jndi.enterprise.radRepPrivileges.readWrite";

    /* enterprise: the check box for users */
    public static final String ENT_CHK_REP_CONTAINS_USERS = "WC_PROMPTED.WNC.jndi.enterprise.chkRepContains.users";

    /* enterprise: the check box for groups */
    public static final String ENT_CHK_REP_CONTAINS_GROUPS = "WC_PROMPTED.WNC.jndi.enterprise.chkRepContains.groups";

    /* enterprise: the radio button for ADS */
    public static final String ENT_RAD_DS_TYPE_ADS = "WC_PROMPTED.WNC.jndi.enterprise.radDSType.ADS";

    /* enterprise: the radio button for other */
    public static final String ENT_RAD_DS_TYPE_OTHER = "WC_PROMPTED.WNC.jndi.enterprise.radDSType.other";

    /* enterprise: the user base entries DN */
    public static final String ENT_USER_BASE_ENTRIES_DN = "WC_PROMPTED.WNC.jndi.enterprise.userBaseEntriesDN";

    /* enterprise: the group filter */
    public static final String ENT_GROUP_FILTER = "WC_PROMPTED.WNC.jndi.enterprise.groupFilter";

    /* enterprise: the user filter */
    public static final String ENT_USER_FILTER = "WC_PROMPTED.WNC.jndi.enterprise.userFilter";

    /* admin: the bind password */
    public static final String ADMIN_PASSWORD = "WC_PROMPTED.WNC.jndi.admin.password";

    /* admin: the bind userDN */
    public static final String ADMIN_LDAP_USER_DN = "WC_PROMPTED.WNC.jndi.admin.ldapUserDn";

    /* admin: the userBaseEntries DN */
    public static final String ADMIN_USER_BASE_ENTRIES_DN = "WC_PROMPTED.WNC.jndi.admin.userBaseEntriesDN";

    /* admin: the hostname */
    public static final String ADMIN_HOST =
            "WC_PROMPTED.ie.ldap.serverHostName";
 
    /* admin: the port */
    public static final String ADMIN_PORT =
            "WC_PROMPTED.ie.ldap.serverPort";


	/*-----------------------------------------------------------------*/

    /* site admin: the admin radio button for create new */
    public static final String SITEADMIN_RAD_CREATE_NEW = "WC_PROMPTED.WNC.jndi.siteAdmin.radAdmin.createNew";

    /* site admin: the admin radio button for use existing */
    public static final String SITEADMIN_RAD_USE_EXISTING = "WC_PROMPTED.WNC.jndi.siteAdmin.radAdmin.useExisting";

    /* site admin: the repository radio button for admin */
    public static final String SITEADMIN_RAD_REPOSITORY_ADMIN = "WC_PROMPTED.WNC.jndi.siteAdmin.radRepository.admin";

    /* site admin: the repository radio button for enterprise */
    public static final String SITEADMIN_RAD_REPOSITORY_ENT = "WC_PROMPTED.WNC.jndi.siteAdmin.radRepository.enterprise";

    /* site admin: the DN of admin account */
    public static final String SITEADMIN_ACCOUNT_DN = "WC_PROMPTED.WNC.jndi.siteAdmin.DNOfAdminAccount";

    /* site admin: the password */
    public static final String SITEADMIN_PASSWORD = "WC_PROMPTED.WNC.jndi.siteAdmin.password";

    /* site admin: the verify password */
    public static final String SITEADMIN_VERIFY_PASSWORD = "WC_PROMPTED.WNC.jndi.siteAdmin.verifyPassword";

	/*-----------------------------------------------------------------*/

    /* wbr: the Cognos user idname*/
    public static final String COGNOS_ADMIN_ID = "WC_PROMPTED.wbr.cognos.admin.uid";

    /* wbr: the Cognos user password*/
    public static final String COGNOS_ADMIN_PW = "WC_PROMPTED.wbr.cognos.admin.password";

	/*-----------------------------------------------------------------*/

    /* 1 */
    public static final String USER_MAP_OBJCLASS =
            "WC_PROMPTED.WNC.jndi.USER_MAPPING_objectClass";

    /* 2 */
    public static final String USER_MAP_O =
            "WC_PROMPTED.WNC.jndi.USER_MAPPING_o";

    /* 3 */
    public static final String USER_MAP_UID =
            "WC_PROMPTED.WNC.jndi.USER_MAPPING_uid";

    /* 4 */
    public static final String USER_MAP_UIDATT =
            "WC_PROMPTED.WNC.jndi.USER_MAPPING_uniqueIdAttribute";

    /* 5: User Name */
    public static final String USER_MAP_CN =
            "WC_PROMPTED.WNC.jndi.USER_MAPPING_cn";

    /* 6 */
    public static final String USER_MAP_MAIL =
            "WC_PROMPTED.WNC.jndi.USER_MAPPING_mail";

    /* 7 */
    public static final String USER_MAP_SN =
            "WC_PROMPTED.WNC.jndi.USER_MAPPING_sn";

    /* 8 */
    public static final String USER_MAP_USERCERT =
            "WC_PROMPTED.WNC.jndi.USER_MAPPING_userCertificate";

    /* 9 */
    public static final String USER_MAP_PHONE =
            "WC_PROMPTED.WNC.jndi.USER_MAPPING_telephoneNumber";

    /* 10 */
    public static final String USER_MAP_FAX =
            "WC_PROMPTED.WNC.jndi.USER_MAPPING_facsimileTelephoneNumber";

    /* 11 */
    public static final String USER_MAP_MOBILE =
            "WC_PROMPTED.WNC.jndi.USER_MAPPING_mobile";

    /* 12 */
    public static final String USER_MAP_POSTAL =
            "WC_PROMPTED.WNC.jndi.USER_MAPPING_postalAddress";

    /* 13 */
    public static final String USER_MAP_PREFLANG =
            "WC_PROMPTED.WNC.jndi.USER_MAPPING_preferredLanguage";

    /**
     * The array order follows the numbered comments above, so index 0 is objectClass (1) and index
     * 12 is preferredLanguage (13). A new user mapping key is part of this list only if it is also
     * added here, and inserting it mid-list shifts every later index. The group list below follows
     * the same rule.
     */
    public static final String USER_MAP_LIST[] = { USER_MAP_OBJCLASS, USER_MAP_O,
    		USER_MAP_UID, USER_MAP_UIDATT, USER_MAP_CN, USER_MAP_MAIL, USER_MAP_SN,
            USER_MAP_USERCERT, USER_MAP_PHONE, USER_MAP_FAX, USER_MAP_MOBILE,
            USER_MAP_POSTAL, USER_MAP_PREFLANG };

    /* 1 */
    public static final String GROUP_MAP_OBJCLASS =
            "WC_PROMPTED.WNC.jndi.GROUP_MAPPING_objectClass";

    /* 2 */
    public static final String GROUP_MAP_UIDATT =
            "WC_PROMPTED.WNC.jndi.GROUP_MAPPING_uniqueIdAttribute";

    /* 3 */
    public static final String GROUP_MAP_UNIQUEMEM =
            "WC_PROMPTED.WNC.jndi.GROUP_MAPPING_uniqueMember";

    /* 4 */
    public static final String GROUP_MAP_DESC =
            "WC_PROMPTED.WNC.jndi.GROUP_MAPPING_description";

    /* The group mappings */
    public static final String GROUP_MAP_LIST[] = { GROUP_MAP_OBJCLASS, GROUP_MAP_UIDATT,
    		GROUP_MAP_UNIQUEMEM, GROUP_MAP_DESC };
    
}
