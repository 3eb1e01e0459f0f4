/*
 * Runs ConfigWCToIE.main on a directory that ConfigLorviTec has already configured, and whose host
 * branch the test then marks as a repository. The run writes an adapter entry at
 * hostName:taskProcessorPort, a people branch and an Ldap service. It also writes ieServerName
 * properties on the servlet and rpc entries, and adapter links on the host and ldap repository
 * entries. A rerun must leave exactly one server name per entry. If the host entry is not marked
 * as a repository, the run ends with ConfigFatalException.
 */
package com.lorvitec.ieinstall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvitec.InMemoryLdap;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigWCToIETest {

    @TempDir
    Path loadPoint;

    /**
     * The host branch that ConfigLorviTec creates for host.example.com under o=example.
     */
    private static final String HOST_BASE = "dc=host,dc=example,dc=com,o=example";

    /**
     * Eleven arguments. Unlike the ConfigLorviTec set, they name the naming service and pass
     * secondJndiconfig=0.
     */
    private String[] args(InMemoryDirectoryServer server) {
        return new String[] {"loadPoint=" + loadPoint, "hostName=host.example.com", "ldapHostName=127.0.0.1",
            "namingService=com.example.host.namingService", "taskProcessorPort=10002",
            "ldapServerPort=" + server.getListenPort(), "ldapUserDn=" + InMemoryLdap.MANAGER,
            "ldapUserPw=" + InMemoryLdap.PASSWORD, "ldapPropertiesBase=o=example", "secondJndiconfig=0", "scInstall=false"};
    }

    /**
     * On a directory configured by ConfigLorviTec whose host entry is the Windchill repository,
     * the adapters, people branch, servlet and rpc server names and repositories are written.
     */
    @Test
    void writesAdapterAndRepositoryEntries() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("o=example");
        try {
            ConfigLorviTecTest.installTemplates(loadPoint);
            // ConfigLorviTec must run first, because it creates the host branch and the service
            // entries that this run updates.
            ConfigLorviTec.main(ConfigLorviTecTest.args(loadPoint, server, "o=example"));
            // Adds the repository definition class and type to the host entry. Without this change
            // the run fails, as the second test shows.
            server.modify("dn: " + HOST_BASE, "changetype: modify", "add: objectClass", "objectClass: ptcRepositoryDefinition",
                "-", "add: ptcRepositoryType", "ptcRepositoryType: com.lorlevik.windchill");

            ConfigWCToIE.main(args(server));

            String adapter = "ptcServiceName=com.example.host.Windchill," + HOST_BASE;
            // The adapter address is hostName:taskProcessorPort, here host.example.com:10002.
            assertEquals("host.example.com:10002", server.getEntry(adapter).getAttributeValue("ptcServiceAddress"));
            assertNotNull(server.getEntry("ou=people,o=example"));
            assertNotNull(server.getEntry("ptcServiceName=com.example.Ldap," + HOST_BASE));
            Entry servlet = server.getEntry("ptcServiceName=com.example.host.servlet," + HOST_BASE);
            assertTrue(servlet.hasAttributeValue("ptcProperty", "com.example.host.servlet.ieServerName=com.example.host.Windchill"));
            assertTrue(server.getEntry("ptcServiceName=com.example.host.rpc," + HOST_BASE)
                .hasAttributeValue("ptcProperty", "com.example.host.rpc.ieServerName=com.example.host.Windchill"));
            // The host repository names the adapter as its task processor, and the
            // ldap.example.com repository names it as its supporting adapter.
            assertEquals(adapter, server.getEntry(HOST_BASE).getAttributeValue("ptcTaskProcessor"));
            assertEquals(adapter, server.getEntry("dc=ldap,dc=example,dc=com,o=example").getAttributeValue("ptcSupportingAdapter"));

            // a rerun replaces the adapter entry and leaves one server name
            ConfigWCToIE.main(args(server));
            // Counts the servlet's ieServerName values after the rerun; the test expects one, not
            // one per run.
            long names = java.util.Arrays.stream(server.getEntry(servlet.getDN()).getAttributeValues("ptcProperty"))
                .filter(v -> v.startsWith("com.example.host.servlet.ieServerName=")).count();
            assertEquals(1, names);
        } finally {
            server.shutDown(true);
        }
    }

    /** Without the repository of the host the run stops. */
    @Test
    void failsWithoutRepository() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("o=example");
        try {
            ConfigLorviTecTest.installTemplates(loadPoint);
            ConfigLorviTec.main(ConfigLorviTecTest.args(loadPoint, server, "o=example"));
            assertThrows(ConfigFatalException.class, () -> ConfigWCToIE.main(args(server)));
        } finally {
            server.shutDown(true);
        }
    }
}
