/*
 * Checks that BomGenerator and GenerateZipExtractBom write bill-of-materials fragments into a
 * shared bom folder, and that finishBom merges them into one sorted state file. Each program is
 * started in its own JVM through Programs and gets the bom folder and install dir only as system
 * properties. Both runs must therefore be given the same options before finishBom reads their
 * fragments. It also checks that wrong calls end with the expected exit codes.
 */
package com.lorlevik.windchill.install;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BomGeneratorTest {

    /**
     * JUnit gives each test a fresh empty folder, so fragments from one test never reach another.
     */
    @TempDir
    Path dir;

    /**
     * BomGenerator and GenerateZipExtractBom write their fragments (paths under the install dir
     * made relative), and finishBom merges them into one sorted list tagged with the actions.
     */
    @Test
    void fragmentsOfTheProgramsAreMergedIntoOneBom() throws Exception {
        File install = Files.createDirectories(dir.resolve("install")).toFile();
        File zip = dir.resolve("content.zip").toFile();
        // The zip holds one directory entry and two files, and the expected BOM lists only the
        // files, so directory entries are not recorded.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("lib/"));
            out.putNextEntry(new ZipEntry("lib/a.jar"));
            out.putNextEntry(new ZipEntry("bin/run.sh"));
        }
        File bom = dir.resolve("bom").toFile();
        List<String> opts = List.of("-DBomGenerator.bomFolder=" + bom, "-DBomGenerator.installDir=" + install);
        Programs p = new Programs();

        // notes.txt is never created; its line in the BOM comes from the path alone, made relative
        // to the install dir and tagged with the action name MyAction.
        assertEquals(0, p.run(List.of(), opts, BomGenerator.class.getName(), "MyAction", new File(install, "notes.txt").getPath()));
        assertEquals(0, p.run(List.of(), opts, GenerateZipExtractBom.class.getName(), zip.getPath(), install.getPath()));
        File state = dir.resolve("state/install.bom").toFile();
        BomGenerator.finishBom(bom, state);

        // Sorting puts bin/ before lib/ before notes.txt; zip entries carry the action Extract.
        assertEquals(List.of("bin/run.sh (Extract)", "lib/a.jar (Extract)", "notes.txt (MyAction)"),
            Files.readAllLines(state.toPath()));
    }

    /** A wrong call or a missing zip ends with the documented codes and says why. */
    @Test
    void wrongCallsExitWithTheirCodes() throws Exception {
        Programs p = new Programs();
        // A process's exit status is the low byte of the code passed to System.exit, so -1 is seen
        // as 255 and -2 as 254.
        assertEquals(-1 & 0xff, p.run(List.of(), List.of(), BomGenerator.class.getName(), "only-one"));
        assertEquals(-1 & 0xff, p.run(List.of(), List.of(), GenerateZipExtractBom.class.getName()));
        assertEquals(-2 & 0xff, p.run(List.of(), List.of(), GenerateZipExtractBom.class.getName(),
            dir.resolve("none.zip").toString(), dir.toString()));
    }
}
