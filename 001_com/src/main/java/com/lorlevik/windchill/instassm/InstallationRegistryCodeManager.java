package com.lorlevik.windchill.instassm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

/**
 * Keeps the registry management code (this package) installed next to the registry, in
 * <code>code/instreg.jar</code> with its version in <code>code/version</code>, so that the
 * registry can later be rebuilt by the newest code that ever touched it: an installer whose code
 * is older rebuilds it in a child JVM on {@link #getInstregClassPath()}.
 */
public final class InstallationRegistryCodeManager {

    /** The version of the registry code in this build. */
    private static final int INSTREG_VERSION = 1;
    private static final String PACKAGE_PATH = "com/lorlevik/windchill/instassm/";
    private static final String JAR_NAME = "instreg.jar";
    private static final String VERSION_FILE = "version";

    private InstallationRegistryCodeManager() {
    }

    public static int getInstallersInstregVersion() {
        return INSTREG_VERSION;
    }

    /** Whether the installed code is missing or older than the installer's. */
    public static boolean installedCodeNeedsUpdating() throws IAException {
        return getInstalledInstregVersion() < INSTREG_VERSION;
    }

    /** Whether the installer's code is at least as new as the installed code. */
    public static boolean installersInstallRegistryCodeIsCurrent() throws IAException {
        return INSTREG_VERSION >= getInstalledInstregVersion();
    }

    /** The class path of the installed registry code. */
    public static File[] getInstregClassPath() throws IAException {
        return new File[] { new File(getCodeDir(), JAR_NAME) };
    }

    public static void updateInstallRegistryCode() throws IAException {
        updateInstallRegistryCode(false);
    }

    /**
     * Installs the installer's registry code when the installed one is missing or older, or
     * always when forced.
     */
    public static void updateInstallRegistryCode(boolean force) throws IAException {
        if (!force && !installedCodeNeedsUpdating()) {
            return;
        }
        File codeDir = getCodeDir();
        if (!codeDir.isDirectory() && !codeDir.mkdirs()) {
            throw new IAException("Cannot create " + codeDir);
        }
        File jar = new File(codeDir, JAR_NAME);
        try {
            File installersJar = IAConstants.getInstallersCodeJar();
            if (installersJar != null) {
                Files.copy(installersJar.toPath(), jar.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } else {
                packOwnClasses(jar);
            }
            Files.write(new File(codeDir, VERSION_FILE).toPath(),
                    String.valueOf(INSTREG_VERSION).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IAException(e, "Cannot install the registry management code into " + codeDir + ": " + e.getMessage());
        }
    }

    private static File getCodeDir() throws IAException {
        return new File(IAConstants.getRegistryDir(), RegistryFile.CODE_DIR);
    }

    /** The version of the installed code, 0 when none is installed. */
    private static int getInstalledInstregVersion() throws IAException {
        File f = new File(getCodeDir(), VERSION_FILE);
        if (!f.isFile()) {
            return 0;
        }
        try {
            return Integer.parseInt(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim());
        } catch (IOException | NumberFormatException e) {
            throw new IAException(e, "Cannot read " + f + ": " + e.getMessage());
        }
    }

    /** Writes this package's classes, from the directory or jar they were loaded from, into a jar. */
    private static void packOwnClasses(File jar) throws IOException {
        File source;
        try {
            source = new File(InstallationRegistryCodeManager.class.getProtectionDomain().getCodeSource()
                    .getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            if (source.isDirectory()) {
                File[] classes = new File(source, PACKAGE_PATH).listFiles();
                for (int i = 0; classes != null && i < classes.length; i++) {
                    try (InputStream in = new FileInputStream(classes[i])) {
                        copyEntry(PACKAGE_PATH + classes[i].getName(), in, out);
                    }
                }
            } else {
                try (JarFile from = new JarFile(source)) {
                    for (Enumeration<JarEntry> e = from.entries(); e.hasMoreElements();) {
                        JarEntry entry = e.nextElement();
                        if (entry.getName().startsWith(PACKAGE_PATH) && !entry.isDirectory()) {
                            try (InputStream in = from.getInputStream(entry)) {
                                copyEntry(entry.getName(), in, out);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void copyEntry(String name, InputStream in, OutputStream out) throws IOException {
        ((JarOutputStream) out).putNextEntry(new JarEntry(name));
        in.transferTo(out);
        ((JarOutputStream) out).closeEntry();
    }
}
