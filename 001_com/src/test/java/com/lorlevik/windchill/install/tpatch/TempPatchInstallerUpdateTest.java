package com.lorlevik.windchill.install.tpatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TempPatchInstallerUpdateTest {

    private static final String FINISHED = "FINISHED PATCH INSTALLATION";

    @TempDir
    Path dir;

    private static String read(File f) throws Exception {
        return Files.readString(f.toPath());
    }

    /** Runs the installer and expects it to end well. */
    private static void ok(PatchFixture fx, String... args) throws Exception {
        assertEquals(0, fx.install(args), fx::output);
    }

    /** The targets the recording Ant launcher was asked to run, in order. */
    private static List<String> targets(PatchFixture fx) throws Exception {
        List<String> t = new ArrayList<>();
        for (String line : Files.readAllLines(fx.antLog.toPath())) {
            t.add(line.substring(line.lastIndexOf(' ') + 1));
        }
        return t;
    }

    /** -h shows the installer named by the patch jar's manifest, -b the patch's Install.properties. */
    @Test
    void helpAndDescribe() throws Exception {
        PatchFixture fx = new PatchFixture(dir, false, "ie.10.2.20.05", "ie.10.2.20.00");

        ok(fx, "-h", "-b");

        assertTrue(fx.output().contains("Temp Patch Installer"), fx.output());
        assertTrue(fx.output().contains("Version: 1.0"), fx.output());
        assertTrue(fx.output().contains("--install <product_root>"), fx.output());
        assertTrue(fx.output().contains("Temp Patch Name : P1"), fx.output());
        assertTrue(fx.output().contains("Support Datecode : M020"), fx.output());
    }

    /**
     * -i in real Ant: the diffs are applied, the new files extracted, the Ant steps of the patch's
     * build files run, the patch is registered and the content-cache zip rebuilt; a second -i is refused.
     */
    @Test
    void installAppliesRunsRegistersAndRebuilds() throws Exception {
        PatchFixture fx = new PatchFixture(dir, true, "ie.10.2.20.05", "ie.10.2.20.00");

        ok(fx, "-i", fx.root.getPath());

        String out = fx.output();
        assertTrue(out.contains(FINISHED), out);
        assertTrue(out.contains("Installer Version  \t:  1.0"), out);
        assertTrue(out.contains("[echo] deploy_codebase: modules=ie/module1, "), out);
        assertTrue(out.contains("[concat] module1"), out);
        assertTrue(out.contains("[echo] custom postExtractPostDeployment"), out);
        assertEquals(Map.of("com/x/A.txt", "ONE-changed"), PatchFixture.entries(fx.file("codebase/lib/foo.jar")));
        assertEquals(Map.of("b.txt", "b2"), PatchFixture.entries(fx.file("codebase/lib/bar.jar")));
        assertEquals("new", read(fx.file("codebase/com/y/New.txt")));
        assertFalse(fx.file("codebase/lib/foo.jardiff").exists());
        assertTrue(read(fx.file("installer/instreg/registry.xml")).contains("description=\"Fixes the A text [Seq 3]\" name=\"P1\""));
        assertTrue(PatchFixture.entries(fx.file("codebase/ccsdsu.zip")).containsKey("codebase/lib/foo.jar"));
        assertFalse(fx.file("installer/tpatch/P1").exists());
        assertFalse(new File(fx.tmp, "tp_P1").exists());
        assertEquals("ie/module1\n", read(fx.file("installer/P1/modulePackage.list")));

        ok(fx, "-i", fx.root.getPath());
        assertTrue(fx.output().contains("Patch P1 is already installed"), fx.output());
        assertFalse(fx.output().contains(FINISHED));
    }

    /**
     * -f with every modifier on a release that runs every Ant step: each step's class runs its
     * target in order, with -d -v, the given ANT_OPTS and the user's build properties.
     */
    @Test
    void forceInstallRunsEveryAntStepWithTheModifiers() throws Exception {
        PatchFixture fx = new PatchFixture(dir, false, "ie.9.1.5.0", "ie.9.1.5.0");
        fx.write("user.build.properties", "a=b\n");

        ok(fx, "-v", "-d", "-m", "-Xmx300m -Dx=1", "-j", System.getProperty("java.home"), "-u",
            "-f", fx.root.getPath());

        assertTrue(fx.output().contains("useBuildPropertiesFile:\t\t\t\ttrue"), fx.output());
        assertTrue(fx.output().contains("/tp_P1/user.build.properties"), fx.output());
        assertEquals(List.of("preExtractValidation", "jardartardiff_cleanup", "postExtractPreDeployment", "fix_crlf",
            "deploy_module_rt", "deploy_codebase", "register_module", "deploy_xconfs", "deploy_jsfrags",
            "deploy_ptcarchives", "deploy_custom_bundles", "deploy_rt_jars", "deploy_jws_client", "add_columns",
            "deploy_client_jars", "deploy_gwt", "deploy_infoenginejars", "configure_module_rt",
            "update_enunciate_index", "postExtractPostDeployment", "create"), targets(fx));
        for (String line : Files.readAllLines(fx.antLog.toPath())) {
            assertTrue(line.startsWith("-Xmx300m -Dx=1|") && line.contains(" -d -v "), line);
        }
        assertTrue(read(fx.file("installer/instreg/P1.tp")).contains("[Seq 3]"));
    }

    /** Content whose zip has no entries for its folders: each file is written, its folders made on the way. */
    @Test
    void extractsFilesWithoutFolderEntries() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("codebase/com/z/New.txt"));
            out.write("new".getBytes());
        }
        new ExtractionUtilities(null).extractUsingZipFileInputStreamToInstallationDir(
            new ByteArrayInputStream(zip.toByteArray()), dir.toFile());
        assertEquals("new", read(dir.resolve("codebase/com/z/New.txt").toFile()));
    }

    /** -z cleans diffs before and after extraction and only updates the content-cache includes. */
    @Test
    void supplementalInstall() throws Exception {
        PatchFixture fx = new PatchFixture(dir, false, "ie.10.2.20.05", "ie.10.2.20.00");

        ok(fx, "-z", fx.root.getPath());

        List<String> t = targets(fx);
        assertEquals(List.of("jardartardiff_cleanup", "preExtractValidation", "jardartardiff_cleanup"), t.subList(0, 3));
        assertTrue(Files.readAllLines(fx.antLog.toPath()).get(t.size() - 1).contains("-DcreateCCSDsuZip.skip=true"));
        assertEquals(Map.of("com/x/A.txt", "ONE-changed"), PatchFixture.entries(fx.file("codebase/lib/foo.jar")));
        assertTrue(read(fx.file("installer/instreg/registry.xml")).contains("name=\"P1\""));
    }

    /**
     * With a safe area, -i is refused; -a puts only the patched files that have a site change into
     * ptcCurrent and registers the patch as such; -g then installs and copies the site changes in.
     */
    @Test
    void safeAreaInstalls() throws Exception {
        PatchFixture fx = new PatchFixture(dir, false, "ie.10.2.20.05", "ie.10.2.20.00");
        fx.write("wtSafeArea/siteMod/codebase/com/x/A.txt", "site");

        ok(fx, "-i", fx.root.getPath());
        assertTrue(fx.output().contains("--safeAreaInstall"), fx.output());
        assertFalse(fx.antLog.exists());

        ok(fx, "-a", fx.root.getPath());
        assertEquals("ONE-changed", read(fx.file("wtSafeArea/ptcCurrent/codebase/com/x/A.txt")));
        assertFalse(fx.file("wtSafeArea/ptcCurrent/codebase/com/y/New.txt").exists());
        assertEquals(Map.of("com/x/A.txt", "one", "com/x/G.txt", "gone"), PatchFixture.entries(fx.file("codebase/lib/foo.jar")));
        assertTrue(read(fx.file("installer/instreg/P1.tp")).contains("SAFE AREA MODE SUCCESS ONLY - Fixes the A text"));
        assertFalse(fx.antLog.exists());

        ok(fx, "-g", fx.root.getPath());
        assertTrue(fx.output().contains(FINISHED), fx.output());
        assertTrue(Files.readAllLines(fx.antLog.toPath()).stream()
            .anyMatch(l -> l.contains("swmaint.xml -Dmaint.verbose=true installSiteChanges")));
        assertEquals(Map.of("com/x/A.txt", "ONE-changed"), PatchFixture.entries(fx.file("codebase/lib/foo.jar")));
        assertFalse(read(fx.file("installer/instreg/P1.tp")).contains("SAFE AREA"));
    }

    /** -x and -k run only their own targets and neither extract nor register anything. */
    @Test
    void selectiveSteps() throws Exception {
        PatchFixture fx = new PatchFixture(dir, false, "ie.10.2.20.05", "ie.10.2.20.00");

        ok(fx, "-k", fx.root.getPath(), "-x", fx.root.getPath());

        assertEquals(List.of("deploy_xconfs", "deploy_client_jars"), targets(fx));
        assertFalse(fx.file("installer/instreg/P1.tp").exists());
        assertFalse(fx.file("codebase/com/y/New.txt").exists());
    }

    /**
     * A patch for another release or a replica is refused; a wt.properties without the replica
     * setting counts as no replica; without wt.jdk, an unknown root or an unknown option, it says why.
     */
    @Test
    void refusalsAndBadSettings() throws Exception {
        PatchFixture other = new PatchFixture(dir.resolve("other"), false, "ie.10.2.20.05", "ie.10.1.20.00");
        ok(other, "-i", other.root.getPath());
        assertTrue(other.output().contains("Patch P1 is a not compatible"), other.output());
        assertFalse(other.antLog.exists());

        PatchFixture fx = new PatchFixture(dir.resolve("fx"), false, "ie.10.2.20.05", "ie.10.2.20.00");
        String jdk = "wt.jdk=" + System.getProperty("java.home") + "\n";
        fx.write("codebase/wt.properties", jdk + "wt.intersvrcom.ultraLight=true\n");
        ok(fx, "-i", fx.root.getPath());
        assertTrue(fx.output().contains("cannot be installed directly on replica"), fx.output());

        fx.write("codebase/wt.properties", jdk);
        ok(fx, "-x", fx.root.getPath());
        assertTrue(fx.output().contains("isReplica=false"), fx.output());
        assertEquals(List.of("deploy_xconfs"), targets(fx));

        fx.write("codebase/wt.properties", "wt.intersvrcom.ultraLight=false\n");
        assertEquals(1, fx.install("-x", fx.root.getPath()));
        assertTrue(fx.output().contains("Invalid JAVA_HOME"), fx.output());
        ok(fx, "-j", System.getProperty("java.home"), "-x", fx.root.getPath());

        assertEquals(1, fx.install("-i", dir.toString()));
        assertTrue(fx.output().contains("Invalid value of install directory"), fx.output());
        ok(fx, "-q");
        assertTrue(fx.output().contains("invalid option -- q") && fx.output().contains("Usage:"), fx.output());
    }
}
