/*
 * Checks JarDiff and ApplyJarDiff together: a diff of an old and a new jar, applied to the old jar
 * in place, must leave it holding the new jar's entries. The jar helper builds test jars and diffs
 * as plain zips. The entries helper compares them by mapping each file entry's name to its UTF-8
 * text. It skips directories and META-INF/, where a diff keeps its INDEX.JD. Program runs go
 * through run, which keeps the last child JVM's output in the output field for the usage checks.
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
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarDiffTest {

    @TempDir
    Path dir;

    private static File jar(File f, String... nameAndText) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            // Arguments come as name and text pairs, so their count must be even.
            for (int i = 0; i < nameAndText.length; i += 2) {
                out.putNextEntry(new ZipEntry(nameAndText[i]));
                out.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return f;
    }

    private static Map<String, String> entries(File f) throws IOException {
        Map<String, String> m = new TreeMap<>();
        try (ZipFile z = new ZipFile(f)) {
            // META-INF/ is left out because the diff keeps its INDEX.JD there, and that index is
            // not jar content to compare.
            z.stream().filter(e -> !e.isDirectory() && !e.getName().startsWith("META-INF/"))
                .forEach(e -> {
                    try {
                        m.put(e.getName(), new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    } catch (IOException ex) {
                        // The forEach lambda cannot throw a checked exception, so the IOException
                        // is wrapped.
                        throw new RuntimeException(ex);
                    }
                });
        }
        return m;
    }

    /** A diff of two jars, applied to the old one, gives the new one's entries. */
    @Test
    void diffThenApplyTurnsOldIntoNew() throws Exception {
        File old = jar(dir.resolve("old.jar").toFile(), "keep.txt", "same", "change.txt", "one", "gone/x.txt", "x");
        // Against old.jar, keep.txt is unchanged, change.txt gets new text, x.txt moves from gone/
        // to moved/ with the same bytes, and add.txt is new, so each kind of change is covered.
        File neu = jar(dir.resolve("new.jar").toFile(), "keep.txt", "same", "change.txt", "two", "moved/x.txt", "x", "add.txt", "new");
        File diff = dir.resolve("out.zip").toFile();

        new JarDiff(old, neu, diff).run();
        new ApplyJarDiff(old, diff).run();

        // ApplyJarDiff rewrote old.jar in place, so old.jar must now hold the new jar's entries.
        assertEquals(entries(neu), entries(old));
    }

    /** A jar that is missing is created from the diff. */
    @Test
    void missingJarIsCreatedFromTheDiff() throws Exception {
        File old = jar(dir.resolve("old.jar").toFile(), "a.txt", "a");
        File neu = jar(dir.resolve("new.jar").toFile(), "a.txt", "a", "b.txt", "b");
        File diff = dir.resolve("out.zip").toFile();
        new JarDiff(old, neu, diff).run();

        File created = dir.resolve("created.jar").toFile();
        // created.jar does not exist, so it ends up with only what the diff carries: the added
        // b.txt, not a.txt, which both jars share.
        new ApplyJarDiff(created, diff).run();

        assertEquals(Map.of("b.txt", "b"), entries(created));
    }

    /** The programs run with a BOM folder record what ApplyJarDiff changed, one fragment per action. */
    @Test
    void programsWriteBomRecordsWhenABomFolderIsSet() throws Exception {
        File old = jar(dir.resolve("old.jar").toFile(), "keep.txt", "same", "gone.txt", "x");
        File neu = jar(dir.resolve("new.jar").toFile(), "keep.txt", "same", "add.txt", "new");
        // The diff goes into folder d, which does not exist yet; ApplyJarDiff can read it
        // afterwards only if JarDiff created d.
        File diff = dir.resolve("d/out.jardiff").toFile();
        assertEquals(0, run(null, JarDiff.class, old, neu, diff));
        File bom = dir.resolve("bom").toFile();

        assertEquals(0, run(bom, ApplyJarDiff.class, old, diff));

        assertEquals(Map.of("keep.txt", "same", "add.txt", "new"), entries(old));
        List<String> lines = Files.readAllLines(new File(bom, "ApplyJarDiff.bomfragment").toPath());
        String p = old.getAbsolutePath();
        // The fragment names the jar first, then each changed entry as jar!entry, with (REMOVE)
        // marking gone.txt; keep.txt is unchanged and not listed.
        assertEquals(List.of(p, p + "!add.txt", p + "!gone.txt (REMOVE)"), lines);
    }

    /** A wrong call prints the usage and ends with the documented exit code. */
    @Test
    void wrongCallsPrintUsageAndExitWithTheirCodes() throws Exception {
        // JarDiff with no arguments ends with -2, seen as 254; a missing old jar ends with -3
        // (253); in ApplyJarDiff, a missing diff ends with -4 (252).
        assertEquals(-2 & 0xff, run(null, JarDiff.class));
        assertTrue(output.contains("Usage: java class " + JarDiff.class.getName()), output);
        assertEquals(-3 & 0xff, run(null, JarDiff.class, new File(dir.toFile(), "none.jar"), dir.toFile(), dir.toFile()));
        assertTrue(output.contains("none.jar' doesn't exist"), output);
        assertEquals(-4 & 0xff, run(null, ApplyJarDiff.class, dir.toFile(), new File(dir.toFile(), "none.jardiff")));
    }

    /** "move" renames an entry; an unknown keyword or a diff without index fails and keeps the jar. */
    @Test
    void indexMovesEntriesAndRejectsWhatItDoesNotKnow() throws Exception {
        File target = jar(dir.resolve("t.jar").toFile(), "a/old.txt", "A", "b.txt", "B");
        // A hand-built diff holding only an index: a version line, then MOVE a/old.txt a/new.txt,
        // which renames the entry and keeps its bytes.
        new ApplyJarDiff(target, jar(dir.resolve("m.jardiff").toFile(),
            "META-INF/INDEX.JD", "version 1.0\nMOVE a/old.txt a/new.txt\n")).run();
        assertEquals(Map.of("a/new.txt", "A", "b.txt", "B"), entries(target));

        File bad = jar(dir.resolve("bad.jardiff").toFile(), "META-INF/INDEX.JD", "version 1.0\nrename b.txt c.txt\n");
        // An unknown keyword such as rename throws IOException, and so does a diff with no
        // META-INF/INDEX.JD; the check after both shows the jar kept what the MOVE run left.
        assertThrows(IOException.class, () -> new ApplyJarDiff(target, bad).run());
        File noIndex = jar(dir.resolve("noindex.jardiff").toFile(), "c.txt", "C");
        assertThrows(IOException.class, () -> new ApplyJarDiff(target, noIndex).run());
        assertEquals(Map.of("a/new.txt", "A", "b.txt", "B"), entries(target));
    }

    /**
     * Output of the last child JVM started by run, read by the usage checks; it is null until run
     * is first called.
     */
    private String output;

    /** Runs a program's main in its own JVM (optionally with a BOM folder) and returns its exit code. */
    private int run(File bomFolder, Class<?> main, File... args) throws Exception {
        Programs p = new Programs();
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            a[i] = args[i].getPath();
        }
        // Without a bom folder no -D option is passed, so the program is run as a user would
        // without BOM recording.
        int rc = p.run(List.of(), bomFolder == null ? List.of() : List.of("-DBomGenerator.bomFolder=" + bomFolder), main.getName(), a);
        output = p.output;
        return rc;
    }
}
