/*
 * Runs ConfigLorviTec.main against a load point built from the shipped templates and an in-memory
 * LDAP server. The run fills ie.properties.cfg and loads the service entries under the host branch
 * of the properties base. It also writes web.xml into codebase/WEB-INF and startjndi.sh into
 * bin/lorvitec. A second run must overwrite the entries instead of adding values, and a properties
 * base missing from the directory must stop the run.
 */
package com.lorvitec.ieinstall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvitec.InMemoryLdap;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigLorviTecTest {

    @TempDir
    Path loadPoint;

    /** Makes a load point: the shipped templates (conf/lorvitec/...), codebase/WEB-INF and bin/lorvitec. */
    static void installTemplates(Path loadPoint) throws Exception {
        // The run writes its outputs into these two directories, so they must exist beforehand.
        Files.createDirectories(loadPoint.resolve("codebase/WEB-INF"));
        Files.createDirectories(loadPoint.resolve("bin/lorvitec"));
        for (String t : new String[] {"ie.properties.base", "meta.ldif", "web.xml", "bin/startjndi.sh", "bin/startjndi.bat"}) {
            Path target = loadPoint.resolve("conf/lorvitec/" + t);
            // Templates under bin/ need their own subdirectory.
            Files.createDirectories(target.getParent());
            try (InputStream in = ConfigLorviTecTest.class.getResourceAsStream("/conf/lorvitec/" + t)) {
                // Files.copy without REPLACE_EXISTING fails when the target exists, so a load
                // point can receive the templates only once.
                Files.copy(in, target);
            }
        }
    }

    /**
     * Builds the eleven name=value arguments. Only the properties base varies, which lets a test
     * pass a base that is missing from the directory.
     */
    static String[] args(Path loadPoint, InMemoryDirectoryServer server, String base) {
        return new String[] {"loadPoint=" + loadPoint, "hostName=host.example.com", "ldapHostName=127.0.0.1",
            "taskProcessorPort=10002", "ldapServerPort=" + server.getListenPort(), "ldapUserDn=" + InMemoryLdap.MANAGER,
            "ldapUserPw=" + InMemoryLdap.PASSWORD, "ldapPropertiesBase=" + base, "applicationUrl=Windchill",
            "javaHome=/usr/lib/jvm/java", "scInstall=false"};
    }

    /** The 11 arguments fill ie.properties, load it into LDAP and write web.xml and the script. */
    @Test
    void configuresLoadPointAndDirectory() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("o=example");
        try {
            installTemplates(loadPoint);
            ConfigLorviTec.main(args(loadPoint, server, "o=example"));

            String cfg = Files.readString(loadPoint.resolve("conf/lorvitec/ie.properties.cfg"));
            assertTrue(cfg.contains("taskProcessor.socketAccess.portNum=10002"), cfg);
            // host.example.com puts the servlet entry at ptcServiceName=com.example.host.servlet
            // under dc=host,dc=example,dc=com,o=example.
            Entry servlet = server.getEntry("ptcServiceName=com.example.host.servlet,dc=host,dc=example,dc=com,o=example");
            assertTrue(servlet.hasAttributeValue("ptcProperty", "com.example.host.servlet.logFile=" + loadPoint + "/logs/servlet.log"));
            assertTrue(Files.readString(loadPoint.resolve("codebase/WEB-INF/web.xml")).contains("com.example.host.rpc"));
            assertTrue(Files.readString(loadPoint.resolve("bin/lorvitec/startjndi.sh")).contains("com.example.host.Ldap"));

            // a second run overwrites the service entries
            ConfigLorviTec.main(args(loadPoint, server, "o=example"));
            // One ptcMetaType value after two runs shows that the entry was replaced, not merged.
            assertEquals(1, server.getEntry(servlet.getDN()).getAttribute("ptcMetaType").getValues().length);
        } finally {
            server.shutDown(true);
        }
    }

    /** A properties base missing from the directory stops the run. */
    @Test
    void failsOnMissingPropertiesBase() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("o=example");
        try {
            installTemplates(loadPoint);
            // o=nowhere does not exist in the directory, which holds only o=example.
            assertThrows(ConfigException.class, () -> ConfigLorviTec.main(args(loadPoint, server, "o=nowhere")));
        } finally {
            server.shutDown(true);
        }
    }
}
