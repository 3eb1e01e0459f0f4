/*
 * Exercises the version programs on files written into a temporary directory. The build program
 * writes a compatible-versions XML, and the temp patch check compares an installed assembly record
 * against that XML. The staging scan turns the version.xml files it finds into a CSV, and
 * VersionXml parses a single release identifier. Each test writes its own inputs before calling a
 * program, so a program sees only what that test wrote.
 */
package com.lorlevik.windchill.install.version;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorlevik.windchill.install.build.TempPatchVersioningBuild;
import com.lorlevik.windchill.install.staging.CDVerUtil;
import com.lorlevik.windchill.instassm.ReleaseIdException;
import com.lorlevik.windchill.util.install.VersionXml;

/** The version programs: compatible-versions file, temp patch check, staging scan, version.xml. */
class VersionProgramsTest {

    /**
     * JUnit injects a fresh directory for each test method, so files written by one test never
     * reach another.
     */
    @TempDir
    File dir;

    @Test
    void tempPatchIsInstallableOnlyOnAListedServicePack() throws Exception {
        File xml = new File(dir, "compatibleVersions.xml");
        // The arguments are the output path, the major number, the minor number and a
        // comma-separated service pack list; service pack 30 of 10.2 must appear in the written
        // file as ie.10.2.30.00.
        TempPatchVersioningBuild.main(new String[] { xml.getPath(), "10", "2", "20,30" });
        assertTrue(Files.readString(xml.toPath()).contains("releaseIdentifier=\"ie.10.2.30.00\""));

        File reg = new File(dir, "installer/instreg");
        reg.mkdirs();
        Files.writeString(new File(reg, "ie.ia").toPath(), "<InstalledAssembly releaseIdentifier='ie.10.2.20.05'/>");
        // The installed record is at service pack 20, which is in the list given to the build, so
        // the check answers true even though its fifth field differs from the written 00.
        assertTrue(new TempPatchVersionCheck().checkCompatibility("ie", reg.getPath(), xml.getPath()));
        // The root dir is passed here, and the record was placed under installer/instreg beneath
        // it, which is why this test uses that deeper path.
        assertTrue(InstalledVersionUtility.is102F000ToM022Installation(dir));
        Files.writeString(new File(reg, "ie.ia").toPath(), "<InstalledAssembly releaseIdentifier='ie.10.2.40.05'/>");
        // Service pack 40 was never listed, so the same XML now makes the check answer false.
        assertFalse(new TempPatchVersionCheck().checkCompatibility("ie", reg.getPath(), xml.getPath()));
    }

    @Test
    void aCheckRepeatedOnOneInstanceAnswersForItsOwnInputs() throws Exception {
        File xml = new File(dir, "compatibleVersions.xml");
        TempPatchVersioningBuild.main(new String[] { xml.getPath(), "10", "2", "20" });
        File reg = new File(dir, "instreg");
        reg.mkdirs();
        // One instance is reused for two different record contents, so the second answer must come
        // from the rewritten file and not from anything kept from the first call.
        TempPatchVersionCheck check = new TempPatchVersionCheck();
        Files.writeString(new File(reg, "ie.ia").toPath(), "<InstalledAssembly releaseIdentifier='ie.10.2.20.05'/>");
        assertTrue(check.checkCompatibility("ie", reg.getPath(), xml.getPath()));
        Files.writeString(new File(reg, "ie.ia").toPath(), "<InstalledAssembly releaseIdentifier='ie.10.2.40.05'/>");
        assertFalse(check.checkCompatibility("ie", reg.getPath(), xml.getPath()));
    }

    @Test
    void stagingScanTakesShortAndLongOptions() throws Exception {
        // Two staging CDs, each holding a version.xml with one InstalledAssembly record: cd1 at
        // tst.10.2.20.05 and cd2 at abc.9.0.0.01.
        for (String[] v : new String[][] { { "cd1", "tst.10.2.20.05" }, { "cd2", "abc.9.0.0.01" } }) {
            File f = new File(dir, "staging/" + v[0] + "/version.xml");
            f.getParentFile().mkdirs();
            Files.writeString(f.toPath(), "<Version><InstalledAssembly releaseIdentifier='" + v[1]
                    + "' displayName='" + v[0] + "' installerSequence='1'/></Version>");
        }
        File csv = new File(dir, "all.csv");
        // With the long option forms, scanning the staging root must yield three CSV lines, the
        // third beginning with the tst release identifier.
        CDVerUtil.main(new String[] { "--stagingDirs=" + new File(dir, "staging"), "--writeCSVFile=" + csv });
        List<String> lines = Files.readAllLines(csv.toPath());
        assertEquals(3, lines.size());
        assertTrue(lines.get(2).startsWith("tst.10.2.20.05,"), lines.get(2));
        // The same scan uses the short option forms plus -p and -d, and writes to the same CSV;
        // the count dropping to one line shows the file is rewritten, not appended to.
        CDVerUtil.main(new String[] { "-s", new File(dir, "staging").getPath(), "-p", "-d", "-v", "1", "-w", csv.getPath() });
        assertEquals(1, Files.readAllLines(csv.toPath()).size());   // search depth 1 finds none
    }

    @Test
    void versionXmlGivesTheReleaseId() throws Exception {
        File f = new File(dir, "version.xml");
        Files.writeString(f.toPath(), "<Version><InstalledAssembly releaseIdentifier=\"tst.10.2.20.05\" displayName=\"T\"/></Version>");
        VersionXml v = new VersionXml(f);
        assertEquals("T", v.getDisplayName());
        assertEquals("tst.10.2.20.05", v.getReleaseId().toString());
        // The XML is well formed, but the second number of the release identifier is not numeric,
        // so reading it through VersionXml throws ReleaseIdException.
        Files.writeString(f.toPath(), "<Version><InstalledAssembly releaseIdentifier=\"tst.10.x.1.0\"/></Version>");
        assertThrows(ReleaseIdException.class, () -> new VersionXml(f).getReleaseId());
    }
}
