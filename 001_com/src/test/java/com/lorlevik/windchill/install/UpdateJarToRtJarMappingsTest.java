/*
 * Checks UpdateJarToRtJarMappings, which reads the META-INF/INDEX.PTC of each jar in a srclib
 * folder. It appends the jar's file name to the tier list file that the index names, below the
 * codebase folder. The jar helper writes a one-entry zip: the index when text is given, otherwise
 * a plain x.txt, so that jar has no index. The first test runs the tool twice, once as a program
 * and once in process, to show that a second run adds no duplicate lines.
 */
package com.lorlevik.windchill.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateJarToRtJarMappingsTest {

    @TempDir
    Path dir;

    private File jar(File srclib, String name, String index) throws IOException {
        File f = new File(srclib, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry(index == null ? "x.txt" : "META-INF/INDEX.PTC"));
            out.write((index == null ? "x" : index).getBytes(StandardCharsets.ISO_8859_1));
        }
        return f;
    }

    /** Each indexed jar is appended once to its tier list; jars without an index are left out. */
    @Test
    void jarsAreAppendedOnceToTheirTierList() throws Exception {
        File srclib = Files.createDirectories(dir.resolve("srclib")).toFile();
        File codebase = Files.createDirectories(dir.resolve("codebase")).toFile();
        jar(srclib, "foo.jar", "assembly=ie\ntier=client\nmodule=foo\ntier_lst_file=lists/client.lst\n");
        // BAR.JAR has an upper-case name and an extra variant key, and it must still be listed,
        // spelled exactly as its file name.
        jar(srclib, "BAR.JAR", "assembly=ie\ntier=client\nmodule=bar\nvariant=x\ntier_lst_file=lists/client.lst\n");
        // plain.jar has no index, so it must appear in no list.
        jar(srclib, "plain.jar", null);

        Programs p = new Programs();
        assertEquals(0, p.run(List.of(), List.of(), UpdateJarToRtJarMappings.class.getName(), srclib.getPath(), codebase.getPath()));
        // Running again over the same folders must not append either jar again, which is why two
        // lines are expected and not four.
        new UpdateJarToRtJarMappings(srclib, codebase).run();

        List<String> lines = Files.readAllLines(codebase.toPath().resolve("lists/client.lst"));
        assertEquals(2, lines.size());
        assertTrue(lines.containsAll(List.of("foo.jar", "BAR.JAR")), lines.toString());
    }

    /** A missing key, a list outside the codebase or a missing folder stop the run. */
    @Test
    void badIndexesAndFoldersAreRefused() throws Exception {
        File srclib = Files.createDirectories(dir.resolve("srclib")).toFile();
        File codebase = Files.createDirectories(dir.resolve("codebase")).toFile();
        // tier holds only a space, and the run throws on it as on a missing key; the jar is then
        // deleted so that the next case is the only faulty one.
        File noTier = jar(srclib, "a.jar", "assembly=ie\ntier= \nmodule=a\ntier_lst_file=l.lst\n");
        assertThrows(IOException.class, () -> new UpdateJarToRtJarMappings(srclib, codebase).run());
        noTier.delete();
        // tier_lst_file climbs out of the codebase with ../, so the run must throw and must not
        // create outside.lst in the parent folder.
        jar(srclib, "b.jar", "assembly=ie\ntier=client\nmodule=b\ntier_lst_file=../outside.lst\n");
        assertThrows(IOException.class, () -> new UpdateJarToRtJarMappings(srclib, codebase).run());
        assertTrue(!dir.resolve("outside.lst").toFile().exists());
        // A srclib folder that does not exist is refused with IllegalArgumentException rather than
        // IOException.
        assertThrows(IllegalArgumentException.class,
            () -> new UpdateJarToRtJarMappings(new File(srclib, "none"), codebase).run());
    }
}
