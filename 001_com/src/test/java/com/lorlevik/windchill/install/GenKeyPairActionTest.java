/*
 * Checks GenKeyPairAction both as an Ant task, configured from a generated build.xml, and as a
 * program run in its own JVM. In both cases it writes an RSA key pair into a DistProc folder below
 * dirpath, each key as a serialized byte array. The tests depend on the order of runs: a first Ant
 * run creates the keys, and later runs in the same temp folder find what it left there.
 */
package com.lorlevik.windchill.install;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenKeyPairActionTest {

    @TempDir
    Path dir;

    /**
     * Each key file holds one Java-serialized byte[] object, so it is read with readObject and
     * cast; the bytes are the X.509 or PKCS#8 encodings that the KeyFactory calls below decode.
     */
    private static byte[] read(File f) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return (byte[]) in.readObject();
        }
    }

    private void ant(String dirpath) throws Exception {
        File build = dir.resolve("build.xml").toFile();
        // The build file is rewritten on every call; a null dirpath leaves the attribute out,
        // which the task must reject. AntImpl is named with $ because Ant loads the class by its
        // binary name.
        Files.writeString(build.toPath(), "<project name='keys' default='keys'>"
            + "<taskdef name='genkeypair' classname='com.lorlevik.windchill.install.GenKeyPairAction$AntImpl'/>"
            + "<target name='keys'><genkeypair" + (dirpath == null ? "" : " dirpath='" + dirpath + "'") + "/></target>"
            + "</project>");
        Project project = new Project();
        project.init();
        // configureProject parses the file and registers the taskdef, and executeTarget runs the
        // task, so any failure of the task reaches the caller as a BuildException.
        ProjectHelper.configureProject(project, build);
        project.executeTarget("keys");
    }

    /** The Ant task writes a matching RSA pair into DistProc and keeps key files that exist. */
    @Test
    void antTaskWritesAKeyPairAndKeepsExistingKeys() throws Exception {
        ant(dir.toString());

        File keys = dir.resolve("DistProc").toFile();
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        RSAPublicKey pub = (RSAPublicKey) rsa.generatePublic(new X509EncodedKeySpec(read(new File(keys, "public.key"))));
        RSAPrivateCrtKey priv = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(read(new File(keys, "private.key"))));
        // Equal moduli show the two files are halves of one pair; 2048 is the expected key size in
        // bits.
        assertEquals(pub.getModulus(), priv.getModulus());
        assertEquals(2048, pub.getModulus().bitLength());

        byte[] before = read(new File(keys, "public.key"));
        // The second run, now as a program, must succeed yet leave public.key byte for byte as the
        // Ant run wrote it.
        assertEquals(0, new Programs().run(List.of(), List.of(), GenKeyPairAction.class.getName(), dir.toString()));
        assertArrayEquals(before, read(new File(keys, "public.key")));
    }

    /** With only one of the two key files left, the task fails and writes no key of a new pair. */
    @Test
    void aLoneKeyFileIsNotCompletedFromANewPair() throws Exception {
        ant(dir.toString());
        File pub = dir.resolve("DistProc/public.key").toFile();
        assertTrue(pub.delete());
        // With private.key left alone, a new run must fail rather than write a public.key from a
        // fresh pair that would not match it.
        assertThrows(BuildException.class, () -> ant(dir.toString()));
        assertFalse(pub.exists());
    }

    /** Without dirpath, or below a folder that is missing, the task fails the build. */
    @Test
    void missingDirpathOrFolderFailsTheBuild() throws Exception {
        assertThrows(BuildException.class, () -> ant(null));
        assertThrows(BuildException.class, () -> ant(dir.resolve("none/deeper").toString()));
        Programs p = new Programs();
        // No argument ends with -1, seen as 255; a folder whose parent is missing ends with -2,
        // seen as 254.
        assertEquals(-1 & 0xff, p.run(List.of(), List.of(), GenKeyPairAction.class.getName()));
        assertEquals(-2 & 0xff, p.run(List.of(), List.of(), GenKeyPairAction.class.getName(), dir.resolve("none/deeper").toString()));
    }
}
