/*
 * Checks FileUtils.unzip with SkipMetaInfoFilter on a jar built here. That jar's META-INF holds
 * both the manifest that JarOutputStream writes and an empty maven folder entry.
 */
package com.lorlevik.windchill.install.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @TempDir
    Path dir;

    /** Unzipping a jar with SkipMetaInfoFilter extracts its content but not its META-INF folder. */
    @Test
    void skipMetaInfoFilterLeavesOutTheJarsMetaInf() throws Exception {
        File jar = dir.resolve("a.jar").toFile();
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), mf)) {
            // The trailing slash makes this a folder entry with no data, and its name lies below
            // META-INF.
            out.putNextEntry(new ZipEntry("META-INF/maven/"));
            out.putNextEntry(new ZipEntry("com/x/A.txt"));
            out.write("a".getBytes());
        }
        File target = dir.resolve("out").toFile();
        assertTrue(FileUtils.unzip(jar, target, new FileUtils.SkipMetaInfoFilter(), null, true));
        assertTrue(new File(target, "com/x/A.txt").isFile());
        // Neither the manifest nor the maven folder may reach the target, so META-INF itself must
        // be absent.
        assertFalse(new File(target, "META-INF").exists());
    }
}
