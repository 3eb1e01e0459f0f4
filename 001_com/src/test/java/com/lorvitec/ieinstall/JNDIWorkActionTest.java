/*
 * Runs JNDIWorkAction.main against an in-memory LDAP server rooted at o=example and checks which
 * entries it creates. The args helper points both the admin and the enterprise repository at the
 * same server, and varies only which repository holds the site administrator and whether the
 * enterprise one is read-only. Each test shuts the server down in finally, so a failed assertion
 * does not leave its listener open.
 */
package com.lorvitec.ieinstall;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvitec.InMemoryLdap;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import org.junit.jupiter.api.Test;

class JNDIWorkActionTest {

    /**
     * siteAdminInAdmin and readOnly are passed as "1" or "0". The trailing unknownName entry is a
     * name main does not define, and both tests pass only if it does not abort the run.
     */
    private static String[] args(InMemoryDirectoryServer server, String siteAdminInAdmin, String readOnly) {
        // Both LDAP servers named in the arguments are this one in-memory listener, so the same
        // port value is used twice.
        String port = String.valueOf(server.getListenPort());
        return new String[] {"enableEnterpriseConfigField=0", "ieLdapManagerDn=" + InMemoryLdap.MANAGER,
            "ieLdapManagerPw=" + InMemoryLdap.PASSWORD, "ieLdapPropertyBaseDn=o=example", "ieLdapServerHostName=127.0.0.1",
            "ieLdapServerPort=" + port, "wncJndiAdminLdapUserDn=" + InMemoryLdap.MANAGER,
            "wncJndiAdminLdapPassword=" + InMemoryLdap.PASSWORD, "wncJndiAdminUserBaseEntriesDn=ou=people,o=example",
            "wncJndiEnterpriseAdapterName=com.example.EnterpriseLdap", "wncJndiEnterpriseLdapServerHostName=127.0.0.1",
            "wncJndiEnterpriseLdapServerPort=" + port, "wncJndiEnterpriseUserBaseEntriesDn=ou=enterprise,o=example",
            "wncJndiEnterpriseRadRepPrivilegesReadWrite=1", "wncJndiEnterpriseRadRepPrivilegesReadOnly=" + readOnly,
            "wncJndiSiteAdminRadRepositoryAdmin=" + siteAdminInAdmin, "wncJndiSiteAdminDNOfAdminAccount=wcadmin",
            "wncJndiSiteAdminPassword=wcadmin", "wtRmiServerHostname=host.example.com", "unknownName=x"};
    }

    /** Both repositories (base DNs and adapter services) and the site administrator are created. */
    @Test
    void createsRepositoriesAndSiteAdmin() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("o=example");
        try {
            JNDIWorkAction.main(args(server, "1", "0"));
            assertNotNull(server.getEntry("ou=people,o=example"));
            assertNotNull(server.getEntry("ou=enterprise,o=example"));
            // The admin adapter's service entry is keyed by a name that is not among the
            // arguments. Its ptcProperty records the admin user base as the adapter's search base.
            Entry admin = server.getEntry("ptcServiceName=com.example.Ldap,o=example");
            assertTrue(admin.hasAttributeValue("ptcProperty", "com.example.Ldap.searchBase=ou=people,o=example"));
            assertNotNull(server.getEntry("ptcServiceName=com.example.EnterpriseLdap,o=example"));
            // With wncJndiSiteAdminRadRepositoryAdmin=1, the site administrator is created under
            // the admin base ou=people with the given password.
            assertTrue(server.getEntry("uid=wcadmin,ou=people,o=example").hasAttributeValue("userPassword", "wcadmin"));
        } finally {
            server.shutDown(true);
        }
    }

    /** With a read-only enterprise repository chosen for it, no site administrator is made. */
    @Test
    void noSiteAdminInReadOnlyRepository() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("o=example");
        try {
            JNDIWorkAction.main(args(server, "0", "1"));
            // The site administrator would belong in the enterprise repository, which is marked
            // read-only here, so no uid entry may appear under its base.
            assertNull(server.getEntry("uid=wcadmin,ou=enterprise,o=example"));
        } finally {
            server.shutDown(true);
        }
    }
}
