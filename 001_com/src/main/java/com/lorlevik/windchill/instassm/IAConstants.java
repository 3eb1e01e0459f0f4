package com.lorlevik.windchill.instassm;

import java.io.File;

/**
 * Where the installation registry of the product being worked on lives. One of the init methods
 * must run before the registry is read, written or rebuilt; the location then holds for the JVM
 * until the next init.
 */
public final class IAConstants {

    /** Registry directory below the load point of a third-party product. */
    private static final String STANDARD_REGISTRY_PATH = "instreg";
    /** Registry directory below the main product's root. */
    private static final String WINDCHILL_REGISTRY_PATH = "installer" + File.separator + "instreg";

    private static File registryDir_ = null;
    private static File windchillRootDir_ = null;
    private static File instregRootDir_ = null;
    private static File tempExtractionDir_ = null;

    private IAConstants() {
    }

    public static File getStandardRegistryDirFromLoadPoint(File loadPoint) {
        return new File(loadPoint, STANDARD_REGISTRY_PATH);
    }

    public static File getWindchillProductInstallationRegistryDir(File windchillRoot) {
        return new File(windchillRoot, WINDCHILL_REGISTRY_PATH);
    }

    /**
     * @param registryDir the registry directory
     * @param instregRootDir where the installer's media keeps its registry code
     *        (<code>instreg/instreg.jar</code>), or null
     * @param tempExtractionDir the installer's local copy of its data (also searched for
     *        <code>instreg/instreg.jar</code>), or null
     */
    public static synchronized void initFor3rdPartyProduct(File registryDir, File instregRootDir,
                                                           File tempExtractionDir) throws IAException {
        if (registryDir == null) {
            throw new IAException("No installation registry directory given.");
        }
        registryDir_ = registryDir;
        windchillRootDir_ = null;
        instregRootDir_ = instregRootDir;
        tempExtractionDir_ = tempExtractionDir;
    }

    public static void initFromWindchillRootDir(File windchillRoot) throws IAException {
        initFromWindchillRootDir(windchillRoot, null, null);
    }

    public static synchronized void initFromWindchillRootDir(File windchillRoot, File instregRootDir,
                                                             File tempExtractionDir) throws IAException {
        if (windchillRoot == null) {
            throw new IAException("No product root directory given.");
        }
        initFor3rdPartyProduct(getWindchillProductInstallationRegistryDir(windchillRoot), instregRootDir,
                tempExtractionDir);
        windchillRootDir_ = windchillRoot;
    }

    public static void ensureRegistryDirExists() throws IAException {
        File dir = getRegistryDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IAException("Cannot create the installation registry directory " + dir);
        }
    }

    static synchronized File getRegistryDir() throws IAException {
        if (registryDir_ == null) {
            throw new IAException("The installation registry location has not been initialized.");
        }
        return registryDir_;
    }

    /** The product root the registry belongs to, or null for a registry of another product. */
    static synchronized File getWindchillRootDir() {
        return windchillRootDir_;
    }

    /** The installer's own copy of the registry code, or null when its media holds none. */
    static synchronized File getInstallersCodeJar() {
        File[] roots = { instregRootDir_, tempExtractionDir_ };
        for (int i = 0; i < roots.length; i++) {
            File jar = roots[i] == null ? null : new File(roots[i], "instreg" + File.separator + "instreg.jar");
            if (jar != null && jar.isFile()) {
                return jar;
            }
        }
        return null;
    }
}
