package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.InstallFrameworkException;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstallationRegistry;
import com.lorlevik.windchill.instassm.InstalledAssembly;
import com.lorlevik.windchill.instassm.InstalledLocale;
import com.lorlevik.windchill.instassm.InstalledTempPatch;
import com.lorlevik.windchill.instassm.ReleaseId;
import com.lorlevik.windchill.instassm.ReleaseIdException;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <CODE>QueryInstalledProductsAndComponents</CODE> is an <CODE>
 * InstallAction</CODE> for querying the registry in-place with respect to
 * installed products and components. It defines a number of variables encoding
 * installed locales, temp patches, products and their components.
 * The prefix for the variables initialzed by this class is read from the
 * variable named by RESULT_VAR_PREFIX_VAR_NAME. One of four tags occurs
 * after this prefix. A locale will be represented as a variable name as:
 * prefix + '.' + 'locale' + '.' + <locale code>, valued with the locale name.
 * A temp patch will be represented as:
 * prefix + '.' + 'tempPatch' + '.' + <temp patch name>, set to true.
 * A product will be represented as:
 * prefix + '.' + 'product' + '.' + <assembly id> + '.' + <product id>,
 * and a component as:
 * prefix + '.' + 'component' + '.' + <assembly id> + '.' + <component short
 * name> + '.' + <component id>, both valued with a version string.
 * 
 * Variables previously set under these prefixes are cleared before the
 * results are written.
 */
public class QueryInstalledProductsAndComponents extends InstallAction {
    /** Provides access to Log facilities */
    static final Logger log = Logger.getLogger(QueryInstalledProductsAndComponents.class);

    /**
     * Name of variable to query to determine the load point to be queried.
     * If it is not set, the installer's load point is used.
     */
    public static final String LOAD_POINT_TO_QUERY_VAR_NAME = "$WC.QueryInstalledProductsAndComponents.loadPointToQuery$";

    /**
     * Name of variable to query to determine the prefix of the variables that
     * will contain the result of this action.
     */
    public static final String RESULT_VAR_PREFIX_VAR_NAME = "WC.QueryInstalledProductsAndComponents.resultVarPrefix";

    /**
     * Name of Variable that indicates whether we should return the value
     * of the R(eleaseIds & Component Version for Display Version) of the
     * product or the component from the registry.
     */
    private static final String RETURN_RELID_COMP_VAR_NAME =
        "WC.QueryInstalledProductsAndComponents.returnReleaseIdComponent";

    /** The <CODE>locale</CODE> tag */
    private static final String QIPAC_LOCALE_SUFFIX = "locale";
    /** The <CODE>tempPatch</CODE> tag */
    private static final String QIPAC_TEMP_PATCH_SUFFIX = "tempPatch";
    /** The <CODE>product</CODE> tag */
    private static final String QIPAC_PRODUCT_SUFFIX = "product";
    /** The <CODE>component</CODE> tag */
    private static final String QIPAC_COMPONENT_SUFFIX = "component";

    /**
     * Gets the name of the variable to query to determine the load point
     * to be queried. If it is not set, the installer's load point is used.
     * @return The name of the variable to query to determine the load point
     *         to be queried.
     */
    public static final String getLoadPointToQueryVarName() {
        return LOAD_POINT_TO_QUERY_VAR_NAME;
    }

    /**
     * Gets the name of the variable to query to determine the prefix of the
     * variables that will contain the result of this action.
     * @return The name of the variable to query to determine the prefix of the
     *         variables that will contain the result of this action.
     */
    public static final String getResultVarPrefixVarName() {
        return RESULT_VAR_PREFIX_VAR_NAME;
    }

    /**
     * Gets the name of the variable that indicates whether we should return the
     * value of the R(eleaseIds & Component Version for Display Version) of the
     * product or the component from the registry.
     *
     * @return The name of the variable that indicates whether we should return
     *         the value of the R(eleaseIds & Component Version for Display
     *         Version) of the product or the component from the registry.
     */
    public static final String getReturnReleaseIdComponentVarName() {
        return RETURN_RELID_COMP_VAR_NAME;
    }

    /**
     * Gets the <CODE>locale</CODE> tag
     * @see QIPAC_LOCALE_SUFFIX
     * @return The <CODE>locale</CODE> tag
     */
    public static final String getLocaleTag() {
        return QIPAC_LOCALE_SUFFIX;
    }

    /**
     * Gets the <CODE>tempPatch</CODE> tag
     * @see QIPAC_TEMP_PATCH_SUFFIX
     * @return The <CODE>tempPatch</CODE> tag
     */
    public static final String getTempPatchTag() {
        return QIPAC_TEMP_PATCH_SUFFIX;
    }

    /**
     * Gets the <CODE>product</CODE> tag
     * @see QIPAC_PRODUCT_SUFFIX
     * @return The <CODE>product</CODE> tag
     */
    public static final String getProductTag() {
        return QIPAC_PRODUCT_SUFFIX;
    }

    /**
     * Gets the <CODE>component</CODE> tag
     * @see QIPAC_COMPONENT_SUFFIX
     * @return The <CODE>component</CODE> tag
     */
    public static final String getComponentTag() {
        return QIPAC_COMPONENT_SUFFIX;
    }

    /**
     * Overridden to do our thing.
     * @throws IAException If an exception occurs.
     */
    @Override
    public void process()
	    throws IAException, InstallFrameworkException,
	           ReleaseIdException {
        String loadPointStr = null;
        // A null or blank result counts as unset, and the installer's own load point is used
        // instead.
        loadPointStr = substituteVariable(LOAD_POINT_TO_QUERY_VAR_NAME);
        File loadPoint;
        if (loadPointStr != null && loadPointStr.trim().length() > 0) {
            loadPoint = new File(loadPointStr);
        }
        else {
            // The installation is aborted if neither the variable nor the installer supplies a
            // load point.
            loadPoint = getLoadPoint();
            if (loadPoint == null) {
                abortInstallation(installResource.class,
                        "3",
                        new Object[] { this.getClass().getName() },
                        -1000);
            }
        }
        boolean shouldReturnThreePartVersion = !VariableNaming.isTrue(getVariable(RETURN_RELID_COMP_VAR_NAME));
    
        logNonLocalizedDebugMessage("Ensuring loadpoint " + loadPoint + " exists first.  We can't check its contents unless it's there.");
        // The load point must exist before the registry under it can be read.
        if (!loadPoint.exists()) {
            abortInstallation(installResource.class, "43", new Object[] { loadPoint }, -3000);
        }
        logNonLocalizedDebugMessage("It's there.");

        // The prefix variable is mandatory. Without it no result names can be formed, so an
        // exception is thrown.
        String resultVarPrefix = getVariable(RESULT_VAR_PREFIX_VAR_NAME);
        if (resultVarPrefix == null) {
            throw new InstallFrameworkException(installResource.class,
                    "42",
                    new Object[] { this.getClass().getName(),
                    RESULT_VAR_PREFIX_VAR_NAME });
        }
        // Exactly one trailing dot is removed so that names do not get a double dot. "inv."
        // becomes "inv", giving "inv.locale.de"; "inv.." becomes "inv.".
        if (resultVarPrefix.endsWith(".")) {
            resultVarPrefix = resultVarPrefix.substring(0, (resultVarPrefix.length() - 1));
        }
        logNonLocalizedDebugMessage("Will place results in set of variables prefixed with '" + resultVarPrefix + "'.");

        // Old results are cleared before the registry is read. Values from an earlier query
        // therefore never survive, even when no registry is found and nothing new is written.
        clearVariablesWithPrefix(resultVarPrefix);

        logNonLocalizedDebugMessage("Looking for registry under " + loadPoint + ".");
        InstallationRegistryUtilities irUtil = new InstallationRegistryUtilities(this);
        InstallationRegistry installationRegistry = irUtil.getInstallationRegistryFrom(loadPoint);

        // A missing registry leaves the results empty instead of raising an error.
        if (installationRegistry != null) {
            // The flag chooses three-part version strings (true) or release id components (false),
            // and it applies to both products and components.
            populateResultVarsFrom(installationRegistry, resultVarPrefix, shouldReturnThreePartVersion);
        }
    }

    /**
     * Populates resuls variable names using the given InstallationRegistry and
     * the given prefix.
     * @param installationRegistry The InstallationRegistry to use to populate
     *        the resultvars.
     * @param prefix The prefix to prepend to the names of the result variables
     *        (more precisely use this as the first portion of the name).
     * @param returnReleaseIdComponentForProducts true to store three-part
     *        version strings, false to store release id components.
    */
    private void populateResultVarsFrom(InstallationRegistry installationRegistry,
            String prefix, boolean returnReleaseIdComponentForProducts) throws ReleaseIdException {
        VariableNaming varNaming = new VariableNaming(this);
        InstalledLocale[] locales = installationRegistry.getInstalledLocales();
        for (int i = 0; i < locales.length; i++) {
            // An empty locale name is replaced by the literal "name_is_empty", so a registered
            // locale's variable is never set to an empty value.
            String localeName = locales[i].getName().equals("") ? "name_is_empty" : locales[i].getName();
            // For example, prefix "inv" and locale code "de" give "inv.locale.de".
            setVariable(prefix + "." + QIPAC_LOCALE_SUFFIX + "."
                    + locales[i].getLocaleCode(), localeName);
        }
        InstalledTempPatch[] tempPatches = installationRegistry.getInstalledTempPatches();
        for (int i = 0; i < tempPatches.length; i++) {
            // Temp patches carry no version, so only a true flag is recorded, such as
            // "inv.tempPatch.<name>".
            varNaming.setTrue(prefix + "." + QIPAC_TEMP_PATCH_SUFFIX + "." +
                    tempPatches[i].getName());
        }
        InstalledAssembly[] assemblies = installationRegistry.getInstalledAssemblies();
        for (int i = 0; i < assemblies.length; i++) {
            InstalledAssembly ia = assemblies[i];
            String assemblyId = ia.getReleaseId().getAssemblyId();
            String productId = ia.getProductId();
            ia.getProductName();
            // The name has the form "inv.product.<assemblyId>.<productId>". The assembly id comes
            // from the release id, not from the product id.
            setVariable(prefix + "." + QIPAC_PRODUCT_SUFFIX + "."
                    + assemblyId + "." + productId,
                    returnReleaseIdComponentForProducts ?
                    ia.getReleaseId().getThreePartVersionString() :
                    ia.getReleaseId().getReleaseIdComponent());
            String[] componentIds = ia.getInstalledComponentIds();
            for (int j = 0; j < componentIds.length; j++) {
                String componentId = componentIds[j];
                InstalledAssembly.InstalledComponent component = ia.getInstalledComponent(componentId);
                // The component short name passes through
                // InstalledAssembly.sanitizeComponentShortName before it becomes a name segment.
                String componentShortName = InstalledAssembly.sanitizeComponentShortName(component.getShortName());
                ReleaseId version = component.getComponentVersion();
                // The name has the form "inv.component.<assemblyId>.<shortName>.<componentId>".
                setVariable(prefix + "." + QIPAC_COMPONENT_SUFFIX + "."
                        + assemblyId + "." + componentShortName + "."
                        + componentId,
                        returnReleaseIdComponentForProducts ? version.getThreePartVersionString() : version.getReleaseIdComponent());
            }
        }
    }

    /**
     * Replaces any occurrence of a non-alphanumeric char in the given string
     * with underscores.
     * @param desc The string to sanitize.
     * @return The given String with any illegal char(s) replaced with
     *         underscores.
     */
    private String sanitize(String desc) {
        // Characters are replaced one for one, so the length is unchanged. "en-US" becomes
        // "en_US". Character.isLetterOrDigit also keeps non-ASCII letters and digits.
        StringBuffer sanitizedDesc = new StringBuffer(desc);
        for (int i = 0; i < sanitizedDesc.length(); i++) {
            char c = sanitizedDesc.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                sanitizedDesc.setCharAt(i, '_');
            }
        }
        return sanitizedDesc.toString();
    }

    /**
     * Clears all result variables with the given prefix.
     * @param prefix The prefix.
     */
    private void clearVariablesWithPrefix(String prefix) {
        VariableNaming varNaming = new VariableNaming(this);
        // Only the four tag sub-prefixes are cleared; other variables under the same prefix are
        // left alone. The trailing dot keeps a name such as "inv.productX" from matching.
        clearPrefixedVariables(prefix + "." + QIPAC_LOCALE_SUFFIX + ".",
                varNaming);
        clearPrefixedVariables(prefix + "." + QIPAC_TEMP_PATCH_SUFFIX + ".",
                varNaming);
        clearPrefixedVariables(prefix + "." + QIPAC_PRODUCT_SUFFIX + ".",
                varNaming);
        clearPrefixedVariables(prefix + "." + QIPAC_COMPONENT_SUFFIX + ".",
                varNaming);
    }

    /**
     * Clears an vars starting with the given prefix.
     * @param prefix The prefix.
     * @param varNaming The <CODE>VariableNaming</CODE> instance.
     */
    private void clearPrefixedVariables(String prefix, 
            VariableNaming varNaming) {
        logNonLocalizedDebugMessage("Clearing all variables starting with '"
                + prefix + "'");
        Map iaVars = varNaming.getIAVariablesStartingWith(prefix, false);
        Set keys = iaVars.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            // Each match is overwritten with the "$NULL$" value rather than removed.
            setVariable(key, "$NULL$");
        }
    }
}
