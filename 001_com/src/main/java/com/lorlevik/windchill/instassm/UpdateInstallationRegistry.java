package com.lorlevik.windchill.instassm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Rebuilds the registry file from the data files of the registry directory (see
 * {@link RegistryFile}). Runs in the caller's JVM, or as a program of its own (then with only the
 * installed registry code on its class path):
 * <pre>
 *   java com.lorlevik.windchill.instassm.UpdateInstallationRegistry (-wcRoot &lt;dir&gt; | -registryDir &lt;dir&gt;) [-force] [-verbose]
 * </pre>
 */
public class UpdateInstallationRegistry {

    private UpdateInstallationRegistry() {
    }

    /**
     * Rebuilds the registry of the directory set up in {@link IAConstants}. Without force it is
     * left alone when no data file changed since it was written.
     */
    public static void updateInstallationRegistry(boolean force) throws IAException {
        IAConstants.ensureRegistryDirExists();
        File dir = IAConstants.getRegistryDir();
        File registryFile = new File(dir, RegistryFile.REGISTRY_FILE);
        File[] files = dir.listFiles();
        Arrays.sort(files);
        List<File> dataFiles = new ArrayList<File>();
        boolean changed = force || !registryFile.isFile();
        for (int i = 0; i < files.length; i++) {
            String name = files[i].getName();
            if (files[i].isFile() && (name.endsWith(RegistryFile.ASSEMBLY_SUFFIX)
                    || name.endsWith(RegistryFile.LOCALE_SUFFIX) || name.endsWith(RegistryFile.TEMP_PATCH_SUFFIX))) {
                dataFiles.add(files[i]);
                changed |= files[i].lastModified() >= registryFile.lastModified();
            }
        }
        changed |= dir.lastModified() > registryFile.lastModified();
        if (!changed) {
            return;
        }
        Document doc = RegistryFile.newDocument();
        Element root = doc.createElement(RegistryFile.REGISTRY);
        doc.appendChild(root);
        try {
            for (File f : dataFiles) {
                String name = f.getName();
                if (name.endsWith(RegistryFile.ASSEMBLY_SUFFIX)) {
                    root.appendChild(new InstalledAssembly(f).toElement(doc));
                } else if (name.endsWith(RegistryFile.LOCALE_SUFFIX)) {
                    root.appendChild(new InstalledLocale(RegistryFile.read(f, RegistryFile.LOCALE)).toElement(doc));
                } else {
                    root.appendChild(new InstalledTempPatch(RegistryFile.read(f, RegistryFile.TEMP_PATCH)).toElement(doc));
                }
            }
        } catch (IOException e) {
            throw new IAException(e, "Cannot read registry data: " + e.getMessage());
        }
        RegistryFile.write(doc, registryFile);
    }

    /**
     * The arguments that make {@link #main} rebuild the registry set up in {@link IAConstants}.
     * @param treatAsWindchillRoot pass the product root rather than the registry directory
     * @param force rebuild even when nothing changed
     * @param verbose list the registry's contents afterwards
     */
    public static String[] getCommandLineArguments(boolean treatAsWindchillRoot, boolean force, boolean verbose)
            throws IAException {
        List<String> args = new ArrayList<String>();
        File root = IAConstants.getWindchillRootDir();
        if (treatAsWindchillRoot && root != null) {
            args.add("-wcRoot");
            args.add(root.getAbsolutePath());
        } else {
            args.add("-registryDir");
            args.add(IAConstants.getRegistryDir().getAbsolutePath());
        }
        if (force) {
            args.add("-force");
        }
        if (verbose) {
            args.add("-verbose");
        }
        return args.toArray(new String[0]);
    }

    public static void main(String[] args) {
        boolean force = false;
        boolean verbose = false;
        try {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-wcRoot") && i + 1 < args.length) {
                    IAConstants.initFromWindchillRootDir(new File(args[++i]));
                } else if (args[i].equals("-registryDir") && i + 1 < args.length) {
                    IAConstants.initFor3rdPartyProduct(new File(args[++i]), null, null);
                } else if (args[i].equals("-force")) {
                    force = true;
                } else if (args[i].equals("-verbose")) {
                    verbose = true;
                } else {
                    System.err.println("Usage: java " + UpdateInstallationRegistry.class.getName()
                            + " (-wcRoot <dir> | -registryDir <dir>) [-force] [-verbose]");
                    System.exit(2);
                }
            }
            updateInstallationRegistry(force);
            if (verbose) {
                InstallationRegistry registry = InstallationRegistry.readFromLocalFile();
                System.out.println("Installation registry " + IAConstants.getRegistryDir() + ":");
                System.out.println("  assemblies:   " + Arrays.asList(registry.getInstalledAssemblies()));
                System.out.println("  locales:      " + Arrays.asList(registry.getInstalledLocales()));
                System.out.println("  temp patches: " + Arrays.asList(registry.getInstalledTempPatches()));
            }
        } catch (IAException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
