/*
 * Builds, below one test folder, an installed product under prod and a patch jar P1.jar made for
 * it. It runs main classes through Programs with the patch jar as class path and tmp as
 * java.io.tmpdir. The constructor first writes the product files and then makes new versions of
 * both jars under work. It diffs those new versions against the installed jars with JarDiff and
 * packs the diffs and new files into nested zips. Finally it writes the jar from a test-resource
 * manifest plus the tpatch package's compiled classes. Tests then call install, read output, and
 * inspect results through file and entries.
 */
package com.lorlevik.windchill.install.tpatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.tools.ant.Main;
import org.apache.tools.ant.launch.AntMain;

import com.lorlevik.windchill.install.JarDiff;
import com.lorlevik.windchill.install.Programs;

/**
 * Test input of the patch installer: an installed product tree (wt.properties, registry record of
 * assembly "ie", two jars, an Ant launcher, the CCS and safe-area build files) and a patch jar
 * "P1" (Install.properties, compatibleVersions.xml, Content.zip, the manifest and the installer's
 * own classes), both below one folder.
 */
final class PatchFixture {

    /**
     * The product root; file and write resolve their paths below it.
     */
    final File root;
    final File patchJar;
    /**
     * The folder handed to each run as java.io.tmpdir.
     */
    final File tmp;
    /**
     * Filled only by the recording launcher, one line per Ant run, and only once a run starts Ant.
     */
    final File antLog;
    /**
     * output() reads this object's output field after a run.
     */
    final Programs programs = new Programs();

    /**
     * @param realAnt true: ant/bin/ant runs Apache Ant; false: it only records ANT_OPTS and its
     *        arguments in ant.log, one line a run
     * @param release the release of the installed assembly "ie"
     * @param compatible the release the patch is made for
     */
    PatchFixture(Path dir, boolean realAnt, String release, String compatible) throws Exception {
        // The root folder itself is never created directly; write makes each parent folder as
        // needed.
        root = dir.resolve("prod").toFile();
        tmp = Files.createDirectories(dir.resolve("tmp")).toFile();
        antLog = new File(root, "ant.log");
        // wt.jdk points at the test JVM and the replica setting is false; tests overwrite this
        // file to try a replica and a missing wt.jdk.
        write("codebase/wt.properties", "wt.home=" + root + "\nwt.jdk=" + System.getProperty("java.home")
            + "\nwt.intersvrcom.ultraLight=false\n");
        write("installer/instreg/ie.ia", "<InstalledAssembly releaseIdentifier=\"" + release + "\" productId=\"ie\" complete=\"true\"/>");
        // The installed foo.jar holds A and G, while the new one holds only a changed A, so its
        // diff both changes A and drops G.
        zip(new File(root, "codebase/lib/foo.jar"), "com/x/A.txt", "one", "com/x/G.txt", "gone");
        zip(new File(root, "codebase/lib/bar.jar"), "b.txt", "b1");
        // The real script runs Ant's Main with a class path of the jars or folders that hold Main
        // and AntMain. The recording script appends "ANT_OPTS|arguments", which is why callers
        // take a line's last word as the target.
        File launcher = write("ant/bin/ant", realAnt
            ? "#!/bin/sh\nexec \"$JAVA_HOME/bin/java\" $ANT_OPTS -cp \"" + jarOf(Main.class) + File.pathSeparator
                + jarOf(AntMain.class) + "\" org.apache.tools.ant.Main \"$@\"\n"
            : "#!/bin/sh\necho \"$ANT_OPTS|$*\" >> " + antLog + "\n");
        // The launcher is written as a plain file, so it needs the executable bit before the
        // installer can run it as a shell script.
        launcher.setExecutable(true);
        // The create target is skipped when createCCSDsuZip.skip is set; otherwise it zips the
        // files listed in ccsdsubom_include into codebase/ccsdsu.zip.
        write("bin/CCSTools/create_ccsdsu.xml", "<project name='ccs' default='create' basedir='../..'><target name='create' unless='createCCSDsuZip.skip'>"
            + "<zip destfile='${basedir}/codebase/ccsdsu.zip'><fileset dir='${basedir}' includesfile='${ccsdsubom_include}'/></zip>"
            + "</target></project>");
        // installSiteChanges copies everything in wtSafeArea/siteMod over the product root,
        // replacing existing files.
        write("bin/swmaint.xml", "<project name='sw' default='installSiteChanges' basedir='..'><target name='installSiteChanges'>"
            + "<copy todir='${basedir}' overwrite='true'><fileset dir='${basedir}/wtSafeArea/siteMod'/></copy>"
            + "</target></project>");

        // The new jars and diffs live outside prod, so only the patch carries them into the
        // product.
        File work = Files.createDirectories(dir.resolve("work")).toFile();
        File fooNew = zip(new File(work, "foo.jar"), "com/x/A.txt", "ONE-changed");
        File barNew = zip(new File(work, "bar.jar"), "b.txt", "b2");
        File fooDiff = new File(work, "foo.jardiff");
        File barDiff = new File(work, "bar.jardiff");
        new JarDiff(new File(root, "codebase/lib/foo.jar"), fooNew, fooDiff).run();
        new JarDiff(new File(root, "codebase/lib/bar.jar"), barNew, barDiff).run();
        // Every path inside Content.zip sits below this patch folder.
        String t = "installer/tpatch/P1/";
        // Content.zip holds four zips and list files: ie.zip with the foo diff and two new files,
        // directContent.zip with the bar diff, customInstallerContent.zip with the three custom
        // targets, and the file and module lists.
        byte[] content = zipBytes(
            t + "ie.zip", zipBytes("codebase/lib/foo.jardiff", Files.readAllBytes(fooDiff.toPath()),
                "codebase/com/y/New.txt", bytes("new"), "codebase/lib/ui-src.jar", bytes("src")),
            t + "directContent.zip", zipBytes("codebase/lib/bar.jardiff", Files.readAllBytes(barDiff.toPath())),
            t + "customInstallerContent.zip", zipBytes(t + "customTeamTpatchTargets.xml", bytes("<project name='custom'>"
                + "<target name='preExtractValidation'><echo message='custom preExtractValidation'/></target>"
                + "<target name='postExtractPreDeployment'><echo message='custom postExtractPreDeployment'/></target>"
                + "<target name='postExtractPostDeployment'><echo message='custom postExtractPostDeployment'/></target>"
                + "</project>")),
            t + "ie_filelist.txt", bytes("codebase/lib/foo.jardiff\ncodebase/com/y/New.txt\ncodebase/lib/ui-src.jar\n"),
            t + "ie_list/modulePackage.list", bytes("ie/module1\n"),
            t + "ie_list/moduleRegister.list", bytes("module1\n"),
            t + "ie_list/ptcArchive.list", bytes("ie/archive1\n"));

        // the installer's own package comes from the patch jar, so its manifest names the installer
        patchJar = new File(dir.toFile(), "P1.jar");
        // The folder or jar that the running TempPatchInstallerUpdate class was loaded from; the
        // loop below lists it as a folder.
        File classes = new File(TempPatchInstallerUpdate.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Names and byte arrays alternate in this list, the shape that put expects.
        List<Object> entries = new ArrayList<>(List.of(
            "Install.properties", bytes("tp.name=P1\ntp.description=Fixes the A text\ntp.sequence=3\ntp.displayVersion=1.0\n"
                + "tp.supportReleaseNumber=10.2\ntp.supportDatecode=M020\n"),
            "compatibleVersions.xml", bytes("<CompatibleVersions><Version releaseIdentifier=\"" + compatible + "\"/></CompatibleVersions>"),
            "Content.zip", content));
        String pkg = "com/lorlevik/windchill/install/tpatch/";
        // listFiles does not descend into subfolders, so only the classes directly in the tpatch
        // package are copied, each at its own path.
        for (File c : new File(classes, pkg).listFiles()) {
            if (c.getName().endsWith(".class")) {
                entries.add(pkg + c.getName());
                entries.add(Files.readAllBytes(c.toPath()));
            }
        }
        // The manifest comes from the test resources at the package's MANIFEST.MF and is written
        // ahead of every other entry.
        try (InputStream mf = getClass().getResourceAsStream("/" + pkg + "MANIFEST.MF");
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(patchJar))) {
            // It goes first because JarInputStream looks for the manifest only among a jar's first
            // entries.
            out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            new Manifest(mf).write(out);
            put(out, entries.toArray());
        }
    }

    /** Runs the patch installer with the patch jar first on the class path; returns the exit code. */
    int install(String... args) throws Exception {
        // Each call reruns the installer from scratch, with the patch jar as its class path and
        // tmp as its temp folder.
        return programs.run(List.of(patchJar.getPath()), List.of("-Djava.io.tmpdir=" + tmp),
            TempPatchInstallerUpdate.class.getName(), args);
    }

    String output() {
        return programs.output;
    }

    /**
     * Resolves a product-relative path such as "codebase/lib/foo.jar" below root.
     */
    File file(String path) {
        return new File(root, path);
    }

    /**
     * Creates missing parent folders, replaces any existing file, and returns the file so the
     * caller can adjust it further.
     */
    File write(String path, String text) throws IOException {
        File f = file(path);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    /**
     * Maps each file entry's name to its UTF-8 text in sorted order, leaving out folders and
     * META-INF so comparisons ignore the manifest and folder entries.
     */
    static Map<String, String> entries(File zip) throws IOException {
        Map<String, String> m = new TreeMap<>();
        try (ZipFile z = new ZipFile(zip)) {
            for (ZipEntry e : java.util.Collections.list(z.entries())) {
                if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) {
                    m.put(e.getName(), new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        return m;
    }

    /**
     * Returns the path of the jar or class folder that c was loaded from.
     */
    private static String jarOf(Class<?> c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Even positions are entry names and odd ones are texts turned into UTF-8 bytes; for example
     * ("b.txt", "b1") becomes ["b.txt", bytes of "b1"].
     */
    private static File zip(File f, String... nameAndText) throws IOException {
        f.getParentFile().mkdirs();
        Object[] e = new Object[nameAndText.length];
        for (int i = 0; i < e.length; i++) {
            e[i] = i % 2 == 0 ? nameAndText[i] : bytes(nameAndText[i]);
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            put(out, e);
        }
        return f;
    }

    /**
     * The stream is closed by try-with-resources before toByteArray, so the returned bytes include
     * the zip's central directory.
     */
    private static byte[] zipBytes(Object... nameAndBytes) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(b)) {
            put(out, nameAndBytes);
        }
        return b.toByteArray();
    }

    /** Writes the entries, each preceded by entries for its folders not written yet (as the jar tool does). */
    private static void put(ZipOutputStream out, Object... nameAndBytes) throws IOException {
        // Each call starts with an empty set, so every zip gets its own folder entries.
        java.util.Set<String> folders = new java.util.HashSet<>();
        for (int i = 0; i < nameAndBytes.length; i += 2) {
            String name = (String) nameAndBytes[i];
            // For "a/b/c.txt" this adds "a/" and then "a/b/", each only the first time it appears,
            // before the file entry itself.
            for (int s = name.indexOf('/'); s >= 0; s = name.indexOf('/', s + 1)) {
                if (folders.add(name.substring(0, s + 1))) {
                    out.putNextEntry(new ZipEntry(name.substring(0, s + 1)));
                }
            }
            out.putNextEntry(new ZipEntry(name));
            // The element after each name must be a byte array.
            out.write((byte[]) nameAndBytes[i + 1]);
            out.closeEntry();
        }
    }
}
