/*
 * Decides whether an installation directory (load point) holds installed assemblies whose versions
 * match the requested ones. There are two entry points: evaluateRules runs it as an install
 * action, and isValidDirectory is called by the directory chooser panel through the
 * LocationValidator interface. Both lazily create the registry utility, cache the installer's own
 * release id and then call validate. validate checks that the directory exists, honours the
 * disable flag and reads the requests through getInputs, reusing cached variable values when
 * cachedVariablesNeedUpdating allows. It then passes them to validateInstalledVersions, which
 * compares each requested installed assembly's major and minor version with the requested entries.
 */
package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.actions.AbstractValidationAction;
import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.InstallFrameworkException;
import com.lorlevik.windchill.install.framework.InstallPanel;
import com.lorlevik.windchill.install.framework.VariableAccess;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.install.panels.LoadPointChooser;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstallationRegistry;
import com.lorlevik.windchill.instassm.InstalledAssembly;
import com.lorlevik.windchill.instassm.ReleaseId;
import com.lorlevik.windchill.instassm.ReleaseIdException;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Acts both as a validation action and as a chooser-panel validator, so one instance keeps shared
 * caches and a caller_ mode across calls from either path.
 */
public class LoadPointInstalledVersionValidator extends AbstractValidationAction
		implements LoadPointChooser.LocationValidator {

	static final Logger log = Logger.getLogger(LoadPointInstalledVersionValidator.class);

	////////////////////////////////////////////////////////////////////////////////////////////////
	// public constants
	//

	public static final String DIR_TO_VALIDATE_VAR_NAME = "WC.LoadPointInstalledVersionValidator.dirToValidate";

	/**
	 * When this variable's substituted value counts as true for VariableNaming.isTrue, validate
	 * returns true once the directory exists, without reading any requested versions.
	 */
	public static final String DISABLE_VERSION_VALIDATOR_VAR_NAME = "WC.LoadPointInstalledVersionValidator.disable";

	/**
	 * The value can be a list or a single value. A lone "+" or "-" entry sets the matching global
	 * flag, and any other entry is lowercased and kept once. An entry may itself end in "+" or
	 * "-", as in "wnc.10.2+", to mark only that entry.
	 */
	public static final String ASSEMBLY_VERSIONS_VAR_NAME = "WC.LoadPointInstalledVersionValidator.assemblyVersion"; // in format moduleid.nn.nn

	/**
	 * Fallback source of product ids, read only when the assembly-version variable yields no
	 * entries; each id is later mapped to an installed assembly id.
	 */
	public static final String INSTALLED_PRODUCT_IDS_VAR_NAME = LoadPointChooser.INPUT_PRODUCT_ID;

	/**
	 * As a suffix on one entry it marks that entry only; as a lone entry it sets a global flag,
	 * which is applied to every product id in the fallback mode.
	 */
	public static final String OR_HIGHER_KEY = "+";
	public static final String OR_LOWER_KEY = "-";


	////////////////////////////////////////////////////////////////////////////////////////////////
	// private data member
	//

	// performance caching utility
	private InstallationRegistryUtilities installRegUtility_ = null;
	/**
	 * The installer's own release id. Its two-part version is appended to any requested entry that
	 * contains no dot.
	 */
	private ReleaseId installersReleaseId_ = null;

	// modes of operation
	private boolean usingProductIds_ = false;
	/**
	 * Set to null by evaluateRules and to the passed VariableAccess by isValidDirectory. Because
	 * null instanceof is false, the missing-directory allowance in validate applies only when
	 * isValidDirectory received an InstallAction.
	 */
	private Object caller_ = null;

	// performance caching variables
	private String errorIfDirMissingCached_ = null;
	private boolean disableVersionValidatorCached_ = false;
	/**
	 * Holds lowercased request strings in assembly-version mode, or product ids in their given
	 * case in fallback mode.
	 */
	private ArrayList assemblyVersionsToCheckCached_ = null;
	private boolean orHigherRequestedCached_ = false;
	private boolean orLowerRequestedCached_ = false;
	private String highestRequestedVersionCached_ = null;


	////////////////////////////////////////////////////////////////////////////////////////////////
	// methods
	//

	public LoadPointInstalledVersionValidator() {
		super(true, true);
	}


	/**
	 *	This implementation is part of the mechanism that will be used to validate a user's
	 *	response on the select windchill installation directory installer panel
	 *	This component ensures that the loadpoint contains binary content compatible with the
	 *	installer.
	 */
	@Override
	protected boolean evaluateRules() {

		// Clears any access left over from an earlier isValidDirectory call, so this run is not
		// treated as coming from that caller.
		caller_ = null;
		logNonLocalizedDebugMessage("Begin evaluateRules");

		// Lazy setup is done once per instance; getInstallersCurrentProductVersion itself returns
		// early if the id is already cached.
		if (installRegUtility_ == null) {
			installRegUtility_ = new InstallationRegistryUtilities(this);
			getInstallersCurrentProductVersion();
		}

		// get the directory that needs validation
		File loadPoint = null;
		// Wrapping the name in "$" asks substituteVariable for the variable's resolved value; a
		// blank result falls back to the default load point.
		String s = substituteVariable("$" + DIR_TO_VALIDATE_VAR_NAME + "$");
		if (s != null && s.trim().length() > 0) {
			loadPoint = new File(s);
		} else {
			// fallback to default if the var is not specified
			loadPoint = getLoadPoint();
			if (loadPoint == null) { // ERROR - we don't know where it is and we are told to fallback to default?
				abortInstallation(installResource.class, "3", new Object[] { getClass().getName() }, -1000);
			}
		}

		logMessage(installResource.class, "35", new Object[] { getClass().getName(), loadPoint.getAbsolutePath() } );

		// Any Throwable from validation, including input errors thrown by getInputs, aborts the
		// installation with code -2000 instead of returning false.
		try {
			// perform the validation
			boolean result = validate(loadPoint, this);
			logNonLocalizedDebugMessage("Passed valid directory check for version compatiblity: \"" + result + "\"");
			// A failed check records message 72 in both the log and the user-visible messages.
			if (!result) {
				logMessage(installResource.class, "72", null);
				addMessage(installResource.class, "72", null);
			}
			return result;
		}
		catch (Throwable t) {
			abortInstallation(installResource.class, "31", new Object[] { loadPoint.getAbsolutePath() }, t, -2000);
			return false;
		}
	}


	/**
	 *	Implementation of the LocationValidator interface
	 */
	@Override
	public boolean isValidDirectory(File dir, VariableAccess access)
				throws Exception, InstallFrameworkException {

		logNonLocalizedDebugMessage(">>>>Begin validating compatible versions for loadpoint: " + dir);

		// Remembered so that validate and the utility construction below can tell whether the
		// panel's access is an InstallAction.
		caller_ = access;
		// Drops messages from a previously checked directory, so only this directory's mismatches
		// are shown.
		clearMessages();

		if (installRegUtility_ == null) {
			// The utility takes either an InstallAction or an InstallPanel, so access is cast to
			// whichever of the two it is.
			if (caller_ instanceof InstallAction)
				installRegUtility_ = new InstallationRegistryUtilities((InstallAction) caller_);
			else
				installRegUtility_ = new InstallationRegistryUtilities((InstallPanel) caller_);
			getInstallersCurrentProductVersion();
		}

		boolean result;
		try {

			// Begin and end monitoring bracket validate so that cachedVariablesNeedUpdating can
			// decide whether cached variable values are reused. The finally block ends monitoring
			// even when validation throws.
			beginCachedVariablesModeMonitoring(access);

			// performs the validation
			result = validate(dir, access);

		}
		catch (IAException e) {
			// Here an IAException marks the directory invalid rather than aborting, whereas
			// evaluateRules aborts. An InstallFrameworkException still propagates to the caller.
			logMessage(installResource.class, "31", new Object[] { dir.getAbsolutePath() });
			logException(e);
			result = false;
		}
		finally {
			endCachedVariablesModeMonitoring();
		}

		logNonLocalizedDebugMessage("<<<<Done validating compatible versions for loadpoint: " + dir);
		return result;
	}


	/**
	 * Performs the actual verification
	 */
	private boolean validate(File loadPoint, VariableAccess access)
			throws IAException, InstallFrameworkException {

		boolean result 		= true;

		logNonLocalizedDebugMessage("Ensuring loadpoint " + loadPoint + " exists first.  We can't check its contents unless it's there.");
		// A missing directory fails unless the exception just below applies, because the registry
		// can only be read from an existing directory.
		if (!loadPoint.isDirectory()) {
			// the directory does not exist, now make sure its okay to ignore it before erroring
			if (cachedVariablesNeedUpdating())
				errorIfDirMissingCached_ = access.getVariable(LoadPointChooser.BEHAVIOR_IF_DIR_MISSING_OPT);

			// Passes only for an InstallAction caller whose missing-directory option is set to
			// anything other than "SHOW_ERROR". A null option, or a call made through
			// evaluateRules, falls through to failure.
			if (caller_ instanceof InstallAction && errorIfDirMissingCached_ != null &&
										!errorIfDirMissingCached_.trim().equals("SHOW_ERROR")) {
				logNonLocalizedDebugMessage("Directory to validate doesn't exist: " + loadPoint +
								".  Ignoring this condition because the " + LoadPointChooser.BEHAVIOR_IF_DIR_MISSING_OPT +
								"option is set to: " + "SHOW_ERROR");
				return true; // pass validation if this condition exists and not configured to be an error
			}


			logNonLocalizedDebugMessage("The loadpoint " + loadPoint + " specified was not found.");
			return false;
		}

		logNonLocalizedDebugMessage("It's there.");

		// check to see if version validation should just be disabled (bypassed)
		if (cachedVariablesNeedUpdating()) {
			// Reread only when the cache is stale; otherwise the value from the previous call
			// decides the bypass.
			disableVersionValidatorCached_ = VariableNaming.isTrue(access.substituteVariable("$" + DISABLE_VERSION_VALIDATOR_VAR_NAME + "$"));
		}
		if (disableVersionValidatorCached_) {
			logNonLocalizedDebugMessage("***WARNING: Version validation has been disabled.");
			return true;
		}

		// retrieve and check the requested versions
		getInputs(access);
		// getInputs has filled the cached list before this line, so the array passed for logging
		// reflects the current requests.
		logInputs((String[]) assemblyVersionsToCheckCached_.toArray(new String[0]), loadPoint);

		// find installed versions matching the requested ones (exactly, 'or higher' or 'or lower')
		result = validateInstalledVersions(loadPoint);

		if (!result) {
			logMessage(installResource.class, "69", null);
		}

		return result;

	}


	/**
	 *	Get all the inputs out of variables
	 */
	private void getInputs(VariableAccess access) throws IAException {

		// check for performance caches
		if (!cachedVariablesNeedUpdating()) {
			// Returns early with every cached field unchanged, including usingProductIds_ and both
			// global flags from the last read.
			logNonLocalizedDebugMessage("Using previously cached values of variables for: " + getClass().getName() + " @ " + hashCode());
			return;
		}
		logNonLocalizedDebugMessage("Reading in new cached variable values for: " + getClass().getName() + " @ " + hashCode());

		// versions to check
		assemblyVersionsToCheckCached_ = new ArrayList();
		// The mode and both global flags are reset before rereading, so they reflect only the
		// current variable values.
		usingProductIds_ = false;
		orHigherRequestedCached_ = false;
		orLowerRequestedCached_ = false;
		// The list form takes precedence; the single-value variable is consulted only when the
		// list is null or empty.
		String[] values = access.getVariableArray(ASSEMBLY_VERSIONS_VAR_NAME);
		if (values != null && values.length > 0) {
			logNonLocalizedDebugMessage("Multiple product versions ids specified.  Using variable: " + ASSEMBLY_VERSIONS_VAR_NAME + "_LIST");
			for (int i = 0; i < values.length; ++i) {
				if (values[i].equalsIgnoreCase(OR_HIGHER_KEY)) {
					logNonLocalizedDebugMessage("  Found request for assemblies at this version 'or higher' option: '" + values[i] + "'.");
					orHigherRequestedCached_ = true;
				} else if (values[i].equalsIgnoreCase(OR_LOWER_KEY)) {
					logNonLocalizedDebugMessage("  Found request for assemblies at this version 'or lower' option: '" + values[i] + "'.");
					orLowerRequestedCached_ = true;
				} else if (!assemblyVersionsToCheckCached_.contains(values[i].toLowerCase())) {
					logNonLocalizedDebugMessage("  Found request for assembly/version option: '" + values[i].toLowerCase() + "'.");
					assemblyVersionsToCheckCached_.add(values[i].toLowerCase());
				}
			}
			// Lone "+" and "-" entries cannot both appear. Only the list form can set both flags,
			// because the single-value branch sets at most one.
			if (orHigherRequestedCached_ && orLowerRequestedCached_)
				throw new InstallFrameworkException("The 'or hgher' ("+OR_HIGHER_KEY+") and 'or lower' ("+OR_LOWER_KEY+") keys are mutually exclusive in "+ASSEMBLY_VERSIONS_VAR_NAME+".");
		} else {
			String value = access.getVariable(ASSEMBLY_VERSIONS_VAR_NAME);
			if (value != null && !value.trim().equals("")) {
				logNonLocalizedDebugMessage("One product version specified.  Using variable: " + ASSEMBLY_VERSIONS_VAR_NAME);
				if (value.equalsIgnoreCase(OR_HIGHER_KEY)) {
					logNonLocalizedDebugMessage("  Found request for assemblies at this version 'or higher' option: '" + value + "'.");
					orHigherRequestedCached_ = true;
				} else if (value.equalsIgnoreCase(OR_LOWER_KEY)) {
					logNonLocalizedDebugMessage("  Found request for assemblies at this version 'or lower' option: '" + value + "'.");
					orLowerRequestedCached_ = true;
				} else {
					logNonLocalizedDebugMessage("  Found request for assembly/version option: '" + value.toLowerCase() + "'.");
					assemblyVersionsToCheckCached_.add(value.toLowerCase());
				}
			}
		}
		// Product-id mode is chosen only when no assembly-version entry remains. For example, a
		// list holding just "+" leaves the list empty and switches to product ids with or-higher
		// applied globally.
		if (assemblyVersionsToCheckCached_.size() == 0) {
			// backwards compatable option
			usingProductIds_ = true;
			logNonLocalizedDebugMessage("No WC.LoadPointInstalledVersionValidator.assemblyVersion variables specified.  Checking for " + INSTALLED_PRODUCT_IDS_VAR_NAME + " variables.");
			values = access.getVariableArray(INSTALLED_PRODUCT_IDS_VAR_NAME);
			if (values != null && values.length > 0) {
				logNonLocalizedDebugMessage("Multiple product ids specified.  Ignoring variable: " + INSTALLED_PRODUCT_IDS_VAR_NAME);
				for (int i = 0; i < values.length; ++i) {
					logNonLocalizedDebugMessage("  Found request for product with id: '" + values[i] + "'.");

					// Product ids are kept in their given case here and are trimmed and lowercased
					// later by getAssemblyIdFromProductId.
					if (!assemblyVersionsToCheckCached_.contains(values[i])) {
						assemblyVersionsToCheckCached_.add(values[i]);
					}
				}
			} else {
				logNonLocalizedDebugMessage("Multiple product ids NOT specified.  Using variable: " + INSTALLED_PRODUCT_IDS_VAR_NAME);
				String value = access.getVariable(INSTALLED_PRODUCT_IDS_VAR_NAME);
				if (value != null && !value.trim().equals("")) {
					logNonLocalizedDebugMessage("  Found request for product with id: '" + value + "'.");
					assemblyVersionsToCheckCached_.add(value);
				}
			}
			// Having no requested version and no product id is fatal, with message 67 naming the
			// product-id variable.
			if (assemblyVersionsToCheckCached_.size() == 0) {
				abortInstallation("67", new Object[] { INSTALLED_PRODUCT_IDS_VAR_NAME }, -1);
			}
		}
	}


	/**
	 *	Checks the assemblies installed in the load point against the requested versions.
	 */
	private boolean validateInstalledVersions(File loadPoint) throws IAException {

		boolean result = true;

		// A directory without a readable installation registry is invalid, and nothing further is
		// compared.
		InstallationRegistry installationRegistry = InstallationRegistryUtilities.getInstallationRegistryFrom(loadPoint);
		if (installationRegistry == null) {
			logNonLocalizedDebugMessage("No requested assemblies were found.");
			logNonLocalizedDebugMessage("Directory is invalid.");
			return false;
		}

		InstalledAssembly[] installedAssemblies = installationRegistry.getInstalledAssemblies();

		ArrayList assembliesToCheck = new ArrayList();
		ArrayList requestedVersions = new ArrayList();
		boolean atLeastOneAssemblyFound = false;


		logNonLocalizedDebugMessage("Validating installed version compatiblity for load point: " + loadPoint.getAbsolutePath());

		try {
			// For example, an installer at release 10.2 gives ".10.2", so a requested "wnc"
			// becomes "wnc.10.2".
			String defaultVersionAppend = "." + installersReleaseId_.getTwoPartVersionString();
			boolean orHigherRequested;
			boolean orLowerRequested;
			for (int i = 0; i < assemblyVersionsToCheckCached_.size(); ++i) {
				orHigherRequested = false;
				orLowerRequested = false;
				String item = (String) assemblyVersionsToCheckCached_.get(i);
				// check for wildcards indicating x.x or greater versions desired
				int position = item.lastIndexOf(OR_HIGHER_KEY);
				if (position == item.length()-1) {
					orHigherRequested = true;
					item = item.substring(0, position);
				}
				// check for wildcards indicating x.x or lower versions desired
				position = item.lastIndexOf(OR_LOWER_KEY);
				if (position == item.length()-1) {
					orLowerRequested = true;
					item = item.substring(0, position);
				}

				// In product-id mode the global flags apply to every id. Each id is replaced by
				// the assembly id of the installed assembly carrying it, and ids with no such
				// assembly are skipped.
				if (usingProductIds_) {
					// still using the deprecated scheme of passing product id on the command line
					if (orHigherRequestedCached_) {
						orHigherRequested = true;
					}
					if (orLowerRequestedCached_) {
						orLowerRequested = true;
					}
					String assemblyId = getAssemblyIdFromProductId(installedAssemblies, item);
					if (assemblyId == null) {
						logNonLocalizedDebugMessage("No assembly found installed that is associated with requested product id: " + item);
						continue;
					}
					item = assemblyId;
				}
				// A dot-free item is taken as a bare assembly id and given the installer's
				// two-part version.
				if (item.indexOf(".") == -1)
					item = item + defaultVersionAppend;
				ReleaseId releaseId = ReleaseId.createFrom(item.toLowerCase());
				if (!assembliesToCheck.contains(releaseId.getAssemblyId())) {
					assembliesToCheck.add(releaseId.getAssemblyId());
				}
				// mark as 'or higher' / 'or lower'
				item = releaseId.getAssemblyId()+"."+releaseId.getTwoPartVersionString();
				if (orHigherRequested) {
					item += OR_HIGHER_KEY;
				}
				if (orLowerRequested) {
					item += OR_LOWER_KEY;
				}
				if (!requestedVersions.contains(item)) {
					requestedVersions.add(item);
				}
			}
		}
		catch (ReleaseIdException e) {
			logException(e);
			// An entry that cannot be parsed as a release id aborts the installation with code -2.
			abortInstallation(-2);
		}

		// check the requested assemblys against all the installed ones
		for (int i = 0; i < installedAssemblies.length; ++i) {
			ReleaseId releaseId = installedAssemblies[i].getReleaseId();
			String assemblyId = releaseId.getAssemblyId().toLowerCase();
			if (assembliesToCheck.contains(assemblyId)) {
				// found installed release matching one we want to check against
				logNonLocalizedDebugMessage("Checking requested assembly: " + assemblyId);
				atLeastOneAssemblyFound = true;
				boolean found = false;
				// Every requested entry for this assembly is tried until one matches. For example,
				// with "wnc.10.1" and "wnc.10.2+" against installed 10.3, the first fails and the
				// second succeeds.
				for (int j = 0; j < requestedVersions.size(); ++j) {
					boolean orHigherRequested = false;
					boolean orLowerRequested = false;
					String item = (String) requestedVersions.get(j);
					ReleaseId requestedVersionId = null;

					// check for wildcards indicating x.x or greater versions desired
					int position = item.lastIndexOf(OR_HIGHER_KEY);
					if (position == item.length() - 1) {
						orHigherRequested = true;
						item = item.substring(0, position);
					}
					// check for wildcards indicating x.x or lower versions desired
					position = item.lastIndexOf(OR_LOWER_KEY);
					if (position == item.length() - 1) {
						orLowerRequested = true;
						item = item.substring(0, position);
					}
					// convert the string to a release id
					try {
						// The stored items were produced by ReleaseId formatting earlier, so
						// reparsing them here is expected to succeed.
						requestedVersionId = ReleaseId.createFrom(item.toLowerCase());
					}
					catch (ReleaseIdException e) {
						logException(e);
						abortInstallation(-2);
					}
					// Entries for other assemblies are skipped, so found keeps its value from this
					// assembly's last compared entry.
					if (requestedVersionId.getAssemblyId().toLowerCase().equals(assemblyId)) {
						// check if they're the same
						found = (releaseId.getMajor() == requestedVersionId.getMajor() &&
								 releaseId.getMinor() == requestedVersionId.getMinor())
								 ? true : false;
						if (!orHigherRequested && !orLowerRequested) logNonLocalizedDebugMessage(
												   "  Installed assembly \"" + assemblyId + "\" version ("
												   + releaseId.getTwoPartVersionString()
												   + ") " + (found ? "matches" : "does not match")
												   + " the requested assembly's version ("
												   + requestedVersionId.getTwoPartVersionString() + ").");

						// check if installed is 'higher' even if not the same
						if (!found && orHigherRequested) {
							// Or-higher accepts a higher major, or the same major with a higher
							// minor. Against 10.2+, installed 10.3 and 11.0 pass while 9.9 and
							// 10.1 fail.
							found = ((releaseId.getMajor() == requestedVersionId.getMajor() &&
									  releaseId.getMinor()  > requestedVersionId.getMinor())  ||
									  releaseId.getMajor()  > requestedVersionId.getMajor()) ? true : false;
							logNonLocalizedDebugMessage(
											   "  Installed assembly \"" + assemblyId + "\" version ("
											   + releaseId.getTwoPartVersionString() + ") is"
											   + (found ? "" : " not") + " equal to or higher than the requested assembly's version ("
											   + requestedVersionId.getTwoPartVersionString() + ").");
						} else	if (!found && orLowerRequested) {
							// Or-lower mirrors this: against 10.2-, installed 10.1 and 9.5 pass
							// while 10.3 fails.
							found = ((releaseId.getMajor() == requestedVersionId.getMajor() &&
									  releaseId.getMinor()  < requestedVersionId.getMinor())  ||
									  releaseId.getMajor()  < requestedVersionId.getMajor()) ? true : false;
							logNonLocalizedDebugMessage(
											   "  Installed assembly \"" + assemblyId + "\" version ("
											   + releaseId.getTwoPartVersionString() + ") is"
											   + (found ? "" : " not") + " equal to or lower than the requested assembly's version ("
											   + requestedVersionId.getTwoPartVersionString() + ").");
						}

						// The first matching entry settles this assembly. Messages for entries
						// that failed before it have already been recorded.
						if (found) break;

						// not compatible - log it has having failed that check
						logMessage(installResource.class, orHigherRequested ? "71" : orLowerRequested ? "73" : "70", new Object[] {
									   installedAssemblies[i].getDisplayLabel(),
									   releaseId.getTwoPartVersionString(), loadPoint.getAbsolutePath(),
									   requestedVersionId.getTwoPartVersionString()
								   });
						addMessage(installResource.class, orHigherRequested ? "71" : orLowerRequested ? "73" : "70",  new Object[] {
									   installedAssemblies[i].getDisplayLabel(),
									   releaseId.getTwoPartVersionString(), loadPoint.getAbsolutePath(),
									   requestedVersionId.getTwoPartVersionString()
								   });
					}
				}
				// One requested installed assembly with no matching entry fails the whole
				// directory. The loop still goes on, so every mismatch gets reported.
				if (!found) {
					logNonLocalizedDebugMessage("  No version match was found for assembly: " + assemblyId);
					result = false; // at least one requested assembly/version failed, so the whole test fails
				}
			} else {
				logNonLocalizedDebugMessage("Ignoring unrequested assembly: " + assemblyId);
			}
		}

		// Fails when the registry holds none of the requested assemblies, even though no
		// individual comparison failed.
		if (!atLeastOneAssemblyFound) {
			logNonLocalizedDebugMessage("No requested assemblies were found.");
			result = false;
		}

		// done
		logNonLocalizedDebugMessage("Directory is " + (result ? "" : "in") + "valid.");
		return result;
	}


	/**
	 *	Caches the release id of the assembly the installer itself belongs to.
	 */
	private void getInstallersCurrentProductVersion() {

		// Only the first successful lookup is stored; later calls reuse it.
		if (installersReleaseId_ != null) { // cache
			return;
		}
		try {
			// get the installer's assembly version
			InstalledAssembly assembly = installRegUtility_.getInstalledAssemblyForCurrentProductFromWithinInstaller();
			if (assembly == null) {
				// Having no installer assembly is fatal with message 19, because every dot-free
				// request needs its version.
				abortInstallation(installResource.class, "19", new Object[] { "install.ia" }, -1000);
			} else {
				installersReleaseId_ = assembly.getReleaseId();
			}
		}
		catch (Throwable e) {
			logException(e);
			abortInstallation(-2);
		}
	}


	/**
	 * Retrieves the assembly id of the installed assembly that is associated with the specified
	 * product id.
	 */
	private String getAssemblyIdFromProductId(InstalledAssembly[] assemblys, String requestedProductId) {

		String assemblyToLookFor = null;
		// Trimmed and lowercased so the comparison with each assembly's lowercased product id
		// ignores case and surrounding spaces.
		requestedProductId = requestedProductId.trim().toLowerCase();

		logNonLocalizedDebugMessage("  Looking for installed assembly id associated with requested product id: " +
									requestedProductId);

		// see if we can find any assemblys installed that exactly match the requested product id
		for (int i = 0; i < assemblys.length; ++i) {
			logNonLocalizedDebugMessage("    Checking assembly: " +
										assemblys[i].getReleaseId().getAssemblyId().toLowerCase());
			// Assemblies without a product id can never match and are skipped.
			if (assemblys[i].getProductId() == null) {
				logNonLocalizedDebugMessage("      No product id available for this assembly, skipping it.");
				continue;
			}

			String productId = assemblys[i].getProductId().toLowerCase();

			// check for exact product id match
			if (productId.compareTo(requestedProductId) == 0) {
				assemblyToLookFor = assemblys[i].getReleaseId().getAssemblyId().toLowerCase();
				logNonLocalizedDebugMessage("      Found product id match in assembly: " + assemblyToLookFor);
				// The search stops at the first assembly with a matching product id. If that
				// assembly has no installed components, null is returned without looking at later
				// assemblies.
				if (assemblys[i].getInstalledComponentIds().length == 0) {
					logNonLocalizedDebugMessage("        This assembly has no installed components, rejecting it.");
					return null;
				}
				return assemblyToLookFor;
			} else {
				logNonLocalizedDebugMessage("      This assembly does not contain the requested product id, skipping: " + productId);
			}
		}

		// Reached only when no assembly matched, so the result is null here.
		if (assemblyToLookFor == null) {
			logNonLocalizedDebugMessage("  No match found for product id: " + requestedProductId);
		}

		return assemblyToLookFor;
	}


	/**
	 *	Logs the requested versions or product ids for the load point.
	 */
	private void logInputs(String[] versionsToVerify, File loadpoint) {
		// Joins the requests with commas, for example "wnc.10.2+,pdml.10.2".
		StringBuffer requestedVersions = new StringBuffer();
		for (int i = 0; versionsToVerify != null && i < versionsToVerify.length; ++i) {
			if (i > 0) {
				requestedVersions.append(',');
			}
			requestedVersions.append(versionsToVerify[i]);
		}
		// Message 66 reports product ids and 65 reports assembly versions; the choice follows the
		// mode set by getInputs.
		logMessage(installResource.class, usingProductIds_ ? "66" : "65", new Object[] { requestedVersions.toString(), loadpoint.getAbsolutePath() } );
	}

}
