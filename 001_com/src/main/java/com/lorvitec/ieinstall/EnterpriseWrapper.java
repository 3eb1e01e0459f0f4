/*
 * Turns a flat list of installer string settings into two configured LDAP beans: an LdapUtilities
 * for binding to the user directory, and a WindchillLdapService holding WNC's own connection data
 * plus the directory's location and options. The constructor passes every argument to setupBeans.
 * That method creates both beans, then either hands off to setupDefaults when mode is "0" or
 * copies the separate directory and WNC values across. Flags arrive as strings where "1" means
 * set, and optional settings are gathered in a Hashtable passed to setAttributeMappings. Two
 * static builders return fixed user and group attribute tables keyed by WC_PROMPTED.WNC.jndi
 * names.
 */
package com.lorvitec.ieinstall;

import java.util.Hashtable;

/**
 *
 * This class sets up the beans used to bind to the LDAP user directory
 * and to configure WNC with its own data.
 *
 */
public class EnterpriseWrapper extends AbstractRepositoryWrapper {

    /**
     * A constructor
     */
    public EnterpriseWrapper(String adapterName, String containsGroups,
            String containsUsers, String groupFilter,
            String windowsServer, String ldapPort,
            String bindDN, String bindPass, String unusedFlag,
            String useAnonymousBind, String readOnly,
            String baseDN, String userFilter, String mode,
            String wncPrincipal, String wncPassword,
            String propertiesBaseDN, String windchillHostName,
            String windchillLdapPort, String windchillHost) throws Exception {

        // All configuration happens during construction, so any exception from a bean setter
        // propagates out of the constructor.
        setupBeans(adapterName, containsGroups, containsUsers, groupFilter,
                windowsServer, ldapPort, bindDN, bindPass, unusedFlag,
                useAnonymousBind, readOnly, baseDN, userFilter, mode,
                wncPrincipal, wncPassword, propertiesBaseDN,
                windchillHostName, windchillLdapPort, windchillHost);

    }

    private void setupBeans(String adapterName, String containsGroups,
                            String containsUsers, String groupFilter,
                            String windowsServer, String ldapPort,
                            String bindDN, String bindPass, String unusedFlag,
                            String useAnonymousBind, String readOnly,
                            String baseDN, String userFilter, String mode,
                            String wncPrincipal, String wncPassword,
                            String propertiesBaseDN, String windchillHostName,
                            String windchillLdapPort, String windchillHost)
                            throws Exception {

        // Both beans are created before either branch so that setupDefaults can rely on them
        // existing.
        ldapUtil = new LdapUtilities();
        wncLdap = new WindchillLdapService();

        // in the default mode the WNC LDAP settings are used
        // for the user directory as well
        if ("0".equals(mode)) {
            // Only mode exactly "0" takes this path; null or any other value, e.g. "2", uses the
            // explicit settings below. Returning here means bindDN, windowsServer, the filters and
            // the flags are ignored in this mode.
            setupDefaults(wncPrincipal, wncPassword, propertiesBaseDN,
                    windchillHostName, windchillLdapPort, baseDN, windchillHost);
            return;
        }

        // Credentials are copied unless the flag is exactly "1"; a null or "0" flag still copies
        // bindDN and bindPass, even when they are null.
        if (!"1".equals(useAnonymousBind)) {
            ldapUtil.setLdapUser(bindDN);
            ldapUtil.setLdapPassword(bindPass);
        }

        ldapUtil.setLdapHostname(windowsServer);
        ldapUtil.setLdapPort(ldapPort);
        ldapUtil.setLdapBaseDn(baseDN);
        wncLdap.setLdapUser(wncPrincipal);
        wncLdap.setLdapPassword(wncPassword);
        wncLdap.setLdapHostname(windchillHostName);
        wncLdap.setLdapPort(windchillLdapPort);
        wncLdap.setPropertiesBaseDn(propertiesBaseDN);
        // The user directory's base DN, host and port are recorded on the WNC bean too, so it
        // holds the directory's location as well as its own server.
        wncLdap.setUserDirectoryBaseDn(baseDN);
        wncLdap.setUserDirectoryHostName(windowsServer);
        wncLdap.setUserDirectoryPort(ldapPort);
        wncLdap.setWindchillHostname(windchillHost);
        // This branch uses setFullAdapterName with the caller's name, while setupDefaults calls
        // setAdapterName with a fixed name.
        wncLdap.setFullAdapterName(adapterName);

        // Only options that apply are put in; an absent key means that option is not set.
        Hashtable ht = new Hashtable();

        if ("1".equals(unusedFlag)) {
            // nothing to set
        }

        // readOnly, containsUsers, containsGroups, userFilter and groupFilter are dereferenced
        // directly, so each must be non-null in this mode or a NullPointerException ends
        // construction.
        if (readOnly.equals("1")) {
            ht.put("windchill.config.readOnly", "true");
        }

        // The flag is inverted: any value other than "1", e.g. "0" or "", records that the
        // directory holds no users.
        if (!containsUsers.equals("1")) {
            ht.put("windchill.config.doesNotContainUsers", "true");
        }

        if (!containsGroups.equals("1")) {
            ht.put("windchill.config.doesNotContainGroups", "true");
        }

        // Surrounding whitespace is dropped and a blank filter is left out; for example "  (cn=a*)
        // " is stored as "(cn=a*)", while "   " adds nothing.
        userFilter = userFilter.trim();
        if (!userFilter.equals("")) {
            ht.put("windchill.mapping.user.filter", userFilter);
        }

        groupFilter = groupFilter.trim();
        if (!groupFilter.equals("")) {
            ht.put("windchill.mapping.group.filter", groupFilter);
        }

        // Called even when the table is empty, so in this branch the bean always receives a
        // mappings object.
        wncLdap.setAttributeMappings(ht);

    }

    private void setupDefaults(String wncPrincipal, String wncPassword,
            String propertiesBaseDN, String windchillHostName,
            String windchillLdapPort, String baseDN, String windchillHost)
            throws Exception {

        // Both beans use the WNC principal, host and port, so the user directory is the WNC server
        // itself; only its base DN comes from baseDN rather than propertiesBaseDN.
        ldapUtil.setLdapUser(wncPrincipal);
        ldapUtil.setLdapPassword(wncPassword);
        ldapUtil.setLdapHostname(windchillHostName);
        ldapUtil.setLdapPort(windchillLdapPort);
        ldapUtil.setLdapBaseDn(baseDN);

        wncLdap.setLdapUser(wncPrincipal);
        wncLdap.setLdapPassword(wncPassword);
        wncLdap.setLdapHostname(windchillHostName);
        wncLdap.setLdapPort(windchillLdapPort);
        wncLdap.setPropertiesBaseDn(propertiesBaseDN);
        wncLdap.setUserDirectoryBaseDn(baseDN);
        wncLdap.setUserDirectoryHostName(windchillHostName);
        wncLdap.setUserDirectoryPort(windchillLdapPort);
        wncLdap.setWindchillHostname(windchillHost);
        // A fixed adapter name is used in default mode instead of one supplied by the caller.
        wncLdap.setAdapterName("EnterpriseLdap");

        Hashtable ht = new Hashtable();

        // Default mode always marks the directory as holding no groups, and sets no read-only,
        // user or filter options.
        ht.put("windchill.config.doesNotContainGroups", "true");

        wncLdap.setAttributeMappings(ht);

    }

    /**
     * Builds a new table on each call, so callers can edit the result without affecting later
     * calls. Keys are USER_MAPPING_ names and values are directory attribute names.
     */
    public static Hashtable<String, String> buildUserMappingDefaults() {

        Hashtable<String, String> mp = new Hashtable<String, String>();

        mp.put("WC_PROMPTED.WNC.jndi.USER_MAPPING_objectClass", "user");
        mp.put("WC_PROMPTED.WNC.jndi.USER_MAPPING_o", "company");
        // uid and uniqueIdAttribute both map to sAMAccountName, so the login name also serves as
        // the unique identifier.
        mp.put("WC_PROMPTED.WNC.jndi.USER_MAPPING_uid", "sAMAccountName");
        mp.put("WC_PROMPTED.WNC.jndi.USER_MAPPING_uniqueIdAttribute", "sAMAccountName");
        mp.put("WC_PROMPTED.WNC.jndi.USER_MAPPING_cn", "cn");
        mp.put("WC_PROMPTED.WNC.jndi.USER_MAPPING_mail", "mail");
        mp.put("WC_PROMPTED.WNC.jndi.USER_MAPPING_sn", "sn");
        mp.put("WC_PROMPTED.WNC.jndi.USER_MAPPING_userCertificate",
               "userCertificate");
        mp.put("WC_PROMPTED.WNC.jndi.USER_MAPPING_telephoneNumber",
               "telephoneNumber");
        mp.put("WC_PROMPTED.WNC.jndi.USER_MAPPING_facsimileTelephoneNumber",
               "facsimileTelephoneNumber");
        mp.put("WC_PROMPTED.WNC.jndi.USER_MAPPING_mobile", "mobile");
        mp.put("WC_PROMPTED.WNC.jndi.USER_MAPPING_postalAddress",
               "postalAddress");
        mp.put("WC_PROMPTED.WNC.jndi.USER_MAPPING_preferredLanguage",
               "preferredLanguage");

        return mp;

    }

    /**
     * Same pattern for groups: a fresh four-entry table in which members come from the member
     * attribute and groups are identified by sAMAccountName.
     */
    public static Hashtable<String, String> buildGroupMappingDefaults() {

        Hashtable<String, String> mp = new Hashtable<String, String>();

        mp.put("WC_PROMPTED.WNC.jndi.GROUP_MAPPING_objectClass", "group");
        mp.put("WC_PROMPTED.WNC.jndi.GROUP_MAPPING_uniqueIdAttribute",
               "sAMAccountName");
        mp.put("WC_PROMPTED.WNC.jndi.GROUP_MAPPING_uniqueMember", "member");
        mp.put("WC_PROMPTED.WNC.jndi.GROUP_MAPPING_description", "description");

        return mp;

    }

}
