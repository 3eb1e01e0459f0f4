/*
 * Tests the directory-backed configuration store against an in-memory LDAP server that each test
 * starts and shuts down in finally. The first test loads a properties file into the directory with
 * ieprop2ldif and reads and changes entries with PropertyDirectory. It then updates a repository
 * through DelegateDirectory and loads the stored properties into IEProperties through a seeAlso
 * URL. Each step depends on the entries the earlier steps wrote. The second test resolves a
 * repository name when the URL has no base DN.
 */
package com.lorvitec.administration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvitec.InMemoryLdap;
import com.lorvitec.administration.delegate.DelegateDirectory;
import com.lorvitec.administration.delegate.Repository;
import com.lorvitec.administration.property.PropertyDirectory;
import com.lorvitec.administration.property.PropertyEntry;
import com.lorvitec.au.IEProperties;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyDirectoryTest {

    @TempDir
    Path dir;

    /**
     * A properties file goes through LDIF into the directory; its entries are read, changed and
     * read back, the repository is repointed, and a properties file whose seeAlso names the
     * directory loads those properties and tells the listeners.
     */
    @Test
    void loadsReadsAndUpdatesTheConfigurationStore() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("o=example");
        try {
            // The <ldapPropertiesBase> placeholder is expected to be replaced by the base
            // o=example; the stray key belongs to no service in the meta LDIF.
            Path props = Files.writeString(dir.resolve("ie.properties.cfg"),
                "servlet.logFile=/tmp/servlet.log\nnamingService.serviceSearchBase=<ldapPropertiesBase>\nstray=1\n");
            // The meta LDIF gives two services their object classes: servlet is an application
            // service with a meta type, and namingService holds application properties.
            Path meta = Files.writeString(dir.resolve("meta.ldif"),
                "dn: ptcServiceName=servlet\nobjectClass: ptcApplicationService\nptcMetaType: Servlet\n\n"
                + "dn: ptcServiceName=namingService\nobjectClass: ptcApplicationProperties\n");
            // The host name host.example.com becomes the service prefix com.example.host and the
            // branch dc=host,dc=example,dc=com under the base, as the LDIF check below shows.
            ieprop2ldif grinder = new ieprop2ldif("o=example", props.toString(), "host.example.com");
            grinder.setProvider(InMemoryLdap.url(server));
            grinder.setPrincipal(InMemoryLdap.MANAGER);
            grinder.setSecret(InMemoryLdap.PASSWORD);
            grinder.setMetaLdifFile(meta.toString());
            grinder.setOutputFile(dir.resolve("ie.ldif").toString());
            grinder.process();
            assertTrue(Files.readString(dir.resolve("ie.ldif")).contains(
                "dn: ptcServiceName=com.example.host.servlet,dc=host,dc=example,dc=com,o=example"));

            // The bind DN and password go in the user part of the URL, and the base DN in its
            // path.
            String url = "ldap://" + InMemoryLdap.MANAGER + ":" + InMemoryLdap.PASSWORD + "@127.0.0.1:" + server.getListenPort() + "/o=example";
            PropertyDirectory pd = new PropertyDirectory(url);
            PropertyEntry servlet = pd.getPropertyEntry("com.example.host.servlet");
            // The file's key servlet.logFile is read back under <service>.logFile.
            assertEquals("/tmp/servlet.log", servlet.getProperty("<service>.logFile"));
            assertEquals("o=example", pd.getPropertyEntry("com.example.host.namingService").getProperty("<service>.serviceSearchBase"));
            servlet.setProperty("<service>.logFile", "/var/servlet.log");
            servlet.setProperty("com.example.host.servlet.ieServerName", "com.example.host.Windchill");
            servlet.update();
            // fetchPropertyEntry reads again by relative DN, so the next assertion shows that
            // update wrote to the server.
            PropertyEntry again = pd.fetchPropertyEntry("ptcServiceName=com.example.host.servlet");
            assertEquals("/var/servlet.log", again.getProperty("<service>.logFile"));
            // Two entries exist, servlet and namingService; the stray key adds none.
            assertEquals(2, pd.listAllPropertyEntries().length);
            assertNull(pd.getPropertyEntry("nothing"));

            // The repository named ldap.example.com is the entry dc=ldap,dc=example,dc=com under
            // the base.
            server.add("dn: dc=ldap,dc=example,dc=com,o=example", "objectClass: domain", "objectClass: ptcRepositoryDefinition",
                "ptcRepositoryType: com.lorlevik.windchill-ldap");
            DelegateDirectory dd = new DelegateDirectory(url);
            Repository repository = dd.getRepository("ldap.example.com");
            repository.setTaskProcessor(servlet.getDn());
            repository.update();
            assertEquals(servlet.getDn(), dd.listRepositories()[0].getAttributeValues("ptcTaskProcessor")[0]);
            assertNotNull(dd.lookup(servlet.getDn()));
            // The host branch exists but was never marked as a repository definition, so no
            // repository is found for it.
            assertNull(dd.getRepository("host.example.com"));

            Path local = Files.writeString(dir.resolve("ie.properties"), "seeAlso=" + url + "\n");
            // IEProperties is a process-wide instance, and the property it loads below stays in
            // the system properties for the rest of the JVM.
            IEProperties iep = IEProperties.getInstance();
            boolean[] told = new boolean[1];
            iep.registerPropertyListener(() -> told[0] = true);
            iep.setPropertySource(local.toString());
            // The reset reads the source again, follows seeAlso into the directory and calls the
            // registered listeners.
            iep.resetProperties();
            assertTrue(told[0]);
            assertEquals("com.example.host.Windchill", System.getProperty("com.example.host.servlet.ieServerName"));
        } finally {
            server.shutDown(true);
        }
    }

    /** With no base DN in the directory URL, a repository is named by its dc components alone. */
    @Test
    void findsARepositoryWithoutABaseDn() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("dc=com");
        try {
            // The intermediate entry must exist before the LDAP server accepts its child.
            server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
            server.add("dn: dc=ldap,dc=example,dc=com", "objectClass: domain", "objectClass: ptcRepositoryDefinition", "dc: ldap");
            // The URL has no path, so there is no base DN, and the repository DN below is the dc
            // components alone.
            DelegateDirectory dd = new DelegateDirectory("ldap://" + InMemoryLdap.MANAGER + ":" + InMemoryLdap.PASSWORD + "@127.0.0.1:" + server.getListenPort());
            assertEquals("dc=ldap,dc=example,dc=com", dd.getRepository("ldap.example.com").getDn());
        } finally {
            server.shutDown(true);
        }
    }
}
