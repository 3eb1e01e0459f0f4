/*
 * Checks ServiceConfig as a JMX MBean over one service entry in an in-memory LDAP server. The
 * entry is added directly, then read through PropertyDirectory with credentials carried in the
 * URL, and registered in the platform MBean server. Attribute reads and operations then go through
 * the MBean server by object name, and each change is checked against the LDAP entry itself.
 */
package com.lorvitec.jmx.ldap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvitec.InMemoryLdap;
import com.lorvitec.administration.property.PropertyDirectory;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class ServiceConfigTest {

    /** The MBean shows the service's entry; setting and unsetting a property over JMX changes it in LDAP. */
    @Test
    void showsAndChangesTheServiceEntry() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("o=example");
        String dn = "ptcServiceName=com.example.host.servlet,o=example";
        // ptcProperty values are name=value strings whose names begin with the service name; the
        // entry starts with one property, logFile.
        server.add("dn: " + dn, "objectClass: ptcApplicationService", "ptcServiceName: com.example.host.servlet",
            "ptcServiceAddress: 127.0.0.1:10002", "ptcProperty: com.example.host.servlet.logFile=/tmp/servlet.log");
        // The manager DN and password sit in the user-info part of the LDAP URL, and the base
        // o=example is its path.
        String url = "ldap://" + InMemoryLdap.MANAGER + ":" + InMemoryLdap.PASSWORD + "@127.0.0.1:" + server.getListenPort() + "/o=example";
        ServiceConfig config = new ServiceConfig(new PropertyDirectory(url).getPropertyEntry("com.example.host.servlet"));
        // After register(null), the test expects the MBean under the object name built below from
        // the service name.
        config.register(null);
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("com.lorlevik:ie.subsystem=Services,ptcService=com.example.host.servlet");
        try {
            assertEquals(dn, mbs.getAttribute(name, "Dn"));
            assertArrayEquals(new String[] {"127.0.0.1:10002"}, (String[]) mbs.getAttribute(name, "ServiceAddresses"));
            String[] sig = {String.class.getName(), String.class.getName()};
            // The <service> prefix stands for the service name, so setting <service>.verbose adds
            // com.example.host.servlet.verbose=true to ptcProperty.
            mbs.invoke(name, "setProperty", new Object[] {"<service>.verbose", "true"}, sig);
            assertTrue(server.getEntry(dn).hasAttributeValue("ptcProperty", "com.example.host.servlet.verbose=true"));
            assertEquals("/tmp/servlet.log", mbs.invoke(name, "getProperty", new Object[] {"<service>.logFile"}, new String[] {String.class.getName()}));
            mbs.invoke(name, "unsetProperty", new Object[] {"<service>.logFile"}, new String[] {String.class.getName()});
            assertFalse(server.getEntry(dn).hasAttributeValue("ptcProperty", "com.example.host.servlet.logFile=/tmp/servlet.log"));
            // After adding verbose and removing logFile, the entry is back to a single property.
            assertEquals(1, ((String[]) mbs.getAttribute(name, "Properties")).length);
        } finally {
            // deregister runs before shutDown in finally, so the MBean leaves the shared platform
            // server even when an assertion fails.
            config.deregister();
            server.shutDown(true);
        }
    }
}
