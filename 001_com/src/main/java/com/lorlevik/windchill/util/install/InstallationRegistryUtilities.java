/*
 * Finds, sets up and rebuilds the install registry for the product at the installer's load point,
 * and reads assembly, locale and temp-patch descriptors that ship as installer resources. The host
 * object passed to the constructor (a panel, action or rule, or an action with separate log and
 * variable access) supplies the load point, installer variables, logging and resource lookup.
 * initInstallationRegistry points IAConstants at either a Windchill root or a standard registry
 * directory and records that choice. rebuildInstallationRegistry then updates the registry in this
 * process, or starts a JavaProcess that runs UpdateInstallationRegistry in the same mode. The
 * descriptor readers share gather, which opens each resource found and hands its stream to a
 * per-type Instantiator.
 */
package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.InstallFrameworkException;
import com.lorlevik.windchill.install.framework.InstallPanel;
import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.framework.LogAccess;
import com.lorlevik.windchill.install.framework.VariableAccess;
import com.lorlevik.windchill.instassm.IAConstants;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstallationRegistry;
import com.lorlevik.windchill.instassm.InstallationRegistryCodeManager;
import com.lorlevik.windchill.instassm.InstalledAssembly;
import com.lorlevik.windchill.instassm.InstalledLocale;
import com.lorlevik.windchill.instassm.InstalledTempPatch;
import com.lorlevik.windchill.instassm.UpdateInstallationRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import wt.util.WTException;

/**
 * Utility methods that install actions can use for interacting with installers.
 */
public class InstallationRegistryUtilities {

    static final Logger log = Logger.getLogger(InstallationRegistryUtilities.class);
    /**
     * Resource whose first line, trimmed, becomes the installer sequence stamped on every assembly
     * read by getInstalledAssembliesFromWithinInstaller.
     */
    private static final String INSTALLER_SEQUENCE_RESOURCE_PATH = "installer.sequence";
    /**
     * Descriptor resource read by getInstalledAssemblyForCurrentProductFromWithinInstaller when it
     * looks up the current product's assembly.
     */
    static final String DEFAULT_DOT_FILE_PATH_IN_INSTALLER_ZIP = "install.ia";

    /**
     * The single-argument constructors set exactly one of action_, panel_ and rule_ and leave the
     * other two null. getResource and the out-of-process rebuild choose their path by checking
     * which of them is non-null.
     */
    private InstallAction action_;
    private InstallPanel panel_;
    private InstallRule rule_;
    /**
     * In the single-argument constructors this is the host object itself, because a panel, action
     * or rule each serves as both variable access and log access.
     */
    private VariableAccess varAccess_;
    private LogAccess logAccess_;
    /**
     * Set by initInstallationRegistry and reused by the out-of-process rebuild; it stays false
     * when initInstallationRegistry has not been called.
     */
    private boolean treatAsWindchillRoot_ = false;

    /**
     * Resources are looked up through the panel, and an out-of-process rebuild started from here
     * does not wait, because execute(panel) passes runSynchronously as false.
     */
    public InstallationRegistryUtilities(InstallPanel panel) {
        if (panel == null)
            throw new IllegalArgumentException("The panel parameter cannot be null.");
        panel_ = panel;
        action_ = null;
        rule_ = null;
        logAccess_ = panel;
        varAccess_ = panel;
    }

    /**
     * Resources are looked up through the action, and an out-of-process rebuild waits for the
     * child, because execute(action) passes runSynchronously as true.
     */
    public InstallationRegistryUtilities(InstallAction action) {
        if (action == null)
            throw new IllegalArgumentException("The action parameter cannot be null.");
        panel_ = null;
        action_ = action;
        rule_ = null;
        logAccess_ = action;
        varAccess_ = action;
    }

    /**
     * With only a rule set, getResource finds nothing, so every descriptor reader returns an empty
     * array and the sequence lookup returns null.
     */
    public InstallationRegistryUtilities(InstallRule rule) {
        if (rule == null)
            throw new IllegalArgumentException("The rule parameter cannot be null.");
        panel_ = null;
        action_ = null;
        rule_ = rule;
        logAccess_ = rule;
        varAccess_ = rule;
    }

    /**
     * Creates utilities for an action with separately supplied log access and variable access.
     * 
     * @param action the action which would like to use these utlities
     * @param logAccess the log access variable
     * @param varAccess the variable access variable
     */
    public InstallationRegistryUtilities(InstallAction action, LogAccess logAccess, VariableAccess varAccess) {
        panel_ = null;
        action_ = action;
        rule_ = null;
        // Logging and variable lookups go to the supplied objects, while resource lookup and
        // process launching still go through action_.
        logAccess_ = logAccess;
        varAccess_ = varAccess;
    }


    /**
     * Uses the same standard location that
     * InstallationRegistry.thereIsAStandardInstallationRegistryInLoadPoint checks, so the lookup
     * and registration paths agree on the directory.
     */
    private static File getInstallationRegistryForNonWindchillProduct(File loadPoint) {
        return IAConstants.getStandardRegistryDirFromLoadPoint(loadPoint);
    }


    /**
     * Fails when the host has no load point; otherwise it delegates with the host's CD root and
     * temp extraction directory, and returns null when no registry exists there.
     */
    public InstallationRegistry getInstallationRegistryFromLoadPoint() throws IAException {
        File loadPoint = varAccess_.getLoadPoint();
        if (loadPoint == null) {
            throw new InstallFrameworkException(installResource.class, "3",
                    new Object[] {getClass().getName()});
        }
        return getInstallationRegistryFrom(loadPoint, getCdRootDir(), getTempExtractionDir());
    }


    /**
     * Passes null for the registry root and the temp extraction directory.
     */
    public static InstallationRegistry getInstallationRegistryFrom(File loadPoint) throws IAException {
        return getInstallationRegistryFrom(loadPoint, null, null);
    }


    /**
     * Checks two places in order: the standard registry location first, then the Windchill product
     * location. The Windchill branch calls the one-argument initFromWindchillRootDir, so
     * instregRootDir and tempExtractionDir reach IAConstants only through the standard branch.
     */
    public static InstallationRegistry getInstallationRegistryFrom(File loadPoint, File instregRootDir,
                                                                   File tempExtractionDir)
            throws IAException {
        // First, treat dir like it is not a Windchill directory.
        File registryDir;
        Log.logNonLocalizedDebugMessage("First treat dir as a standard install registry.");
        if (InstallationRegistry.thereIsAStandardInstallationRegistryInLoadPoint(loadPoint)) {
            registryDir = getInstallationRegistryForNonWindchillProduct(loadPoint);
            IAConstants.initFor3rdPartyProduct(registryDir, instregRootDir, tempExtractionDir);
        } else {
            // Maybe it's a Windchill directory.
            registryDir = IAConstants.getWindchillProductInstallationRegistryDir(loadPoint);
            Log.logNonLocalizedDebugMessage("Doesn't contain a registry in the standard install registry location.  " +
                    "Trying old location...checking " + registryDir + ".");
            if (InstallationRegistry.thereIsAWindchillProductInstallationRegistryInLoadPoint(loadPoint)) {
                IAConstants.initFromWindchillRootDir(loadPoint);
            } else {
                Log.logNonLocalizedDebugMessage("Doesn't contain a registry for this directory.");
                return null;
            }
        }
        Log.logNonLocalizedDebugMessage("Found.");
        // readFromLocalFile takes no location and reads from wherever IAConstants was just
        // initialized, so one of the init calls above must run before it.
        return InstallationRegistry.readFromLocalFile();
    }


    /**
     * Records the mode for a later rebuildInstallationRegistry, points IAConstants at the
     * Windchill root or at the standard registry directory, and then creates that directory if it
     * is missing.
     */
    public void initInstallationRegistry(boolean treatAsWindchillRoot) throws IAException, WTException, IOException {
        File loadPoint = varAccess_.getLoadPoint();
        if (loadPoint == null) {
            throw new InstallFrameworkException(installResource.class, "3",
                    new Object[] {getClass().getName()});
        }
        // Stored before the init call, so the mode is recorded even when that call throws.
        treatAsWindchillRoot_ = treatAsWindchillRoot;
        if (treatAsWindchillRoot) {
            logAccess_.logNonLocalizedDebugMessage("Registering into windchill root: " + loadPoint);
            IAConstants.initFromWindchillRootDir(loadPoint, getInstregRootDir(), getTempExtractionDir());
        } else {
            File registryDir = getInstallationRegistryForNonWindchillProduct(loadPoint);
            logAccess_.logNonLocalizedDebugMessage(
                    "Registering outside of windchill root into directory: " + registryDir);
            IAConstants.initFor3rdPartyProduct(registryDir, getInstregRootDir(), getTempExtractionDir());
        }

        // Make sure the registry directory exists.
        IAConstants.ensureRegistryDirExists();
    }

    /**
     * check for web install and return appropriate instreg root dir
     *
     * @return root dir of the install registry
     */
    private File getInstregRootDir() {
        // Only a value equal to "true", ignoring case, counts as a web install; when the variable
        // is missing or holds anything else, the CD root is used.
        final String wcIFWIsWebInstall = varAccess_.getVariable("WC.ifw.isWebInstall");
        if (wcIFWIsWebInstall != null && wcIFWIsWebInstall.equalsIgnoreCase("true")) {
            return getTempExtractionDir(); // anything but null
        }
        return getCdRootDir();
    }


    /**
     * Be sure to call initInstallationRegistry() before calling this method.
     */
    public void rebuildInstallationRegistry(boolean forceUpdate) throws IAException, WTException {
        logAccess_.logMessage(installResource.class, "25", null);
        // If our installer code is up to date with the current installer, do the work within this process.
        // Otherwise, spawn another process to do this work.

        if (InstallationRegistryCodeManager.installedCodeNeedsUpdating()) {
            // Outdated installed registry code stops the rebuild here, before either the
            // in-process or the out-of-process path is chosen.
            throw new IllegalStateException("Install registry management code must be updated before the install " +
                    "registry can be updated.");
        }
        // When the installer's own registry code is current, the update runs in this JVM;
        // otherwise a child JVM runs it with the code from getInstregClassPath.
        if (InstallationRegistryCodeManager.installersInstallRegistryCodeIsCurrent()) {
            UpdateInstallationRegistry.updateInstallationRegistry(forceUpdate);
        } else {
            rebuildInstallationRegistryOutOfProcess(forceUpdate, treatAsWindchillRoot_);
        }
    }


    /**
     * Launches UpdateInstallationRegistry as the main class with a 256 MB maximum heap and with
     * arguments built for the same mode and force flag. The third argument to
     * getCommandLineArguments is passed as false.
     */
    private void rebuildInstallationRegistryOutOfProcess(boolean forceUpdate, boolean treatAsWindchillRoot)
            throws IAException, WTException {
        Log.logNonLocalizedDebugMessage("The install registry management code on the user's system is newer, " +
                "rebuilding install registry out-of-process.");
        JavaProcess javaProcess = new JavaProcess("com.lorlevik.windchill.instassm.UpdateInstallationRegistry");
        // addXArgument stores "mx256m" and addXargumentsTo adds the prefix back, so the child sees
        // "-Xmx256m".
        javaProcess.addXArgument("mx256m");
        // Get the command-line arguments from UpdateInstallationRegistry.
        String[] commandLineArgs = UpdateInstallationRegistry.getCommandLineArguments(treatAsWindchillRoot,
                                                                                      forceUpdate,
                                                                                      false);
        javaProcess.setArguments(commandLineArgs);
        // No load-point codebase or installer classpath flag is set, so the child's -classpath
        // holds exactly these entries in this order.
        File[] installerClasspath = InstallationRegistryCodeManager.getInstregClassPath();
        for (int i = 0; i < installerClasspath.length; ++i) {
            javaProcess.addClassPathEntry(installerClasspath[i]);
        }
        // A panel host returns without waiting for the child; otherwise the call runs
        // synchronously through action_.
        if (panel_ != null) {
            javaProcess.execute(panel_);
        } else {
            javaProcess.execute(action_);
        }
    }


    private File getCdRootDir() {
        return varAccess_.getCdRootDir();
    }


    /**
     * Precondition: the WC.ifw.temp.installerDataDir variable must be set, because java.io.File
     * throws NullPointerException when given a null path.
     */
    private File getTempExtractionDir() {
        return new File(varAccess_.getVariable("WC.ifw.temp.installerDataDir"));
    }


    /**
     * The action is asked first and then the panel. The lookup, and whether it found a URL or not,
     * are logged either way, and null is returned when neither host is set.
     */
    private URL getResource(String resourceName) {
        logAccess_.logMessage(installResource.class, "20", new Object[] {resourceName});
        URL url = null;
        if (action_ != null) {
            url = action_.getResource(resourceName);
        } else if (panel_ != null) {
            url = panel_.getResource(resourceName);
        }
        if (url != null) {
            logAccess_.logMessage(installResource.class, "21", new Object[] {url});
        } else {
            logAccess_.logMessage(installResource.class, "44", new Object[] {resourceName});
        }
        return url;
    }


    /**
     * Returns null when the default descriptor is missing. It throws when the descriptor's
     * original registry version differs from the installer's, so an assembly described for one
     * registry version is never returned to an installer built for another.
     */
    public InstalledAssembly getInstalledAssemblyForCurrentProductFromWithinInstaller()
            throws IAException, IOException, WTException {
        InstalledAssembly[] assemblies =
                getInstalledAssembliesFromWithinInstaller(new String[] {DEFAULT_DOT_FILE_PATH_IN_INSTALLER_ZIP});
        if (assemblies.length == 0) {
            return null;
        }
        if (assemblies[0].getOriginalInstregVersion() != InstallationRegistryCodeManager.getInstallersInstregVersion()) {
            throw new WTException(installResource.class.getName(),
                                  "74",
                                  new Object[] {new Integer(assemblies[0].getOriginalInstregVersion()),
                                  assemblies[0].getAssemblyId(),
                                  new Integer(InstallationRegistryCodeManager.getInstallersInstregVersion())});
        }
        return assemblies[0];
    }


    protected InstalledAssembly[] getInstalledAssembliesFromWithinInstaller(String[] dotFilePaths)
            throws IAException, IOException {
        // Read once before gathering and held in a final local so the anonymous Instantiator can
        // capture it; every assembly gets the same value, null when the resource is missing or
        // unreadable.
        final String installerSequenceNum = tryToGetInstallerSequenceInfo();
        ArrayList assemblies = gather(dotFilePaths, new Instantiator() {
            public Object instantiateFrom(InputStream in) throws IAException, IOException {
                InstalledAssembly instAsm = new InstalledAssembly(in);
                // The sequence number comes from the installer.sequence file.
                instAsm.setInstallerSequence(installerSequenceNum);
                return instAsm;
            }
        });
        return (InstalledAssembly[]) assemblies.toArray(new InstalledAssembly[0]);
    }


    protected InstalledLocale[] getInstalledLocalesFromWithinInstaller(String[] dotFilePaths)
            throws IAException, IOException {
        // Same flow as the assembly reader, but without a sequence stamp.
        ArrayList locales = gather(dotFilePaths, new Instantiator() {
            public Object instantiateFrom(InputStream in) throws IAException, IOException {
                return new InstalledLocale(in);
            }
        });
        return (InstalledLocale[]) locales.toArray(new InstalledLocale[0]);
    }


    protected InstalledTempPatch[] getInstalledTempPatchesFromWithinInstaller(String[] dotFilePaths)
            throws IAException, IOException {
        // Same flow as the locale reader, building temp-patch records.
        ArrayList temppatches = gather(dotFilePaths, new Instantiator() {
            public Object instantiateFrom(InputStream in) throws IAException, IOException {
                return new InstalledTempPatch(in);
            }
        });
        return (InstalledTempPatch[]) temppatches.toArray(new InstalledTempPatch[0]);
    }


    /**
     * Results keep the order of dotFilePaths, and missing resources are skipped, so the list can
     * be shorter. For example, three paths with the middle one missing give two objects, in the
     * first-then-third order.
     */
    protected ArrayList gather(String[] dotFilePaths, Instantiator instantiator) throws IOException, IAException {
        ArrayList objects = new ArrayList(dotFilePaths.length);
        for (int i = 0; i < dotFilePaths.length; ++i) {
            URL url = getResource(dotFilePaths[i]);
            if (url == null) {
                continue;
            }
            InputStream in = null;
            try {
                in = url.openStream();
                objects.add(instantiator.instantiateFrom(in));
                // Closed on success and then nulled, so the finally block only closes a stream
                // left open by a failing read. The failure itself still propagates to the caller.
                in.close();
                in = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
        return objects;
    }


    /**
     * get the installer sequence number from the installer.sequence file.
     * Returns null if the resource is missing or cannot be read.
     *
     * @return the installer sequence number
     */
    private String tryToGetInstallerSequenceInfo() {
        URL url = getResource(INSTALLER_SEQUENCE_RESOURCE_PATH);
        if (url == null) {	// if the resource is not found return null
            return null;
        }

        // open the resource and get the sequence number
        InputStream in = null;
        try {
            in = url.openStream();
            // Only the first line is read, decoded as ISO-8859-1; any further lines are ignored.
            BufferedReader fileReader = new BufferedReader(new InputStreamReader(in, "8859_1"));
            String sequenceNumber = fileReader.readLine();
            // An empty resource gets its own log message and makes the method return null.
            if (sequenceNumber == null) {
                logAccess_.logMessage(installResource.class, "28", new Object[] {INSTALLER_SEQUENCE_RESOURCE_PATH});
            } else {
                // get rid of new line, etc.
                sequenceNumber = sequenceNumber.trim();
                logAccess_.logMessage(installResource.class, "27",
                                      new Object[] {INSTALLER_SEQUENCE_RESOURCE_PATH, sequenceNumber});
            }
            fileReader.close();
            return sequenceNumber;
        } catch (IOException e) {
            logAccess_.logException(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Turns one opened resource stream into an object. gather opens and closes the stream, so
     * implementations only read from it.
     */
    private interface Instantiator {

        public Object instantiateFrom(InputStream in) throws IAException, IOException;

    }

}
