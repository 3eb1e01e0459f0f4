package com.lorvitec.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UrlTest {

    @TempDir
    Path dir;

    /** An LDAP URL with credentials, query parts and an alternate is parsed and written back. */
    @Test
    void parseAndFormatWithAlternate() {
        Url url = new Url("ldap://cn=Manager:s%40cret@127.0.0.1:10389/dc=x,dc=y?cn,uid?sub?(uid=a) ldap://127.0.0.1:10390");
        assertEquals("127.0.0.1", url.getHost());
        assertEquals(10389, url.getPort());
        assertEquals("cn=Manager", url.getPrincipal());
        assertEquals("s@cret", url.getSecret());
        assertEquals("dc=x,dc=y", url.getDn());
        assertEquals("cn,uid", url.getAttributes());
        assertEquals("sub", url.getScope());
        assertEquals("(uid=a)", url.getFilter());
        assertEquals("ldap://127.0.0.1:10389 ldap://127.0.0.1:10390", url.getProviderUrl());

        url.setSecret("secret");
        Url again = new Url(url.toString());
        assertEquals(url.toString(), again.toString());
        assertEquals(url.getProviderUrl(), again.getProviderUrl());
        assertEquals(389, new Url("ldap://127.0.0.1/o=z").getPort());
        // a '+' of a name or secret is kept
        Url plus = new Url("ldap://cn=a+sn=b:se+cret@127.0.0.1/cn=x+uid=y,o=z");
        assertEquals("cn=a+sn=b", plus.getPrincipal());
        assertEquals("se+cret", plus.getSecret());
        assertEquals("cn=x+uid=y,o=z", plus.getDn());
    }

    /** The Ant task sets the <prefix>.* properties; an unresolved ${...} counts as not given. */
    @Test
    void antTaskSetsPrefixedProperties() throws Exception {
        Path build = dir.resolve("build.xml");
        Files.writeString(build, "<project name=\"t\" default=\"go\">"
            + "<taskdef name=\"ldapurl\" classname=\"com.lorvitec.util.Url$AntImpl\"/>"
            + "<target name=\"go\"><ldapurl prefix=\"ie\" url=\"ldap://127.0.0.1/o=a\" port=\"10389\""
            + " dn=\"ou=people,o=a\" principal=\"${unset.principal}\" filter=\"(cn=*)\"/></target></project>");
        Project p = new Project();
        p.init();
        ProjectHelper.configureProject(p, build.toFile());
        p.executeTarget("go");
        assertEquals("127.0.0.1", p.getProperty("ie.host"));
        assertEquals("10389", p.getProperty("ie.port"));
        assertEquals("ou=people,o=a", p.getProperty("ie.dn"));
        assertEquals("ldap://127.0.0.1:10389", p.getProperty("ie.providerUrl"));
        assertEquals("(cn=*)", p.getProperty("ie.filter"));
        assertNull(p.getProperty("ie.principal"));
    }

    /** An ldaps URL whose port attribute is an unresolved ${...} gets the ldaps default port. */
    @Test
    void antTaskKeepsLdapsDefaultPort() throws Exception {
        Path build = dir.resolve("build.xml");
        Files.writeString(build, "<project name=\"t\" default=\"go\">"
            + "<taskdef name=\"ldapurl\" classname=\"com.lorvitec.util.Url$AntImpl\"/>"
            + "<target name=\"go\"><ldapurl prefix=\"ie\" url=\"ldaps://127.0.0.1/o=a\" port=\"${unset.port}\"/></target></project>");
        Project p = new Project();
        p.init();
        ProjectHelper.configureProject(p, build.toFile());
        p.executeTarget("go");
        assertEquals("636", p.getProperty("ie.port"));
    }
}
