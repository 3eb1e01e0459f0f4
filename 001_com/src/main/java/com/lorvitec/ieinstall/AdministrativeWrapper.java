/*
 * Concrete wrapper that builds and configures both helpers in its constructor, so the inherited
 * checks and setup calls work straight after construction.
 */
package com.lorvitec.ieinstall;

public class AdministrativeWrapper extends AbstractRepositoryWrapper {

	public AdministrativeWrapper(String ldapHostname,
			String ldapUser,
			String ldapPassword,
			String ldapPort,
			String ldapBaseDn,
			String wncLdapUser,
            String wncLdapPassword,
            String propertiesBaseDn,
            String windchillHostname)
            throws Exception
	{
		setupBeans(ldapHostname, ldapUser, ldapPassword, ldapPort, ldapBaseDn, wncLdapUser, wncLdapPassword, propertiesBaseDn, windchillHostname );
	}

	/**
	 * ldapUtil gets the ldapUser credentials, while wncLdap gets its own wncLdapUser credentials
	 * on the same host and port. The user-directory host, port and base DN reuse the same values
	 * as ldapUtil, so both helpers address one server. The adapter name is fixed to "Ldap".
	 */
	private void setupBeans(String ldapHostname, String ldapUser, String ldapPassword, String ldapPort, String ldapBaseDn, String wncLdapUser, String wncLdapPassword, String propertiesBaseDn, String windchillHostname ) throws Exception
	{
		ldapUtil = new LdapUtilities();
		wncLdap = new WindchillLdapService();
		ldapUtil.setLdapHostname(ldapHostname);
		ldapUtil.setLdapUser(ldapUser);
		ldapUtil.setLdapPassword(ldapPassword);
		ldapUtil.setLdapPort(ldapPort);
		ldapUtil.setLdapBaseDn(ldapBaseDn);
		wncLdap.setLdapHostname( ldapHostname );
		wncLdap.setLdapUser(wncLdapUser);
		wncLdap.setLdapPassword(wncLdapPassword);
		wncLdap.setLdapPort( ldapPort );
		wncLdap.setPropertiesBaseDn( propertiesBaseDn );
		wncLdap.setUserDirectoryHostName(ldapHostname);
		wncLdap.setUserDirectoryPort(ldapPort);
		wncLdap.setUserDirectoryBaseDn(ldapBaseDn);
		wncLdap.setWindchillHostname( windchillHostname );
		wncLdap.setAdapterName( "Ldap" );

	}
}
