package com.lorvitec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvitec.InMemoryLdap;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.jupiter.api.Test;

class IeConfigTroubleShooterTest {

    private static final String BASE = "dc=host,dc=example,dc=com,o=example";

    private static IeConfigTroubleShooter.AntImpl task(InMemoryDirectoryServer server) {
        Project project = new Project();
        project.init();
        IeConfigTroubleShooter.AntImpl task = new IeConfigTroubleShooter.AntImpl();
        task.setProject(project);
        task.setLdap(InMemoryLdap.url(server) + "/o=example");
        task.setVmName("com.example.host.Windchill");
        task.setNsName("com.example.host.namingService");
        task.setWthome("/opt/windchill");
        task.setDebugLocalAddrs("host.example.com");
        return task;
    }

    /** The good service raises no warning; the repository naming a missing adapter does. */
    @Test
    void reportsTheBrokenEntryOnly() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("o=example");
        List<String> warnings = new ArrayList<String>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent e) { warnings.add(e.getRenderedMessage()); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        };
        Logger.getLogger(IeConfigTroubleShooter.class).addAppender(appender);
        try {
            server.add("dn: dc=com,o=example", "objectClass: domain", "dc: com");
            server.add("dn: dc=example,dc=com,o=example", "objectClass: domain", "dc: example");
            server.add("dn: " + BASE, "objectClass: domain", "dc: host");
            server.add("dn: ptcServiceName=com.example.host.namingService," + BASE, "objectClass: ptcApplicationProperties",
                "ptcServiceName: com.example.host.namingService", "ptcProperty: com.example.host.namingService.serviceSearchBase=o=example");
            String adapter = "ptcServiceName=com.example.host.Windchill," + BASE;
            server.add("dn: " + adapter, "objectClass: ptcApplicationService", "ptcServiceName: com.example.host.Windchill",
                "ptcRuntimeServiceName: com.example.host.Windchill", "ptcMetaType: Windchill Adapter",
                "ptcServiceClassName: wt.method.WTAdapterImpl", "ptcServiceAddress: host.example.com:10002",
                "ptcProperty: com.example.host.Windchill.home=/opt/windchill");
            server.add("dn: cn=windchill-ldap,o=example", "objectClass: applicationProcess", "ptcRepositoryType: com.lorlevik.windchill-ldap");
            server.add("dn: dc=ldap,dc=example,dc=com,o=example", "objectClass: domain", "objectClass: ptcRepositoryDefinition",
                "ptcRepositoryType: com.lorlevik.windchill-ldap", "ptcTaskProcessor: " + adapter,
                "ptcSupportingAdapter: ptcServiceName=com.example.host.Gone," + BASE);

            task(server).execute();

            assertEquals(1, warnings.stream().filter(w -> w.startsWith("WARNING:")).count(), warnings.toString());
            assertTrue(warnings.get(0).contains("non-existent supporting adapter"), warnings.toString());
        } finally {
            Logger.getLogger(IeConfigTroubleShooter.class).removeAppender(appender);
            server.shutDown(true);
        }
    }

    /** A missing required attribute fails the build. */
    @Test
    void missingInputFailsTheBuild() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("o=example");
        try {
            IeConfigTroubleShooter.AntImpl task = task(server);
            task.setNsName(null);
            assertThrows(BuildException.class, task::execute);
        } finally {
            server.shutDown(true);
        }
    }
}
