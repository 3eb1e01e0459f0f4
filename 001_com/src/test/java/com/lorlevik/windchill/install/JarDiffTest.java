package com.lorlevik.windchill.install;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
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
            z.stream().filter(e -> !e.isDirectory() && !e.getName().startsWith("META-INF/"))
                .forEach(e -> {
                    try {
                        m.put(e.getName(), new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                    } catch (IOException ex) {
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
        File neu = jar(dir.resolve("new.jar").toFile(), "keep.txt", "same", "change.txt", "two", "moved/x.txt", "x", "add.txt", "new");
        File diff = dir.resolve("out.zip").toFile();

        new JarDiff(old, neu, diff).run();
        new ApplyJarDiff(old, diff).run();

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
        new ApplyJarDiff(created, diff).run();

        assertEquals(Map.of("b.txt", "b"), entries(created));
    }
}
