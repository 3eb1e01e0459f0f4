package com.lorvitec.ieinstall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorvitec.InMemoryLdap;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import org.junit.jupiter.api.Test;

class LdapVerifyTest {

    private static LdapVerify verify(InMemoryDirectoryServer server, String base) throws Exception {
        return new LdapVerify(new String[] {"-host", "127.0.0.1", "-port", String.valueOf(server.getListenPort()),
            "-base", base, "-principal", InMemoryLdap.MANAGER, "-secret", InMemoryLdap.PASSWORD});
    }

    /** An existing base DN exists; a missing one whose components can be created does not yet. */
    @Test
    void tellsExistingFromMissingBase() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("o=example");
        try {
            assertEquals(LdapVerify.LDAP_ALREADY_EXISTS, verify(server, "o=example").validateDn());
            assertEquals(LdapVerify.DOES_NOT_EXIST, verify(server, "ou=people,o=example").validateDn());
        } finally {
            server.shutDown(true);
        }
    }

    /** A missing DN with a component no entry can be made for, a wrong password, and an unknown flag fail. */
    @Test
    void rejectsUnsupportedComponentsBadCredentialsAndFlags() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("o=example");
        try {
            assertThrows(ConfigException.class, () -> verify(server, "uid=someone,o=example").validateDn());
            LdapVerify wrong = verify(server, "o=example");
            wrong.setSecret("wrong");
            assertThrows(ConfigException.class, wrong::validateDn);
            assertThrows(ConfigException.class, () -> new LdapVerify(new String[] {"-bogus"}));
        } finally {
            server.shutDown(true);
        }
    }
}
