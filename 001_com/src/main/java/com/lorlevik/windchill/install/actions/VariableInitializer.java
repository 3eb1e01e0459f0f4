package com.lorlevik.windchill.install.actions;

import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstallationRegistry;
import com.lorlevik.windchill.keystore.WTKeyStoreUtil;
import com.lorlevik.windchill.structconf.GetPropertyValues;
import com.lorlevik.windchill.structconf.StructConfManager;
import com.lorlevik.windchill.structconf.StructConfManagerCommand;
import com.lorlevik.windchill.structconf.StructConfManagerException;
import com.lorlevik.windchill.structconf.util.Verbosity;
import com.lorlevik.windchill.structconf.xconf.Paths;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A Custom Installation Action that initializes installer variables:
 * <ul>
 * <li>If the load point exists, variables are read from its xconfs (or, when
 * xconf manipulation is disabled, from the prompted-for properties file).</li>
 * <li>Afterwards it looks for default-&lt;installer title&gt;[-&lt;modifier&gt;].properties
 * resources, where the modifier is derived from the platform, operating system
 * name and architecture (with whitespace replaced by underscores), and loads
 * their values into variables that are not yet set.</li>
 * <li>Avoids overwriting WC variables that have already been set (overwrite can
 * be allowed by calling the constructor with a true parameter)</li>
 * </ul>
 */
public class VariableInitializer extends AbstractVariableManagementAction {
    static final Logger log = Logger.getLogger(VariableInitializer.class.getName());

    private static final String INSTALLER_DATA_FILE = "Installer.zip";

    private static final String DEFAULT_PROP_FILENAME_PREFIX = "default";

    private boolean forceOverwrite = false;

    /**
     * Shared by all instances and read by XconfVariableSaver. It is empty until
     * initializeFromXconfs runs, and each such run replaces it with a new map.
     */
    private static HashMap initialValues__ = new HashMap();
    static {
        log.debug("static init");
    }

    public VariableInitializer(final boolean forceOverwrite) {
        this.forceOverwrite = forceOverwrite;
    }

    public VariableInitializer() {
        this(false);
    }

    public static void main(String[] args) {
        VariableInitializer actionInstance = new VariableInitializer();
        actionInstance.processCustomAction(args);
    }

    /**
     * @throws IllegalStateException
     *             if used before this action has been processed
     */
    public static HashMap getInitialXconfValues() {
        if (initialValues__ == null)
            throw new IllegalStateException("You must execute a " + VariableInitializer.class.getName()
                    + " custom action to obtain a set of initial values.");
        // Returns the shared map itself, not a copy.
        return initialValues__;

    }

    /**
     * Order matters. Load-point values are set first, then the default files fill only variables
     * still unset, so defaults never override them. fixupVariableArrays runs last so it sees every
     * value.
     */
    public synchronized void process() throws Exception {
        File loadPoint = getLoadPoint();
        if (loadPoint != null && loadPoint.exists()) {
            logDebugMessage("14", null);
            if (!disableXconfManipulation()) {
                initializeFromXconfs(loadPoint);
            } else {
                logDebugMessage("28", null);
                initializeFromPromptedForProperties(loadPoint);
            }
        } else {
            logDebugMessage("13", null);
        }
        initializedVarsFromInstallerWorkDir();
        new VariableNaming(this).fixupVariableArrays();
    }

    /**
     * Returns an empty Properties when no installation registry is found or an IAException is
     * raised. Paths.init and the verbosity setting change global StructConf state.
     */
    private Properties getPropertiesFromXconfs(File loadPoint) throws StructConfManagerException {
        Properties props = new Properties();
        try {
            if (InstallationRegistry.thereIsAStandardInstallationRegistryInLoadPoint(loadPoint)
                    || InstallationRegistry.thereIsAWindchillProductInstallationRegistryInLoadPoint(loadPoint)) {
                log.debug("Reading existing installation registry");
                Paths.init(loadPoint, true);
                Verbosity.setVerbosity(Verbosity.DEBUG_VERBOSE);
                final StructConfManager structConfManager = new StructConfManager();
                GetPropertyValues command = new GetPropertyValues();
                structConfManager.execute(new StructConfManagerCommand[] {command});
                props.putAll(command.getPropertyValues());
            }
        } catch (IAException e) {
            log.debug("Error trying to find existing installation registry", e);
        }
        return props;
    }

    /**
     * Values from the prompted-for file only fill unset variables; forceOverwrite is not consulted
     * here.
     */
    private void initializeFromPromptedForProperties(final File loadPoint) throws IOException {
        Properties p = getPropertiesFromPromptedForFile(loadPoint);
        for (Iterator iter = p.keySet().iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            String value = p.getProperty(key);
            String existingVal = getVariable(key);
            if (existingVal == null) {
                logDebugMessage("40", new Object[] {key, value});
                setVariable(key, value);
            }
        }
    }

    /**
     * Loads the default property files for the current platform and sets every
     * value whose variable is not yet set.
     * 
     * @throws IOException
     */
    private void initializedVarsFromInstallerWorkDir() throws IOException {
        logMessage("15", null);
        // Load default var=value files from work directory
        final Properties defaultProps = loadDefaultVariableValueProperties();
        if (defaultProps == null || defaultProps.size() == 0) return;
        for (Iterator iter = defaultProps.keySet().iterator(); iter.hasNext();) {
            String varName = (String) iter.next();
            String varVal = defaultProps.getProperty(varName);
            // Existing variables are kept regardless of forceOverwrite, and null values are never
            // set.
            if (varVal != null && getVariable(varName) == null) {
                logDebugMessage("7", new Object[] {varName, varVal});
                setVariable(varName, varVal);
            }
        }
    }

    /**
     * Looks for a series of files based on the platform we are running on and
     * returns those properties. Try to load them in order. If there are
     * duplicates, the last one in wins. The list of files is derived from
     * current platform information, from the most generic to the most specific
     * modifier (see {@link #getPlatformArchModifiers()}).
     * 
     * @throws IOException
     */
    private Properties loadDefaultVariableValueProperties() throws IOException {
        // All files load into this one Properties, so a key in a later, more specific file
        // replaces the earlier value.
        Properties defaultProps = new Properties();
        final String platformSpecificPropertiesFileNamePrefix = DEFAULT_PROP_FILENAME_PREFIX;
        String installerShortTitle = getInstallerShortTitle();
        String platformSpecificPropertiesFileNamePrefixWithTitle = platformSpecificPropertiesFileNamePrefix;
        // The prefix is the constant "default", so the name becomes "default-<title>".
        if (platformSpecificPropertiesFileNamePrefixWithTitle != null
                && platformSpecificPropertiesFileNamePrefixWithTitle.trim().length() > 0) {
            // Append the installer title to the file name prefix
            platformSpecificPropertiesFileNamePrefixWithTitle = platformSpecificPropertiesFileNamePrefixWithTitle + "-"
                    + installerShortTitle;
        }
        String[] platArchModifiers = getPlatformArchModifiers();
        for (int i = 0; i < platArchModifiers.length; i++) {
            InputStream platSpecificPropFileIS = null;
            try {
                // Check for default props file that contains installer title
                // e.g. default-<installer title>-<modifier>.properties
                String propFilename = platformSpecificPropertiesFileNamePrefixWithTitle
                        + (platArchModifiers[i].equals("") ? "" : "-" + platArchModifiers[i]) + ".properties";

                URL rsrcUrl = getResource(propFilename);
                // A missing resource is not an error; that modifier is simply skipped.
                if (rsrcUrl == null) {
                    // no such resource
                    logDebugMessage("6", new Object[] {propFilename, INSTALLER_DATA_FILE});
                    continue;
                }
                logDebugMessage("17", new Object[] {propFilename, rsrcUrl});
                platSpecificPropFileIS = rsrcUrl.openStream();
                defaultProps.load(platSpecificPropFileIS);
            } finally {
                // The stream is closed even when load throws.
                if (platSpecificPropFileIS != null)
                    platSpecificPropFileIS.close();
            }
        }
        return defaultProps;
    }

    /**
     * Get a set of platform extensions to look for in property file names. In
     * order of most generic (empty string) to most specific (os name and
     * architecture).
     * 
     * @return a list of modifiers in order of generic to specific
     */
    private String[] getPlatformArchModifiers() {
        // The order runs from generic to specific, which decides which value wins. With os.name
        // "Windows XP" and os.arch "x86" this yields "", "win", "windows_xp", "windows_xp_x86".
        // Any file separator other than "/" counts as "win".
        String[] platArchModifiers = new String[] {"",
                                                   // e.g., '' (no platform
                // specific loading)
                ((System.getProperty("file.separator").equals("/")) ? "unix" : "win"), // e.g.,
                // win
                // or
                // unix
                System.getProperty("os.name").toLowerCase().replace(' ', '_'), // e.g.,
                // windows_xp
                (System.getProperty("os.name").replace(' ', '_') + '_' + System.getProperty("os.arch"))
                        .toLowerCase(), // e.g.,
                // windows_xp_x86
        };
        return platArchModifiers;
    }

    private void initializeFromXconfs(final File loadPoint) throws StructConfManagerException, IOException {
        // Replaced on every call so that values from an earlier run are not taken as initial
        // values.
        initialValues__ = new HashMap();

        HashSet nonSensitiveVars = new HashSet();
        HashSet sensitiveVars = new HashSet();
        final HashSet[] wcVariablesToReadFromXconf = {nonSensitiveVars, sensitiveVars};

        VariableNaming variableNaming = new VariableNaming(this);
        variableNaming.getWcVariablesToReadFromXconf(nonSensitiveVars, sensitiveVars);
        // When no variables are requested, xconfs are not read and the initial values stay empty.
        if (nonSensitiveVars.size() + sensitiveVars.size() > 0) {
            logDebugMessage("16", new Object[] {nonSensitiveVars, sensitiveVars});
            Properties xconfProperties = getPropertiesFromXconfs(loadPoint);
            // Every xconf property is recorded as it was read, before decryption, not only the
            // requested ones.
            initialValues__.putAll(xconfProperties);
            for (int i = 0; i < wcVariablesToReadFromXconf.length; i++) {
                for (Iterator iter = wcVariablesToReadFromXconf[i].iterator(); iter.hasNext();) {
                    String wcVariableName = (String) iter.next();
                    String value = xconfProperties.getProperty(wcVariableName);
                    boolean valueChanged = false;
                    // A value is taken only if the xconf has one and the variable is unset or
                    // forceOverwrite is true. It is decrypted before being set.
                    if ((variableNaming.getWcVariableValue(wcVariableName) == null || forceOverwrite) && value != null) {
                        value = WTKeyStoreUtil.decryptProperty(wcVariableName, value, loadPoint.getPath());
                        boolean isSensitive = (wcVariablesToReadFromXconf[i] == sensitiveVars);
                        // Sensitive values are logged as an empty string.
                        logDebugMessage("9", new Object[] {wcVariableName, isSensitive ? "" : value});
                        variableNaming.setWcVariableValue(wcVariableName, value, isSensitive);
                        valueChanged = true;
                    }
                    if (value == null) {
                        logDebugMessage("73", new Object[] {wcVariableName});
                    } else if (!valueChanged) {
                        logDebugMessage("18", new Object[] {wcVariableName,
                                wcVariablesToReadFromXconf[i] == sensitiveVars ? "" : value, forceOverwrite});
                    }
                    // Runs for every requested variable, whether or not a value was found or
                    // taken.
                    variableNaming.markWcVariableToNotStoreInXconf(wcVariableName);
                }
            }
        }
    }
}
