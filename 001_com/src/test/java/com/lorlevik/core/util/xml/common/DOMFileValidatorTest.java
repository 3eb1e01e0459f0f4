/*
 * Runs DOMFileValidator's main class through XconfTestSupport.run and checks its exit status and
 * output on two small files that share one DTD. The DTD and both XML files are written into the
 * JUnit temp directory. The relative SYSTEM id in each file therefore resolves next to it.
 */
package com.lorlevik.core.util.xml.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorlevik.windchill.structconf.XconfTestSupport;
import com.lorlevik.windchill.structconf.XconfTestSupport.Run;

class DOMFileValidatorTest {

    @TempDir
    Path dir;

    /** A file valid against its DTD exits 0; an invalid one exits 1 with -exitOnError. */
    @Test
    void validateFiles() throws Exception {
        Files.writeString(dir.resolve("note.dtd"), "<!ELEMENT note (to, body)>\n<!ELEMENT to (#PCDATA)>\n<!ELEMENT body (#PCDATA)>\n");
        Path good = Files.writeString(dir.resolve("good.xml"), "<?xml version=\"1.0\"?>\n<!DOCTYPE note SYSTEM \"note.dtd\">\n<note><to>A</to><body>hi</body></note>\n");
        // This file lacks the required to element, so it fails the content model (to, body).
        Path bad = Files.writeString(dir.resolve("bad.xml"), "<?xml version=\"1.0\"?>\n<!DOCTYPE note SYSTEM \"note.dtd\">\n<note><body>hi</body></note>\n");
        String main = DOMFileValidator.class.getName();
        assertEquals(0, XconfTestSupport.run(null, main, "-exitOnError", good.toString()).status);
        // With a good and a bad file together, the run must still end with status 1, and the
        // output must name the bad file.
        Run run = XconfTestSupport.run(null, main, "-exitOnError", "-noStackTrace", good.toString(), bad.toString());
        assertEquals(1, run.status, run.output);
        assertTrue(run.output.contains("Error in file: \"" + bad + "\""), run.output);
    }
}
