/*
 * Tests that FileInstaller, given a command-line style argument array, copies a template file to a
 * destination with keyword substitution. It also tests that the constructor refuses malformed
 * argument lists with ConfigFatalException. Files live in a per-test temporary directory.
 */
package com.lorvitec.ieinstall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileInstallerTest {

    @TempDir
    Path dir;

    /** The command-line form copies the template with each keyword replaced by its value. */
    @Test
    void replacesKeywordsInTemplate() throws Exception {
        Path src = Files.writeString(dir.resolve("ie.properties.template"), "host=@HOST@\nport=@PORT@\n");
        Path dst = dir.resolve("ie.properties");

        new FileInstaller(new String[] {"-src", src.toString(), "-dst", dst.toString(),
            "-key", "@HOST@", "ldap.example.test", "-key", "@PORT@", "389"}).process();

        // Both keywords are replaced, and all other text, including the final newline, is kept
        // unchanged.
        assertEquals("host=ldap.example.test\nport=389\n", Files.readString(dst));
    }

    @Test
    void rejectsKeyWithoutValueAndUnknownFlags() {
        // A -key flag needs two following values but gets one here, and -bogus is a flag the
        // parser does not know; both fail in the constructor, before process could run.
        assertThrows(ConfigFatalException.class, () -> new FileInstaller(new String[] {"-key", "@HOST@"}));
        assertThrows(ConfigFatalException.class, () -> new FileInstaller(new String[] {"-bogus"}));
    }
}
