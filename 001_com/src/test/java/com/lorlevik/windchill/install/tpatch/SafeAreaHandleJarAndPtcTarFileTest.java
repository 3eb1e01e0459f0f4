/*
 * Runs SafeAreaHandleJarAndPtcTarFile's main on its own, on the ie.zip assembly taken out of the
 * fixture's patch jar. The safe area holds a site change for A.txt only. The test expects the
 * patched text for A.txt in ptcCurrent, no G.txt there, and no folder named null beside the patch
 * jar.
 */
package com.lorlevik.windchill.install.tpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorlevik.windchill.install.safearea.SafeAreaHandleJarAndPtcTarFile;

class SafeAreaHandleJarAndPtcTarFileTest {

    @TempDir
    Path dir;

    /**
     * Run on its own on an assembly zip, it unpacks the jar diffs in its temp folder and writes
     * their entries that have a site change into ptcCurrent.
     */
    @Test
    void writesTheDiffEntriesWithASiteChangeIntoPtcCurrent() throws Exception {
        // The fixture uses the recording Ant launcher, and the installed release is compatible
        // with the patch.
        PatchFixture fx = new PatchFixture(dir, false, "ie.10.2.20.05", "ie.10.2.20.00");
        fx.write("wtSafeArea/siteMod/codebase/com/x/A.txt", "site");
        File assemblyZip = new File(dir.toFile(), "ie.zip");
        // The assembly zip is nested twice, so Content.zip is first copied out of P1.jar and
        // ie.zip is then read from it.
        try (ZipFile content = new ZipFile(new File(dir.toFile(), "P1.jar"))) {
            try (ZipFile c = zipOf(content, "Content.zip")) {
                Files.write(assemblyZip.toPath(), c.getInputStream(c.getEntry("installer/tpatch/P1/ie.zip")).readAllBytes());
            }
        }
        // Points the run at the test folder, the same folder the last assertion checks for a stray
        // entry named null.
        fx.programs.dir = dir.toFile();

        // The two arguments are the product root and the assembly zip, and the expected exit code
        // is 0.
        assertEquals(0, fx.programs.run(List.of(fx.patchJar.getPath()), List.of("-Djava.io.tmpdir=" + fx.tmp),
            SafeAreaHandleJarAndPtcTarFile.class.getName(), fx.root.getPath(), assemblyZip.getPath()));

        assertEquals("ONE-changed", Files.readString(fx.file("wtSafeArea/ptcCurrent/codebase/com/x/A.txt").toPath()));
        // The foo diff drops G.txt, so nothing is written for it even though it sits in the same
        // package as A.txt.
        assertFalse(fx.file("wtSafeArea/ptcCurrent/codebase/com/x/G.txt").exists());
        assertFalse(new File(dir.toFile(), "null").exists());
    }

    /**
     * Copies the named entry into the test folder so it can be opened as a ZipFile, which reads
     * from a file.
     */
    private ZipFile zipOf(ZipFile outer, String name) throws Exception {
        File f = new File(dir.toFile(), name);
        Files.write(f.toPath(), outer.getInputStream(outer.getEntry(name)).readAllBytes());
        return new ZipFile(f);
    }
}
