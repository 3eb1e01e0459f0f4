/*
 * Configures two LDAP-backed JNDI repositories and a default site administrator from the command
 * line. main parses key=value arguments into local strings and passes them to setupLdap, which
 * runs three steps in a fixed order: the administrative repository, the enterprise repository,
 * then the site admin. Each repository step builds a wrapper, keeps it in a field, creates the
 * base DN when it is missing and then creates the service. createSiteAdmin then picks one of the
 * two stored wrappers using "1" flags and adds the admin entry to it, so it depends on both
 * earlier steps having run.
 */
package com.lorvitec.ieinstall;

import com.lorvitec.util.IEMessage;

/**
 * This class creates the two types of Repositories used in the JNDI
 * support:
 * 
 * Administrative Repository
 * Enterprise Repository 
 */
public class JNDIWorkAction {

	/**
	 * Set by createAdministrativeRepository and read by createSiteAdmin; it stays null until that
	 * step runs.
	 */
	private AdministrativeWrapper administrativeWrapper;
	/**
	 * Set by createEnterpriseRepository and read by createSiteAdmin when the site admin goes into
	 * the enterprise repository.
	 */
	private EnterpriseWrapper enterpriseWrapper;
	/**
	 * Resource bundle name passed to IEMessage for every progress message; the numeric strings
	 * used with it are keys into this bundle.
	 */
	private final static String RESOURCE = "com.lorvitec.ieinstall.jndiResource";
	

	/**
	 * Exceptions from the repository steps are not caught here, so a failure in the administrative
	 * step ends the run before the enterprise and site-admin steps.
	 */
	public static void main(String args[]) throws Exception {

		// Every option starts as null, and any key that is not supplied reaches setupLdap as null.
		String enableEnterpriseConfigField = null, ldapManagerDn = null, ldapManagerPw = null,
			ldapPropertyBaseDn = null, ldapServerHostName = null, ldapServerPort = null,
			wncAdminLdapPassword = null, wncAdminLdapUserDn = null, wncAdminUserBaseEntriesDn = null,
			wncEnterpriseAdapterName = null, wncEnterpriseChkRepContainsGroups = null,
			wncEnterpriseChkRepContainsUsers = null, wncEnterpriseGroupFilter = null,
			wncEnterpriseLdapServerHostName = null, wncEnterpriseLdapServerPort = null,
			wncEnterpriseLdapUserDn = null, wncEnterprisePassword = null, wncEnterpriseRadDSTypeADS = null,
			wncEnterpriseRadLdapBindAnonymous = null, wncSiteAdminRadRepositoryAdmin = null,
			wncEnterpriseRadRepPrivilegesReadOnly = null, wncEnterpriseRadRepPrivilegesReadWrite = null,
			wncEnterpriseUserBaseEntriesDn = null, wncEnterpriseUserFilter = null,
			wncSiteAdminDNOfAdminAccount = null, wncSiteAdminPassword = null,
			wncUserMappingUniqueIdAttribute = null, wtRmiServerHostname = null;
		
		JNDIWorkAction jwa = new JNDIWorkAction();

		// Each argument has the form key=value and is matched by prefix, with the '=' included, so
		// the key "...ReadOnly=" cannot also match "...ReadWrite=". Only the text after the prefix
		// is kept, so a value may contain '=': "ieLdapManagerDn=cn=root" gives "cn=root". If a key
		// repeats, the last occurrence wins.
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("enableEnterpriseConfigField=")) {
				enableEnterpriseConfigField =
					args[i].substring("enableEnterpriseConfigField=".length());
				continue;
			}
			if (args[i].startsWith("ieLdapManagerDn=")) {
				ldapManagerDn =
					args[i].substring("ieLdapManagerDn=".length());
				continue;
			}
			if (args[i].startsWith("ieLdapManagerPw=")) {
				ldapManagerPw =
					args[i].substring("ieLdapManagerPw=".length());
				continue;
			}
			if (args[i].startsWith("ieLdapPropertyBaseDn=")) {
				ldapPropertyBaseDn =
					args[i].substring("ieLdapPropertyBaseDn=".length());
				continue;
			}
			if (args[i].startsWith("ieLdapServerHostName=")) {
				ldapServerHostName =
					args[i].substring("ieLdapServerHostName=".length());
				continue;
			}
			if (args[i].startsWith("ieLdapServerPort=")) {
				ldapServerPort =
					args[i].substring("ieLdapServerPort=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiAdminLdapPassword=")) {
				wncAdminLdapPassword =
					args[i].substring("wncJndiAdminLdapPassword=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiAdminLdapUserDn=")) {
				wncAdminLdapUserDn =
					args[i].substring("wncJndiAdminLdapUserDn=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiAdminUserBaseEntriesDn=")) {
				wncAdminUserBaseEntriesDn =
					args[i].substring("wncJndiAdminUserBaseEntriesDn=".length());
				continue;
			}
	
			if(args[i].startsWith("wncJndiEnterpriseAdapterName=")) {
				wncEnterpriseAdapterName =
					args[i].substring("wncJndiEnterpriseAdapterName=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiEnterpriseChkRepContainsGroups=")) {
				wncEnterpriseChkRepContainsGroups =
					args[i].substring("wncJndiEnterpriseChkRepContainsGroups=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiEnterpriseChkRepContainsUsers=")) {
				wncEnterpriseChkRepContainsUsers =
					args[i].substring("wncJndiEnterpriseChkRepContainsUsers=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiEnterpriseGroupFilter=")) {
				wncEnterpriseGroupFilter =
					args[i].substring("wncJndiEnterpriseGroupFilter=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiEnterpriseLdapServerHostName=")) {
				wncEnterpriseLdapServerHostName =
					args[i].substring("wncJndiEnterpriseLdapServerHostName=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiEnterpriseLdapServerPort=")) {
				wncEnterpriseLdapServerPort =
					args[i].substring("wncJndiEnterpriseLdapServerPort=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiEnterpriseLdapUserDn=")) {
				wncEnterpriseLdapUserDn =
					args[i].substring("wncJndiEnterpriseLdapUserDn=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiEnterprisePassword=")) {
				wncEnterprisePassword =
					args[i].substring("wncJndiEnterprisePassword=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiEnterpriseRadDSTypeADS=")) {
				wncEnterpriseRadDSTypeADS =
					args[i].substring("wncJndiEnterpriseRadDSTypeADS=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiEnterpriseRadLdapBindAnonymous=")) {
				wncEnterpriseRadLdapBindAnonymous =
					args[i].substring("wncJndiEnterpriseRadLdapBindAnonymous=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiSiteAdminRadRepositoryAdmin=")) {
				wncSiteAdminRadRepositoryAdmin =
					args[i].substring("wncJndiSiteAdminRadRepositoryAdmin=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiEnterpriseRadRepPrivilegesReadOnly=")) {
				wncEnterpriseRadRepPrivilegesReadOnly =
					args[i].substring("wncJndiEnterpriseRadRepPrivilegesReadOnly=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiEnterpriseRadRepPrivilegesReadWrite=")) {
				wncEnterpriseRadRepPrivilegesReadWrite =
					args[i].substring("wncJndiEnterpriseRadRepPrivilegesReadWrite=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiEnterpriseUserBaseEntriesDn=")) {
				wncEnterpriseUserBaseEntriesDn =
					args[i].substring("wncJndiEnterpriseUserBaseEntriesDn=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiEnterpriseUserFilter=")) {
				wncEnterpriseUserFilter =
					args[i].substring("wncJndiEnterpriseUserFilter=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiSiteAdminDNOfAdminAccount=")) {
				wncSiteAdminDNOfAdminAccount =
					args[i].substring("wncJndiSiteAdminDNOfAdminAccount=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiSiteAdminPassword=")) {
				wncSiteAdminPassword =
					args[i].substring("wncJndiSiteAdminPassword=".length());
				continue;
			}
			if (args[i].startsWith("wncJndiUserMappingUniqueIdAttribute=")) {
				wncUserMappingUniqueIdAttribute =
					args[i].substring("wncJndiUserMappingUniqueIdAttribute=".length());
				continue;
			}

			if (args[i].startsWith("wtRmiServerHostname=")) {
				wtRmiServerHostname =
					args[i].substring("wtRmiServerHostname=".length());
				continue;
			}
		
			// Only arguments that match none of the known prefixes reach this line; they are
			// echoed to standard error and otherwise ignored.
			System.err.println(args[i]);
        
		} // end for

		// configure ldap repositories
		jwa.setupLdap(enableEnterpriseConfigField,
			ldapManagerDn,
			ldapManagerPw,
			ldapPropertyBaseDn,
			ldapServerHostName,
			ldapServerPort,
			wncAdminLdapUserDn,
			wncAdminLdapPassword,
			wncAdminUserBaseEntriesDn,
			wncEnterpriseAdapterName,
			wncEnterpriseChkRepContainsGroups,
			wncEnterpriseChkRepContainsUsers,
			wncEnterpriseGroupFilter,
			wncEnterpriseLdapServerHostName,
			wncEnterpriseLdapServerPort,
			wncEnterpriseLdapUserDn,
			wncEnterprisePassword,
			wncEnterpriseRadDSTypeADS,
			wncEnterpriseRadLdapBindAnonymous,
			wncSiteAdminRadRepositoryAdmin,
			wncEnterpriseRadRepPrivilegesReadOnly,
			wncEnterpriseRadRepPrivilegesReadWrite,
			wncEnterpriseUserBaseEntriesDn,
			wncEnterpriseUserFilter,
			wncSiteAdminDNOfAdminAccount,
			wncSiteAdminPassword,
			wncUserMappingUniqueIdAttribute,
			wtRmiServerHostname);
		
	}  // end main()


	/**
	 * Fans the parsed options out to the three steps. The order matters: createSiteAdmin reads the
	 * wrapper fields that the two create calls assign. Some options go to more than one step, such
	 * as the admin user base DN and the enterprise read-only flag, which createSiteAdmin also
	 * uses.
	 */
	private void setupLdap(String enableEnterpriseConfigField,
			String ldapManagerDn,
			String ldapManagerPw,
			String ldapPropertyBaseDn,
			String ldapServerHostName,
			String ldapServerPort,
			String wncAdminLdapUserDn,
			String wncAdminLdapPassword,
			String wncAdminUserBaseEntriesDn,
			String wncEnterpriseAdapterName,
			String wncEnterpriseChkRepContainsGroups,
			String wncEnterpriseChkRepContainsUsers,
			String wncEnterpriseGroupFilter,
			String wncEnterpriseLdapServerHostName,
			String wncEnterpriseLdapServerPort,
			String wncEnterpriseLdapUserDn,
			String wncEnterprisePassword,
			String wncEnterpriseRadDSTypeADS,
			String wncEnterpriseRadLdapBindAnonymous,
			String wncSiteAdminRadRepositoryAdmin,
			String wncEnterpriseRadRepPrivilegesReadOnly,
			String wncEnterpriseRadRepPrivilegesReadWrite,
			String wncEnterpriseUserBaseEntriesDn,
			String wncEnterpriseUserFilter,
			String wncSiteAdminDNOfAdminAccount,
			String wncSiteAdminPassword,
			String wncUserMappingUniqueIdAttribute,
			String wtRmiServerHostname)  
			throws Exception  {

		// create the 'admin' JNDI repository
		createAdministrativeRepository(ldapServerHostName,
			wncAdminLdapUserDn,
			wncAdminLdapPassword,
			ldapServerPort,
			wncAdminUserBaseEntriesDn,
			ldapManagerDn,
			ldapManagerPw,
			ldapPropertyBaseDn,
			wtRmiServerHostname);

		// create the 'enterprise' JNDI repository
		createEnterpriseRepository(wncEnterpriseAdapterName,
			wncEnterpriseChkRepContainsGroups,
			wncEnterpriseChkRepContainsUsers,
			wncEnterpriseGroupFilter,
			wncEnterpriseLdapServerHostName,
			wncEnterpriseLdapServerPort,
			wncEnterpriseLdapUserDn,
			wncEnterprisePassword,
			wncEnterpriseRadDSTypeADS, 
			wncEnterpriseRadLdapBindAnonymous, 
			wncEnterpriseRadRepPrivilegesReadOnly, 
			wncEnterpriseRadRepPrivilegesReadWrite, 
			wncEnterpriseUserBaseEntriesDn,
			wncEnterpriseUserFilter,
			wncUserMappingUniqueIdAttribute,
			enableEnterpriseConfigField,
			ldapManagerDn,
			ldapManagerPw,
			ldapPropertyBaseDn,
			ldapServerHostName,
			ldapServerPort,
			wtRmiServerHostname);
		
		// create the default site-admin account
		createSiteAdmin(wncSiteAdminRadRepositoryAdmin,
			wncAdminUserBaseEntriesDn,
			wncEnterpriseRadRepPrivilegesReadOnly,
			wncEnterpriseUserBaseEntriesDn,
			wncSiteAdminDNOfAdminAccount,
			wncSiteAdminPassword);

	} // end setupLdap()
	

	/**
	 * Creates the Administrative Repository, including its base DN if missing.
	 */
	private void createAdministrativeRepository(String wtAdminLdapServerHostName,
			String wncAdminLdapUserDn,
			String wncAdminLdapPassword,
			String wtAdminLdapServerPort,
			String wtAdminUserBaseEntriesDn,
			String ldapManagerDn,
			String ldapManagerPw,
			String ldapPropertyBaseDn,
			String wtRmiServerHostname) 
			throws Exception {

		// Prints the localized message for key 29 before any LDAP work starts. Key 31 marks the
		// end of this step.
		String value = IEMessage.getLocalizedMessage(RESOURCE, "29", null);
		System.out.println(value);

		// Replaces any earlier wrapper in the field. createSiteAdmin later uses this same
		// instance.
		administrativeWrapper = new AdministrativeWrapper(wtAdminLdapServerHostName, 
				wncAdminLdapUserDn,
				wncAdminLdapPassword,
				wtAdminLdapServerPort,
				wtAdminUserBaseEntriesDn,
				ldapManagerDn,
				ldapManagerPw,
				ldapPropertyBaseDn,
				wtRmiServerHostname);         		
		
		// create the base DN if it does not exist yet
		if (!administrativeWrapper.baseDnExists()) {
           	// Runs only when baseDnExists reports false, so an existing base DN is left alone.
           	administrativeWrapper.createDn();
        }

		// create user service
        administrativeWrapper.createService();

        String url = "ldap://"+ wtAdminLdapServerHostName + ":" + wtAdminLdapServerPort + "/" 
        	+ wtAdminUserBaseEntriesDn;

		value = IEMessage.getLocalizedMessage(RESOURCE, "31", null);
		System.out.println(value);
		
	} // end createAdministrativeRepository()



	/**
	 * Creates the Enterprise Repository JNDI
	 */
	private void createEnterpriseRepository(String enterpriseAdapterName,
			String enterpriseChkRepContainsGroups,
			String enterpriseChkRepContainsUsers,
			String enterpriseGroupFilter,
			String enterpriseLdapServerHostname,
			String enterpriseLdapServerPort,
			String enterpriseLdapUserDn,
			String enterprisePassword,
			String enterpriseRadDSTypeADS,
			String enterpriseRadLdapBindAnonymous,
			String enterpriseRadRepPrivilegesReadOnly,
			String enterpriseRadRepPrivilegesReadWrite,
			String enterpriseUserBaseEntriesDn,
			String enterpriseUserFilter,
			String userMappingUniqueIdAttribute,
			String enableEnterpriseConfigField,
			String ldapManagerDn,
			String ldapManagerPw,
			String ldapPropertyBaseDn,
			String adminLdapServerHostName,
			String adminLdapServerPort,
			String wtRmiServerHostname) 
			throws Exception {
	      
		// Key 30 opens the enterprise step and key 32 closes it.
		String value = IEMessage.getLocalizedMessage(RESOURCE, "30", null);
		System.out.println(value);

		// The read-write flag is not passed to the wrapper. It is used only in the base DN check
		// below.
		enterpriseWrapper = new EnterpriseWrapper(enterpriseAdapterName, 
				enterpriseChkRepContainsGroups,
				enterpriseChkRepContainsUsers,
				enterpriseGroupFilter,
				enterpriseLdapServerHostname, 
				enterpriseLdapServerPort,
				enterpriseLdapUserDn,
				enterprisePassword,
				enterpriseRadDSTypeADS,
				enterpriseRadLdapBindAnonymous,
				enterpriseRadRepPrivilegesReadOnly,
				enterpriseUserBaseEntriesDn,
				enterpriseUserFilter,
				enableEnterpriseConfigField,
				ldapManagerDn,
				ldapManagerPw,
				ldapPropertyBaseDn,
				adminLdapServerHostName,
				adminLdapServerPort,
				wtRmiServerHostname);

		// create the base DN only if it is missing and the repository is writable
		if (!enterpriseWrapper.baseDnExists() &&
				"1".equals(enterpriseRadRepPrivilegesReadWrite) ) {
           	// Needs both a missing base DN and a read-write flag of exactly "1". With a null flag
           	// or any other value, the DN is not created, but createService still runs.
           	enterpriseWrapper.createDn();
        }

		// create user service
        enterpriseWrapper.createService();

        // search
        String url = "ldap://"+ enterpriseLdapServerHostname + ":" +
        	enterpriseLdapServerPort + "/" + enterpriseUserBaseEntriesDn;
        		
        if ("1".equals(enterpriseRadDSTypeADS)) {
        	url += "?" + userMappingUniqueIdAttribute + "?sub?(objectClass=*)"; 
        }

		value = IEMessage.getLocalizedMessage(RESOURCE, "32", null);
		System.out.println(value);

	} // end createEnterpriseRepository()

	/**
	 * based on choices, adds the Site Admin to either the administrative
	 * repository or the enterprise repository
	 */
	private void createSiteAdmin(String siteAdminRadRepositoryAdmin,
			String adminUserBaseEntriesDn,
			String enterpriseRadRepPrivilegesReadOnly,
			String enterpriseUserBaseEntriesDn,
			String siteAdminDNOfAdminAccount,
			String siteAdminPassword) {

		// Built as "uid=" plus the account value plus the chosen base DN. For example, account
		// "wcsadmin" with base "ou=users,o=root" gives "uid=wcsadmin,ou=users,o=root". The account
		// value is used as given, not parsed.
		String siteAdminLdapRdn = null;
		// Points at one of the two wrappers created earlier in setupLdap. Calling this method
		// first would leave it null.
		AbstractRepositoryWrapper repository = null;
		String value = null;
		
		/* ----------------------------------------------------------------------
		 * Default site-admin will be created in one of these two repositories:
		 * 
		 * 1. The admin JNDI repository (created in this class)
		 * 2. The enterprise JNDI repository (only if it is not read-only). If it's
		 *    readonly we don't have write access, so there's no point in adding
		 *    the site/super admin
		 *    
		 *-----------------------------------------------------------------------
		*/

		if ("1".equals(siteAdminRadRepositoryAdmin)) {
			// Only the exact string "1" selects the administrative repository. A null or any other
			// value falls through to the enterprise branch.
			value = IEMessage.getLocalizedMessage(RESOURCE, "34", null);
			System.out.println(value);
			repository = administrativeWrapper;
			siteAdminLdapRdn = "uid=" + siteAdminDNOfAdminAccount + "," + 
				adminUserBaseEntriesDn; 
		}
		else {
			//create site admin in enterprise repository only if enterprise repository
			//is not read-only -- because if it is readonly, then there is no
			//point in creating site admin
			if ("1".equals(enterpriseRadRepPrivilegesReadOnly)) {
				// When the enterprise repository is marked read-only, the method returns without
				// printing anything and no site admin is created.
				return;
			}
			
			value = IEMessage.getLocalizedMessage(RESOURCE, "33", null);
			System.out.println(value);
			// Uses the enterprise wrapper even when enterprise configuration was not enabled,
			// because enableEnterpriseConfigField is not checked here.
			repository = enterpriseWrapper;

			siteAdminLdapRdn = "uid=" + siteAdminDNOfAdminAccount + "," + 
				enterpriseUserBaseEntriesDn;
		}

		// Failures while creating the admin entry are caught so they do not reach main. The trace
		// is printed along with message key 56, and the run still ends normally.
		try {
			System.out.println("Creating Site Admin - '"+siteAdminLdapRdn+"'");

			// Receives the full DN built above and the password as given.
			repository.createWcAdmin(siteAdminLdapRdn, siteAdminPassword);

			// Key 35 is printed only after createWcAdmin returns without throwing.
			value  = IEMessage.getLocalizedMessage(RESOURCE, "35", null);
			System.out.println(value);
		}
		catch (Exception ex) {
			ex.printStackTrace();
			value = IEMessage.getLocalizedMessage(RESOURCE, "56", null);
			System.out.println(value);
		}
	} // end createSiteAdmin()

	/**
	 * reverses the domain, dropping its first label
	 */
	private String reverseDomain(String domain) {
		
		if (domain == null) {
			return domain;
		}

		String arry[] = domain.split("\\.");
		String result = "";
			
		for (int i = arry.length - 1; i > 0; i--) {
			result += arry[i];
			if (i == 1) { continue; }
			result += ".";
		}

		return result;
		
	} // end reverseDomain()
    
}  // end JNDIWorkAction()
