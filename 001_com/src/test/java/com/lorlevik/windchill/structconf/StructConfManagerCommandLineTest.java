/*
 * Runs StructConfManager's main through XconfTestSupport.run on temporary product roots and checks
 * the files it writes, its text output and its exit status. -r names the root; other options set,
 * add, propagate, describe or validate. The tests read site.xconf and the derived
 * codebase/wt.properties afterwards. One test changes the working directory to show where the DTD
 * comes from, and another turns the key store path into a directory so that storing a password
 * fails.
 */
package com.lorlevik.windchill.structconf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorlevik.windchill.structconf.XconfTestSupport.Run;

class StructConfManagerCommandLineTest {

    private static final String MAIN = StructConfManager.class.getName();

    @TempDir
    Path dir;

    /** -s then -p: site.xconf gets the value, codebase/wt.properties is derived from both xconfs. */
    @Test
    void setAndPropagate() throws Exception {
        File root = XconfTestSupport.productRoot(dir);
        // --add applied to the declared a,b gives a,b,c in the derived file, and it is recorded in
        // site.xconf as an AddToProperty element.
        Run run = XconfTestSupport.run(null, MAIN, "-r", root.getPath(), "-v", "-s", "wt.logs.enabled=true", "--add", "wt.adapters=c", "-p");
        assertEquals(0, run.status, run.output);
        String props = XconfTestSupport.read(new File(root, "codebase/wt.properties"));
        assertTrue(props.contains("wt.logs.enabled=true"), props);
        assertTrue(props.contains("wt.adapters=a,b,c"), props);
        // Colons are escaped in the derived file, and the declared service is written as a
        // wt.services key.
        assertTrue(props.contains("wt.server.codebase=http\\://host.example/codebase"), props);
        assertTrue(props.contains("wt.services/svc/default/java.util.Comparator/null/null/0=java.text.Collator/singleton"), props);
        assertTrue(XconfTestSupport.read(new File(root, "site.xconf")).contains("<AddToProperty name=\"wt.adapters\" value=\"c\"/>"));
        // the progress report is text, and the parser counts the files it read
        assertFalse(run.output.contains("[Ljava.lang.String;"), run.output);
        assertFalse(run.output.contains("No XCONF settings were read"), run.output);
    }

    /** A listed password goes into the key store with --add too; one that cannot be stored leaves site.xconf as it was. */
    @Test
    void listedPasswords() throws Exception {
        File root = XconfTestSupport.productRoot(dir);
        Files.createDirectories(dir.resolve("bin/adminTools/sip"));
        Files.writeString(dir.resolve("bin/adminTools/sip/validProperties.list"), "wt.db.password\n");
        // Because wt.db.password is listed in validProperties.list, the value goes into the key
        // store and site.xconf keeps only the alias encrypted.wt.db.password.
        Run run = XconfTestSupport.run(null, MAIN, "-r", root.getPath(), "--add", "wt.db.password=dbsecret");
        assertEquals(0, run.status, run.output);
        assertTrue(XconfTestSupport.read(new File(root, "site.xconf")).contains("value=\"encrypted.wt.db.password\""), run.output);
        // Putting a directory where the key store file was makes the next store fail; that run
        // must end with status 1 and leave site.xconf text unchanged.
        Files.delete(dir.resolve("bin/adminTools/sip/store/sip.keystore"));
        Files.createDirectories(dir.resolve("bin/adminTools/sip/store/sip.keystore"));
        String before = XconfTestSupport.read(new File(root, "site.xconf"));
        assertEquals(1, XconfTestSupport.run(null, MAIN, "-r", root.getPath(), "-s", "wt.db.password=other").status);
        assertEquals(before, XconfTestSupport.read(new File(root, "site.xconf")));
    }

    /** An xconf.dtd in the working directory is the one the parser reads. */
    @Test
    void dtdInWorkingDirectory() throws Exception {
        // The root sits in a subdirectory, so the copied xconf.dtd exists only in the working
        // directory used by runIn.
        File root = XconfTestSupport.productRoot(dir.resolve("root"));
        try (java.io.InputStream dtd = getClass().getResourceAsStream("xconf/xconf.dtd")) {
            Files.copy(dtd, dir.resolve("xconf.dtd"));
        }
        Run run = XconfTestSupport.runIn(dir.toFile(), null, MAIN, "-r", root.getPath(), "-p", "-F");
        assertEquals(0, run.status, run.output);
    }

    /** --describe prints the documentation, the values and where they come from. */
    @Test
    void describe() throws Exception {
        File root = XconfTestSupport.productRoot(dir);
        Run run = XconfTestSupport.run(null, MAIN, "-r", root.getPath(), "-d", "wt.server.codebase");
        assertEquals(0, run.status, run.output);
        assertTrue(run.output.contains("Doc Category : server"), run.output);
        assertTrue(run.output.contains("Synopsis     : URL of the server codebase"), run.output);
        assertTrue(run.output.contains("- http://host.example/codebase"), run.output);
        assertTrue(run.output.contains("site.xconf, line 4"), run.output);
    }

    /** The documented exit codes of the failures. */
    @Test
    void exitCodes() throws Exception {
        File root = XconfTestSupport.productRoot(dir);
        // Without -r the run ends with 4, a root that does not exist gives 2, a root with no
        // action gives 5, and a stray argument after -p gives 8.
        assertEquals(4, XconfTestSupport.run(null, MAIN, "-s", "a=b").status);
        assertEquals(2, XconfTestSupport.run(null, MAIN, "-r", dir.resolve("none").toString(), "-p").status);
        assertEquals(5, XconfTestSupport.run(null, MAIN, "-r", root.getPath()).status);
        assertEquals(8, XconfTestSupport.run(null, MAIN, "-r", root.getPath(), "-p", "extra").status);
        // A --setfromfile file that does not exist also gives 2, with a message naming the
        // property file.
        Run missing = XconfTestSupport.run(null, MAIN, "-r", root.getPath(), "--setfromfile", dir.resolve("none.properties").toString());
        assertEquals(2, missing.status);
        assertTrue(missing.output.contains("The property file"), missing.output);
        // bad.xconf has no DOCTYPE and an unknown element; validating it as a site file gives 1,
        // while the root's own site.xconf gives 0.
        Files.writeString(dir.resolve("bad.xconf"), "<Configuration><Bogus/></Configuration>");
        assertEquals(0, XconfTestSupport.run(null, MAIN, "-r", root.getPath(), "--validateassite", new File(root, "site.xconf").getPath()).status);
        assertEquals(1, XconfTestSupport.run(null, MAIN, "-r", root.getPath(), "--validateassite", dir.resolve("bad.xconf").toString()).status);
    }
}
