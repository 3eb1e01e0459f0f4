/*
 * Runs WTKeyStoreWVSUtil through XconfTestSupport.run on a temporary product root. It checks that
 * the program finds the worker authentication file and the CAD agent ini through wvs.properties,
 * replaces their passwords with key store aliases, and stores the passwords. Each test writes
 * wvs.properties, whose $(wt.home) and $(wvs.dir.sep) references resolve to the conf directory
 * under the root, and then the two target files. Results are checked in the rewritten files and,
 * through KeyStoreDump, in the key store.
 */
package com.lorlevik.windchill.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorlevik.windchill.structconf.XconfTestSupport;
import com.lorlevik.windchill.structconf.XconfTestSupport.Run;

class WTKeyStoreWVSUtilTest {

    @TempDir
    Path dir;

    /** Both actions replace the passwords of the files named in wvs.properties by key store aliases and keep backups. */
    @Test
    void encryptAgentPasswords() throws Exception {
        Files.createDirectories(dir.resolve("codebase/WEB-INF/conf"));
        Files.createDirectories(dir.resolve("conf"));
        // The worker entry names the auth file after useworkerdownload= and before a comma, and
        // the trailing ",other" checks that the path ends at the comma.
        Files.writeString(dir.resolve("codebase/WEB-INF/conf/wvs.properties"),
                "worker.exe=useworkerdownload=$(wt.home)$(wvs.dir.sep)conf$(wvs.dir.sep)auth.properties,other\n"
                + "cadagent.inifile=$(wt.home)$(wvs.dir.sep)conf$(wvs.dir.sep)agent.ini\n");
        Path auth = Files.writeString(dir.resolve("conf/auth.properties"), "w1=http:s3cret\n");
        Path ini = Files.writeString(dir.resolve("conf/agent.ini"), "[worker1]\nhost=h1\nshapetype=proe\npassword=abc\n");
        String main = WTKeyStoreWVSUtil.class.getName();
        // The third argument is true in this test and false in the other; the .BACKUP files are
        // asserted only after these runs with true.
        assertEquals(0, XconfTestSupport.run(null, main, dir.toString(), "encryptWVSWorkerAgent", "true").status);
        Run run = XconfTestSupport.run(null, main, dir.toString(), "encryptWVSCADAgent", "true");
        assertEquals(0, run.status, run.output);
        // The worker alias is encrypted., then the worker name, then the full auth file path; any
        // colons in that path are written escaped with a backslash in the properties file.
        String alias = "encrypted.w1." + auth;
        assertTrue(Files.readString(auth).contains("w1=http:" + alias.replace(":", "\\:")), Files.readString(auth));
        // The CAD alias joins the section's host and shapetype with a hyphen: h1 and proe give
        // encrypted.h1-proe.
        assertTrue(Files.readString(ini).contains("password=encrypted.h1-proe"));
        assertTrue(Files.exists(Path.of(auth + ".BACKUP")) && Files.exists(Path.of(ini + ".BACKUP")));
        String values = XconfTestSupport.run(null, KeyStoreDump.class.getName(), dir.toString(), alias, "encrypted.h1-proe").output;
        assertTrue(values.contains(alias + "=s3cret") && values.contains("encrypted.h1-proe=abc"), values);
    }

    /** A capitalised password key in the CAD ini and spaces around "=" in a worker file are replaced too. */
    @Test
    void capitalKeysAndSpacedEntries() throws Exception {
        Files.createDirectories(dir.resolve("codebase/WEB-INF/conf"));
        Files.createDirectories(dir.resolve("conf"));
        Files.writeString(dir.resolve("codebase/WEB-INF/conf/wvs.properties"),
                "worker.exe=useworkerdownload=$(wt.home)$(wvs.dir.sep)conf$(wvs.dir.sep)auth.properties\n"
                + "cadagent.inifile=$(wt.home)$(wvs.dir.sep)conf$(wvs.dir.sep)agent.ini\n");
        Path auth = Files.writeString(dir.resolve("conf/auth.properties"), "w1 = http:s3cret\n");
        // The ini keys differ in case from the lower-case forms, and worker2 has no password, so
        // its section must come through untouched.
        Path ini = Files.writeString(dir.resolve("conf/agent.ini"), "[worker1]\nHOST=h1\nShapeType=proe\nPassword=abc\n[worker2]\nhost=h2\n");
        String main = WTKeyStoreWVSUtil.class.getName();
        assertEquals(0, XconfTestSupport.run(null, main, dir.toString(), "encryptWVSWorkerAgent", "false").status);
        assertEquals(0, XconfTestSupport.run(null, main, dir.toString(), "encryptWVSCADAgent", "false").status);
        // The entry written with spaces around "=" must no longer hold the plain password.
        assertFalse(Files.readString(auth).contains("s3cret"), Files.readString(auth));
        // Only the password line changes, and its key is written lower case; every other line,
        // including the whole worker2 section, stays as it was.
        assertEquals("[worker1]\nHOST=h1\nShapeType=proe\npassword=encrypted.h1-proe\n[worker2]\nhost=h2\n", Files.readString(ini));
    }
}
