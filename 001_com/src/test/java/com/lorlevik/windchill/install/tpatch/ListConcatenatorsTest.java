/*
 * Checks that ListConcatenators.concatenate gathers files by suffix from a whole folder tree into
 * one output file.
 */
package com.lorlevik.windchill.install.tpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListConcatenatorsTest {

    @TempDir
    Path dir;

    /** With several suffixes, the output holds the entries of the files of every suffix. */
    @Test
    void everySuffixEndsUpInTheOneOutput() throws Exception {
        Files.createDirectories(dir.resolve("sub"));
        Files.writeString(dir.resolve("a.lst"), "lib/a.jar\n");
        Files.writeString(dir.resolve("sub/b.txt"), "lib/b.jar\n");
        File out = dir.resolve("out/all.list").toFile();
        // The out folder is never created here, so the call makes it itself; b.txt sits in a
        // subfolder, so the search goes below the top level.
        new ListConcatenators().concatenate(new String[] { ".lst", ".txt" }, dir.toFile(), out);
        // The expected order is the .lst entry first, then the .txt entry.
        assertEquals(List.of("lib/a.jar", "lib/b.jar"), Files.readAllLines(out.toPath()));
    }
}
