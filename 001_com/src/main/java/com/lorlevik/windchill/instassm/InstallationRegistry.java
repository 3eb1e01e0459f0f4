package com.lorlevik.windchill.instassm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * What is installed into a product, as recorded in its registry file
 * (<code>registry.xml</code> of the directory set up in {@link IAConstants}, see
 * {@link RegistryFile}).
 */
public class InstallationRegistry {

    private final List<InstalledAssembly> assemblies_ = new ArrayList<InstalledAssembly>();
    private final List<InstalledLocale> locales_ = new ArrayList<InstalledLocale>();
    private final List<InstalledTempPatch> tempPatches_ = new ArrayList<InstalledTempPatch>();

    private InstallationRegistry() {
    }

    /** Whether the load point holds a registry in the location used for any product. */
    public static boolean thereIsAStandardInstallationRegistryInLoadPoint(File loadPoint) throws IAException {
        return new File(IAConstants.getStandardRegistryDirFromLoadPoint(loadPoint), RegistryFile.REGISTRY_FILE).isFile();
    }

    /** Whether the load point is a product root holding a registry. */
    public static boolean thereIsAWindchillProductInstallationRegistryInLoadPoint(File loadPoint) throws IAException {
        return new File(IAConstants.getWindchillProductInstallationRegistryDir(loadPoint), RegistryFile.REGISTRY_FILE).isFile();
    }

    /** Reads the registry file of the directory set up in {@link IAConstants}. */
    public static InstallationRegistry readFromLocalFile() throws IAException {
        File file = new File(IAConstants.getRegistryDir(), RegistryFile.REGISTRY_FILE);
        Element root;
        try {
            root = RegistryFile.read(file, RegistryFile.REGISTRY);
        } catch (IOException e) {
            throw new IAException(e, "Cannot read the installation registry " + file + ": " + e.getMessage());
        }
        InstallationRegistry registry = new InstallationRegistry();
        NodeList nodes = root.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element e = (Element) n;
            if (e.getTagName().equals(RegistryFile.ASSEMBLY)) {
                registry.assemblies_.add(new InstalledAssembly(e));
            } else if (e.getTagName().equals(RegistryFile.LOCALE)) {
                registry.locales_.add(new InstalledLocale(e));
            } else if (e.getTagName().equals(RegistryFile.TEMP_PATCH)) {
                registry.tempPatches_.add(new InstalledTempPatch(e));
            }
        }
        return registry;
    }

    public InstalledAssembly[] getInstalledAssemblies() {
        return assemblies_.toArray(new InstalledAssembly[0]);
    }

    public InstalledLocale[] getInstalledLocales() {
        return locales_.toArray(new InstalledLocale[0]);
    }

    public InstalledTempPatch[] getInstalledTempPatches() {
        return tempPatches_.toArray(new InstalledTempPatch[0]);
    }

    /** The installed assembly with the given id, or null. */
    public InstalledAssembly getAssemblyFor(String assemblyId) {
        for (InstalledAssembly ia : assemblies_) {
            if (ia.getAssemblyId().equals(assemblyId)) {
                return ia;
            }
        }
        return null;
    }
}
