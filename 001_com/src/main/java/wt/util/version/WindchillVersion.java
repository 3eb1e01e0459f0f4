package wt.util.version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lorlevik.windchill.instassm.IAConstants;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstallationRegistry;
import com.lorlevik.windchill.instassm.InstalledAssembly;
import com.lorlevik.windchill.instassm.InstalledTempPatch;
import com.lorlevik.windchill.instassm.ReleaseId;
import com.lorlevik.windchill.instassm.UpdateInstallationRegistry;

import wt.util.WTProperties;

/**
 * The release of the installed product: the assemblies recorded in the installation registry
 * under the product home (<code>&lt;wt.home&gt;/installer/instreg/*.ia</code>).
 */
public class WindchillVersion {

    private WindchillVersion() {
    }

    /**
     * The release ids of the installed assemblies, in file name order.
     * @return the release ids, or null when the product home has no installation registry
     * @throws IOException if the settings or a registry file cannot be read
     * @throws IAException if a registry file is not valid
     */
    public static ReleaseId[] getInstalledAssemblyReleaseIds() throws IOException, IAException {
        File home = new File(WTProperties.getLocalProperties().getProperty("wt.home"));
        File[] files = IAConstants.getWindchillProductInstallationRegistryDir(home).listFiles((dir, name) -> name.endsWith(".ia"));
        if (files == null)
            return null;
        Arrays.sort(files);
        List<ReleaseId> ids = new ArrayList<ReleaseId>();
        for (File file : files)
            ids.add(new InstalledAssembly(file).getReleaseId());
        return ids.toArray(new ReleaseId[ids.size()]);
    }

    /**
     * The release ids of the installed assemblies, separated by ", ".
     * @return the ids, or null when the product home has no installation registry
     */
    public static String getInstalledAssemblyReleaseIdsAsString() throws IOException, IAException {
        ReleaseId[] ids = getInstalledAssemblyReleaseIds();
        if (ids == null)
            return null;
        StringBuilder text = new StringBuilder();
        for (ReleaseId id : ids)
            text.append(text.length() == 0 ? "" : ", ").append(id);
        return text.toString();
    }

    /**
     * Reports what is installed before an install changes it: brings the registry file of the
     * directory set up in {@link IAConstants} up to date with its data files and prints the
     * installed assemblies and temp patches.
     * @throws IAException if the registry cannot be read or written
     */
    public static void reportOnInstall() throws IAException {
        UpdateInstallationRegistry.updateInstallationRegistry(false);
        InstallationRegistry registry = InstallationRegistry.readFromLocalFile();
        for (InstalledAssembly assembly : registry.getInstalledAssemblies())
            System.out.println("Installed assembly: " + assembly.getReleaseId());
        for (InstalledTempPatch patch : registry.getInstalledTempPatches())
            System.out.println("Installed temp patch: " + patch);
    }
}
