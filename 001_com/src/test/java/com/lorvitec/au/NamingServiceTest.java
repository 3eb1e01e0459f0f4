/*
 * Resolves services through NamingService. Names come from service1 keys in an ns-prefixed
 * properties file, and from ptcApplicationService entries under the search base in an in-memory
 * LDAP server. A directory address with a port range expands to one destination per port. A name
 * that has been resolved once keeps resolving after its entry is deleted, which shows results are
 * cached.
 */
package com.lorvitec.au;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorvitec.InMemoryLdap;
import com.lorvitec.object.ObjectDestination;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NamingServiceTest {

    @TempDir
    Path dir;

    /**
     * Services come from the properties (service1...) and from the LDAP directory the properties
     * name, where a port range gives one destination per port; resolved services are cached.
     */
    @Test
    void resolvesServicesFromPropertiesAndDirectory() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("o=example");
        try {
            server.add("dn: ptcServiceName=com.example.Windchill,o=example", "objectClass: ptcApplicationService",
                "ptcServiceName: com.example.Windchill", "ptcServiceAddress: 127.0.0.1:8000-8002");
            // The range runs downward (8002-8000), and resolving this service is expected to fail
            // with NamingServiceException.
            server.add("dn: ptcServiceName=com.example.Broken,o=example", "objectClass: ptcApplicationService",
                "ptcServiceName: com.example.Broken", "ptcServiceAddress: 127.0.0.1:8002-8000");
            // Every key starts with the prefix ns that newInstance is given. directoryProvider and
            // serviceSearchBase point to the directory, and the service1 keys define echo
            // directly.
            Path props = Files.writeString(dir.resolve("ie.properties"),
                "ns.directoryProvider=" + InMemoryLdap.url(server) + "/\n"
                + "ns.serviceSearchBase=o=example\n"
                + "ns.service1.serviceName=echo\n"
                + "ns.service1.serviceAddress=127.0.0.1\n"
                + "ns.service1.portNum=10002\n");
            // The VM name is set before newInstance creates the instance.
            NamingService.setVMName("test.vm");
            // newInstance also installs the service that the static methods below use, as
            // assertSame confirms.
            NamingService ns = NamingService.newInstance("ns", props.toString());
            assertSame(ns, NamingService.getInstance());

            ObjectDestination echo = NamingService.getService("echo");
            assertEquals("127.0.0.1", echo.getHost());
            assertEquals(10002, echo.getPort());

            List<Integer> ports = new ArrayList<Integer>();
            // The range 8000-8002 gives three destinations; their order is not fixed, so the ports
            // are sorted before the comparison.
            for (Object d : Collections.list(NamingService.getAllAddresses("com.example.Windchill")))
                ports.add(((ObjectDestination) d).getPort());
            Collections.sort(ports);
            assertEquals(List.of(8000, 8001, 8002), ports);

            server.delete("ptcServiceName=com.example.Windchill,o=example");
            // The entry is gone from the server, but the name still resolves from the cache.
            assertEquals("com.example.Windchill", NamingService.getService("com.example.Windchill").getRuntimeName());

            assertThrows(NoSuchServiceException.class, () -> NamingService.getService("nothing"));
            assertThrows(NamingServiceException.class, () -> NamingService.getService("com.example.Broken"));
        } finally {
            server.shutDown(true);
        }
    }
}
