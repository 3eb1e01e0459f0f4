/*
 * Exercises the two propagation actions end to end in a throwaway site under a temporary root.
 * install places the xconf DTD, the MapCredentials template from the test classpath, a
 * declarations file naming both actions and an empty site.xconf, then initialises Paths on that
 * root. Each test then runs a full Propagate through StructConfManager and either inspects the
 * files the actions wrote or expects the run to fail. The LDAP constant holds the shared property
 * declarations, and tests remove single entries from it by string replacement to model missing
 * settings.
 */
package com.lorvitec.ieinstall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlevik.windchill.keystore.WTKeyStore;
import com.lorlevik.windchill.structconf.Propagate;
import com.lorlevik.windchill.structconf.StructConfManager;
import com.lorlevik.windchill.structconf.StructConfManagerCommand;
import com.lorlevik.windchill.structconf.StructConfManagerException;
import com.lorlevik.windchill.structconf.xconf.Paths;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropagationActionsTest {

    @TempDir
    Path root;

    /**
     * Every file is written before Paths.init is called, so the root it receives already holds
     * what the propagation reads; the temporary directory is fresh for each test method.
     */
    private void install(String declarations) throws Exception {
        // The DTD comes from the StructConfManager resources and is copied beside the xconf files,
        // whose DOCTYPE names xconf.dtd by a relative SYSTEM path.
        try (InputStream dtd = StructConfManager.class.getResourceAsStream("xconf/xconf.dtd")) {
            Files.copy(dtd, root.resolve("xconf.dtd"));
        }
        Path template = root.resolve("tasks/wt/federation/MapCredentials.xml.template");
        Files.createDirectories(template.getParent());
        // The leading slash makes the resource path absolute on the classpath rather than relative
        // to this test's package.
        try (InputStream in = getClass().getResourceAsStream("/tasks/wt/federation/MapCredentials.xml.template")) {
            Files.copy(in, template);
        }
        Files.writeString(root.resolve("declarations.xconf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE Configuration SYSTEM \"xconf.dtd\">\n"
            + "<Configuration xmlns:xlink=\"http://www.w3.org/1999/xlink\" targetFile=\"codebase/wt.properties\">\n"
            + declarations
            + "  <PropagationAction className=\"com.lorvitec.ieinstall.IePropertiesAction\"/>\n"
            + "  <PropagationAction className=\"com.lorvitec.ieinstall.MapCredentialsAction\"/>\n"
            + "</Configuration>\n");
        Files.writeString(root.resolve("site.xconf"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE Configuration SYSTEM \"xconf.dtd\">\n<Configuration xmlns:xlink=\"http://www.w3.org/1999/xlink\"/>\n");
        Paths.init(root.toFile(), true);
    }

    /**
     * The value is inserted without XML escaping, so it must not contain a double quote or an
     * ampersand.
     */
    private static String property(String name, String value) {
        return "  <Property name=\"" + name + "\" default=\"" + value + "\"/>\n";
    }

    /**
     * The entries are built with property(), so the tests below can remove one exactly with
     * String.replace by calling property() again with the same arguments.
     */
    private static final String LDAP = property("wt.rmi.server.hostname", "host.example.com")
        + property("ie.ldap.serviceName", "host.example.com") + property("ie.ldap.serverHostName", "127.0.0.1")
        + property("ie.ldap.serverPort", "10389") + property("ie.ldap.managerDn", "cn=Manager")
        + property("ie.ldap.managerPw", "secret") + property("ie.ldap.propertyBaseDn", "o=example");

    /**
     * Propagating an xconf that names both actions writes WEB-INF/ie.properties (secret in the key
     * store) and MapCredentials.xml from its template.
     */
    @Test
    void propagationWritesIePropertiesAndMapCredentials() throws Exception {
        // Both field separators are |, so the admin adapter triple reads adapter|DN|password. The
        // cacheTTL declaration targets ieStructProperties.txt, yet its value 30 is expected to
        // appear in ie.properties.
        install(LDAP + property("credentials.fieldsep", "|") + property("credentials.adapter.fieldsep", "|")
            + "  <Property name=\"mapcredentials.admin.adapters\" default=\"com.example.Ldap|cn=Manager|secret\"/>\n"
            + "  <Property name=\"com.example.host.namingService.cacheTTL\" default=\"30\" targetFile=\"codebase/WEB-INF/ieStructProperties.txt\"/>\n");
        new StructConfManager(true).execute(new StructConfManagerCommand[] {new Propagate(true, true)});

        Properties ie = new Properties();
        try (InputStream in = Files.newInputStream(root.resolve("codebase/WEB-INF/ie.properties"))) {
            ie.load(in);
        }
        assertTrue(ie.getProperty("seeAlso").startsWith("ldap://"), ie.toString());
        assertTrue(ie.getProperty("seeAlso").endsWith("127.0.0.1:10389/o=example"), ie.toString());
        // The property holds a key-store alias instead of the password, and the key-store check
        // below reads that alias back to find a non-empty value.
        assertEquals("encrypted.com.example.host.Windchill.secret.text", ie.getProperty("com.example.host.Windchill.secret.text"));
        assertEquals("30", ie.getProperty("com.example.host.namingService.cacheTTL"));
        assertTrue(new WTKeyStore(root.toString()).get("encrypted.com.example.host.Windchill.secret.text").length() > 0);
        String credentials = Files.readString(root.resolve("tasks/wt/federation/MapCredentials.xml"));
        // The template's data attribute is filled from the triple as
        // INSTANCE=adapter:DBUSER=dn:PASSWD=password, with colons between the parts.
        assertTrue(credentials.contains("data=\"INSTANCE=com.example.Ldap:DBUSER=cn=Manager:PASSWD=secret\""), credentials);
    }

    /** Without the optional service name, the naming service is keyed by the RMI host name. */
    @Test
    void missingServiceNameFallsBackToTheRmiHostname() throws Exception {
        // The expected key prefix com.example.host is host.example.com with its dot-separated
        // parts in reverse order, taken here from wt.rmi.server.hostname.
        install(LDAP.replace(property("ie.ldap.serviceName", "host.example.com"), "") + property("credentials.fieldsep", "|")
            + property("credentials.adapter.fieldsep", "|"));
        new StructConfManager(true).execute(new StructConfManagerCommand[] {new Propagate(true, true)});

        Properties ie = new Properties();
        try (InputStream in = Files.newInputStream(root.resolve("codebase/WEB-INF/ie.properties"))) {
            ie.load(in);
        }
        assertTrue(ie.getProperty("com.example.host.namingService.directoryProvider").startsWith("ldap://"), ie.toString());
    }

    /** A missing LDAP port stops the propagation. */
    @Test
    void missingPortFailsPropagation() throws Exception {
        // Besides the port, credentials.adapter.fieldsep is also not declared in this setup.
        install(LDAP.replace(property("ie.ldap.serverPort", "10389"), "") + property("credentials.fieldsep", "|"));
        assertThrows(StructConfManagerException.class,
            () -> new StructConfManager(true).execute(new StructConfManagerCommand[] {new Propagate(true, true)}));
    }
}
