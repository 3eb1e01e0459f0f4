package com.calrinor.wc.load;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrinor.wc.StandInServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The group extract writes the loader XML of the site's groups or those of the administrator's
 * organization, for an administrator only.
 */
class ExtractGroupsTest {

    Path home;

    @BeforeEach
    void start() throws Exception {
        home = StandInServer.start(StandInServer.DATA);
        // Cleared before each test so the user set by the refusal test does not carry over to the
        // next one.
        System.clearProperty("wt.session.user");
    }

    static List<Object> params(Path file, boolean site) {
        List<Object> params = new ArrayList<Object>();
        params.add(file.toString());
        // true asks for the site groups; false asks for the groups of the administrator's
        // organization.
        params.add(Boolean.valueOf(site));
        return params;
    }

    @Test
    void siteAndOrganizationGroups() throws Exception {
        Path site = home.resolve("SiteLevelGroups.xml");
        ExtractGroups.process(params(site, true));
        String xml = Files.readString(site);
        assertTrue(xml.contains("<!DOCTYPE NmLoader SYSTEM \"standardX20.dtd\">"), xml);
        assertTrue(xml.contains("<csvGroup handler=\"wt.load.LoadUser.createGroup\">"), xml);
        // The site file holds the site group "Product Managers" and nothing from the Acme
        // organization.
        assertTrue(xml.contains("<csvgroupName>Product Managers</csvgroupName>") && !xml.contains("Acme"), xml);

        Path org = home.resolve("AcmeOrgLevelGroups.xml");
        ExtractGroups.process(params(org, false));
        xml = Files.readString(org);
        assertTrue(xml.contains("<csvgroupName>Acme Buyers</csvgroupName>") && xml.contains("<csvdescription>Acme administrators</csvdescription>"), xml);
        // neither the other organization's groups nor profile groups
        assertFalse(xml.contains("Product Managers") || xml.contains("Globex") || xml.contains("Designers"), xml);
    }

    /** A user who is no site administrator gets no file. */
    @Test
    void refusedWithoutAdministratorRights() throws Exception {
        System.setProperty("wt.session.user", "designer");
        Path site = home.resolve("SiteLevelGroups.xml");
        ExtractGroups.process(params(site, true));
        // The refusal shows only as the missing file; process is not expected to throw.
        assertFalse(Files.exists(site));
    }
}
