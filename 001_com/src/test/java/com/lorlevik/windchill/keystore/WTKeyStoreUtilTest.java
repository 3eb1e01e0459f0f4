package com.lorlevik.windchill.keystore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lorlevik.windchill.structconf.XconfTestSupport;
import com.lorlevik.windchill.structconf.XconfTestSupport.Run;

class WTKeyStoreUtilTest {

    private static final String MAIN = WTKeyStoreUtil.class.getName();

    @TempDir
    Path dir;

    private File root() throws Exception {
        File root = XconfTestSupport.productRoot(dir);
        Files.writeString(dir.resolve("site.xconf"), XconfTestSupport.SITE.replace("</Configuration>",
                "  <Property name=\"wt.db.password\" value=\"dbsecret\"/>\n</Configuration>"));
        Files.createDirectories(dir.resolve("bin/adminTools/sip"));
        Files.writeString(dir.resolve("bin/adminTools/sip/validProperties.list"), "# secrets\nwt.db.password\nie.ldap.managerPw\n");
        return root;
    }

    private static String dump(File root, String... keys) throws Exception {
        String[] args = new String[keys.length + 1];
        args[0] = root.getPath();
        System.arraycopy(keys, 0, args, 1, keys.length);
        return XconfTestSupport.run(null, KeyStoreDump.class.getName(), args).output;
    }

    /** migratePasswords moves the secret into the key store and leaves its alias in site.xconf. */
    @Test
    void migratePasswords() throws Exception {
        File root = root();
        Run run = XconfTestSupport.run(null, MAIN, root.getPath(), "migratePasswords");
        assertEquals(0, run.status, run.output);
        assertTrue(run.output.contains("wt.db.password was successfully encrypted."), run.output);
        assertTrue(XconfTestSupport.read(new File(root, "site.xconf")).contains("value=\"encrypted.wt.db.password\""));
        assertTrue(dump(root, "encrypted.wt.db.password").contains("encrypted.wt.db.password=dbsecret"));
    }

    /** recreateKeyStore asks for each secret, and keeps the LDAP password given on the command line under its own alias. */
    @Test
    void recreateKeyStoreWithLdapPassword() throws Exception {
        File root = root();
        Run run = XconfTestSupport.run("newdb\n", MAIN, root.getPath(), "recreateKeyStore", "ldapsecret");
        assertEquals(0, run.status, run.output);
        String values = dump(root, "encrypted.wt.db.password", "encrypted.ie.ldap.managerPw");
        assertTrue(values.contains("encrypted.wt.db.password=newdb"), values);
        assertTrue(values.contains("encrypted.ie.ldap.managerPw=ldapsecret"), values);
    }

    /** The key store API stores, reads back and removes a value; it refuses an empty one. */
    @Test
    void keyStoreRoundTrip() throws Exception {
        WTKeyStore keyStore = new WTKeyStore(dir.toString());
        keyStore.put("encrypted.test.secret", "s3cret");
        assertEquals("s3cret", keyStore.get("encrypted.test.secret"));
        keyStore.remove("encrypted.test.secret");
        assertNull(keyStore.get("encrypted.test.secret"));
        assertThrows(NullPointerException.class, () -> keyStore.put("encrypted.test.secret", ""));
        // a key store file that cannot be written is reported, not taken for a stored value
        Files.createDirectories(dir.resolve("ro/bin/adminTools/sip/store/sip.keystore"));
        assertThrows(IOException.class, () -> new WTKeyStore(dir.resolve("ro").toString()).put("encrypted.test.secret", "s3cret"));
    }

    /** encryptNewPassword adds the first map credentials entry of a property that has no value yet. */
    @Test
    void encryptNewMapCredentials() throws Exception {
        File root = root();
        Files.writeString(dir.resolve("bin/adminTools/sip/validProperties.list"), "mapcredentials.admin.adapters\n", StandardOpenOption.APPEND);
        Run run = XconfTestSupport.run(null, MAIN, root.getPath(), "encryptNewPassword", "encrypted.mapcredentials.admin.adapters=ad^user^pw");
        assertEquals(0, run.status, run.output);
        assertTrue(XconfTestSupport.read(new File(root, "site.xconf")).contains("value=\"ad^user^encrypted.ad.user\""), run.output);
        assertTrue(dump(root, "encrypted.ad.user").contains("encrypted.ad.user=pw"));
    }

    /** Key stores of two product roots in one virtual machine keep their own files. */
    @Test
    void keyStoresOfTwoRoots() throws Exception {
        new WTKeyStore(dir.resolve("a").toString()).put("encrypted.test.secret", "first");
        assertNull(new WTKeyStore(dir.resolve("b").toString()).get("encrypted.test.secret"));
        assertEquals("first", new WTKeyStore(dir.resolve("a").toString()).get("encrypted.test.secret"));
    }
}
