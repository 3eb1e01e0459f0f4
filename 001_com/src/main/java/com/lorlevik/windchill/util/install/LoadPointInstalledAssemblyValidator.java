package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.actions.AbstractValidationAction;
import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.InstallFrameworkException;
import com.lorlevik.windchill.install.framework.VariableAccess;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.install.panels.LoadPointChooser;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstallationRegistry;
import com.lorlevik.windchill.instassm.InstalledAssembly;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * This action validates the load point directory by analyzing the load point's
 * installation registry.
 *
 * <b>Variables:</b>
 *
 * <p><i>$WC.LoadPointInstalledAssemblyValidator.dirToValidate$</i><br>
 * Specifies the directory to validate.  This is optional.  If it is not specified,
 * then the install load point is validated.</p>
 *
 * <p><i>WC.LoadPointInstalledAssemblyValidator.requiredAssemblyIds_LIST</i><br>
 * A "required assembly" is one that must be installed in the directory if the
 * directory is to be accepted.  If ANY of these are missing, the directory will
 * not be valid, regardless of whether any of the <b>allowing</b> assemblies are
 * present.  If the only value is "NONE", the check for required assemblies is
 * skipped.</p>
 *
 * <p><i>WC.LoadPointInstalledAssemblyValidator.allowingAssemblyIds_LIST</i><br>
 * If ANY of these are installed, the directory is accepted (as long as none of
 * the <b>preventing</b> assemblies are present).  This variable is ignored when
 * required assemblies are specified.</p>
 *
 * <p><i>WC.LoadPointInstalledAssemblyValidator.preventingAssemblyIds_LIST</i><br>
 * A "preventing assembly" is one which must not be installed in the
 * directory.</p>
 *
 * <p><i>WC.installedProduct.name</i> and <i>WC.installedProduct.name_LIST</i><br>
 * (Optional) The name or names of the product.  These are used for error
 * messages only.</p>
 *
 * <p><i>WC.installedProduct.versionValidator</i><br>
 * A class which should be used to perform version checking on the installed
 * assemblies in the directory.  If the directory has the wrong version, it
 * returns false.</p>
 *
 * <p><i>WC.LoadPointInstalledAssemblyValidator.disable</i><br>
 * Setting this to true disables this rule.  Basically, if set, nothing is
 * validated.  If not set, the other rules apply as described above.</p>
 */
public class LoadPointInstalledAssemblyValidator extends AbstractValidationAction
            implements LoadPointChooser.LocationValidator
{
    static final Logger log = Logger.getLogger( LoadPointInstalledAssemblyValidator.class );

    public static final String DIR_TO_VALIDATE_VAR_NAME = "$WC.LoadPointInstalledAssemblyValidator.dirToValidate$";
    public static final String VERSION_VALIDATION_ACTION_VAR_NAME = "WC.installedProduct.versionValidator";
    public static final String REQUIRED_ASSM_ID_VAR_NAME = "WC.LoadPointInstalledAssemblyValidator.requiredAssemblyIds";
    public static final String REQUIRED_PRODUCTS_VAR_NAME = "WC.installedProduct.name";
    public static final String ALLOWING_ASSM_ID_VAR_NAME = "WC.LoadPointInstalledAssemblyValidator.allowingAssemblyIds";
    public static final String PREVENTING_ASSM_ID_VAR_NAME = "WC.LoadPointInstalledAssemblyValidator.preventingAssemblyIds";
    public static final String DISABLE_ASSM_VALIDATOR_VAR_NAME = "WC.LoadPointInstalledAssemblyValidator.disable";
    public static final String NONE = "NONE";
    public static final String DEFAULT_VERSION_VALIDATOR = "com.lorlevik.windchill.util.install.LoadPointInstalledVersionValidator";

    // Tells whether a location validation action is defined.
    private boolean versionValidatorIsDefined_;

    // Tells whether the check for required or allowing assemblies is
    // performed, and whether that setting is still the default one.
    private boolean requireCheckForRequiredOrAllowingAssemblies_;
    private boolean defaultCheckForRequiredOrAllowingAssemblies_;

    // Set to true while isValidDirectory is running; a directory without an
    // installation registry is then rejected.
    private boolean rejectLoadPointsWithoutAssembly_;

    // The caller of the last isValidDirectory call, or null when invoked via
    // evaluateRules.
    private Object caller_;

    // Cached variable values; they are refreshed whenever
    // cachedVariablesNeedUpdating() is true.
    private String[] requiredIaIdsCached_;
    private String[] allowingIaIdsCached_;
    private String[] preventingIaIdsCached_;
    private String errorIfDirMissingCached_;
    LoadPointChooser.LocationValidator dirValidatorCached_;
    String dirToValidateVarNameCached_;


   /**
    * Constructor.  Nothing happens.
    */
    public LoadPointInstalledAssemblyValidator()
    {
        super(true, true);
        dirValidatorCached_ = null;
        dirToValidateVarNameCached_ = null;

        // Starts as true, so evaluateRules on an instance that never ran isValidDirectory behaves
        // as if a version validator were defined.
        versionValidatorIsDefined_ = true;

        requireCheckForRequiredOrAllowingAssemblies_ = true;
        defaultCheckForRequiredOrAllowingAssemblies_ = true;

        rejectLoadPointsWithoutAssembly_ = false;
        caller_ = null;
    }


   /**
    * Sets in instance variable (requireCheckForRequiredOrAllowingAssemblies_)
    * that indicates whether a check for required or allowing assemblies should
    * be performed.
    */
    private void setRequireCheckForRequiredOrAllowingAssemblies(boolean requireCheck)
    {
        // Any explicit setting clears the default flag for good, so later calls to
        // overrideDefaultCheckForRequiredOrAllowingAssemblies on this instance no longer change
        // the value.
        requireCheckForRequiredOrAllowingAssemblies_ = requireCheck;
        defaultCheckForRequiredOrAllowingAssemblies_ = false;

        logNonLocalizedDebugMessage("Setting check for required and/or " +
                "allowing assemblies to \"" +
                requireCheckForRequiredOrAllowingAssemblies_ + "\".");
    }


   /**
    * Overrides the default setting.  If the default setting wasn't explicitly
    * changed, then it is changed to the given boolean.
    *
    * @param actionIsDefined The value to use as the default.
    *
    */
    private void overrideDefaultCheckForRequiredOrAllowingAssemblies(boolean actionIsDefined)
    {
        // Changes the value only while no explicit setting has been made.
        if (defaultCheckForRequiredOrAllowingAssemblies_)
        {
            setRequireCheckForRequiredOrAllowingAssemblies(actionIsDefined);
        }
    }


   /**
    * Returns the flag that indicates whether a the check for required and/or
    * allowing assemblies should be performed.
    *
    * @return True, if it should be performed.  Otherwise, false.
    *
    */
    public boolean requireCheckForRequiredOrAllowingAssemblies()
    {
        return requireCheckForRequiredOrAllowingAssemblies_;
    }


   /**
    * Sets an instance variable (versionValidatorIsDefined_) that indicates
    * whether a version validator is defined.
    *
    * @param isDefined If true, a version validator is defined.  Otherwise,
    * false.
    *
    */
    private void setVersionValidatorIsDefined(boolean isDefined)
    {
        versionValidatorIsDefined_ = isDefined;

        logNonLocalizedDebugMessage("Setting validator is defined: \"" +
            versionValidatorIsDefined_ + "\"");
    }


   /**
    * Returns the flag that indicates whether a version validator is defined.
    *
    * @return True, if a version validator is defined.  Otherwise,
    * false.
    *
    */
    private boolean versionValidatorIsDefined()
    {
        return versionValidatorIsDefined_;
    }


   /**
    * Does what the isValidDirectory method does.  It validates the directory
    * that is about to be installed over.  The dir to validate is either the dir
    * specified by the $WC.LoadPointInstalledAssemblyValidator.dirToValidate$
    * or the load point that is being validated by the installer.
    *
    * @return true, if the dir can be installed over.  Otherwise, false.
    */
    protected boolean evaluateRules()
    {
        File dirToValidate = null;
        int numErrors = 0;

        // Clears any caller left over from isValidDirectory. With caller_ null, validate aborts on
        // a missing directory and hands this action to the version validator.
        caller_ = null;

        logNonLocalizedDebugMessage("Begin evaluateRules");

        // Get or make up the variables.
        if (cachedVariablesNeedUpdating())
        {
            // Get the name of the variable that contains the directory that is
            // being validated:
            dirToValidateVarNameCached_ = getVariable(DIR_TO_VALIDATE_VAR_NAME);
        }

        // Get the directory that is to be validated.
        String dirToValidateStr = substituteVariableWithNullAsNullRef(dirToValidateVarNameCached_);
        if (dirToValidateStr != null)
        {
            logNonLocalizedDebugMessage("Getting directory to validate from: " + DIR_TO_VALIDATE_VAR_NAME);
            dirToValidate = new File( substituteVariable(dirToValidateVarNameCached_) );
        }
        else
        {
            logNonLocalizedDebugMessage("Variable " + DIR_TO_VALIDATE_VAR_NAME +
                    " is undefined. Validating against the load point: " +
                    getLoadPoint() + ".");
            dirToValidate = getLoadPoint();

            // The load point is required to exist here, whereas a directory named through the
            // variable may be missing and is handled in validate.
            if (dirToValidate == null || !dirToValidate.isDirectory())
            {
                abortInstallation(installResource.class,
                                  "3",
                                  new Object [] { this.getClass().getName() },
                                  -1000);
            }
        }

        logMessage(installResource.class,
                   "35",
                   new Object [] { this.getClass().getName(), dirToValidate.getAbsolutePath() });

        // Validate.
        try
        {
            boolean isDirValid = validate(dirToValidate, this);

            logNonLocalizedDebugMessage("Passed valid directory check: \"" + isDirValid + "\"");
            if (!isDirValid)
            {
                logMessage(installResource.class, "72", null);
                addMessage(installResource.class, "72", null);
            }

            return isDirValid;
        }
        catch (Throwable e) {
            abortInstallation(installResource.class,
                              "31",
                              new Object [] { dirToValidate.getAbsolutePath() },
                              e,
                              -2000);

            // Reached only if abortInstallation returns.
            return false;
        }
    }


   /**
    * Determines if the given load point directory is a valid load point
    * directory.  A directory without an installation registry is rejected.
    */
    public boolean isValidDirectory(File dirToValidate, VariableAccess caller) throws Exception, InstallFrameworkException {
        logNonLocalizedDebugMessage("++Begin validating installed assemblies for loadpoint: " + dirToValidate);

        // Reject the directory if there is no install registry.
        rejectLoadPointsWithoutAssembly_ = true;
        caller_ = caller;

        int numErrors = 0;
        boolean isValid = false;

        // Clear the message buffer.
        clearMessages();

        // Do the validation.
        try
        {
            // Paired with endCachedVariablesModeMonitoring in the finally block, so monitoring
            // ends even when validation throws.
            beginCachedVariablesModeMonitoring(caller);

            if (cachedVariablesNeedUpdating())
            {
                // Note whether a location validation action is defined; if it
                // is not, the requirement for required or allowing assemblies
                // is relaxed below.
                setVersionValidatorIsDefined(!caller.isVariableNullOrNullRef("$" + LoadPointChooser.LOCATION_VALIDATION_ACTION + "$"));
            }

            // Guarded by the refresh test as well, so cached calls do not reapply the relaxed
            // setting.
            if (!versionValidatorIsDefined() && cachedVariablesNeedUpdating())
            {
                logNonLocalizedDebugMessage("No " + LoadPointChooser.LOCATION_VALIDATION_ACTION +
                        " variable found.  Relaxing requirement for use of " +
                        REQUIRED_ASSM_ID_VAR_NAME + ".");
                // This explicit false can still be turned back to true in validate when any
                // assembly list is defined. The net effect is that, without a location validation
                // action, the required or allowing check runs only when lists exist.
                setRequireCheckForRequiredOrAllowingAssemblies(false);
            }

            isValid = validate(dirToValidate, caller);
        }
        catch (IAException e)
        {
            logMessage(installResource.class,
                       "31",
                       new Object [] { dirToValidate.getAbsolutePath() });
            logException(e);
            isValid = false;
        }
        finally
        {
            rejectLoadPointsWithoutAssembly_ = false;

            endCachedVariablesModeMonitoring();
        }

        logNonLocalizedDebugMessage("--Done validating installed assemblies for loadpoint: " + dirToValidate);

        return isValid;
    }


    /**
     * This is the method that does all of the installed assembly validation.
     * Both LoadPointInstalledAssemblyValidator.isValidDirectory
     * and
     * LoadPointInstalledAssemblyValidator.evaluateRules
     * invoke this method.
     *
     * @param dirToValidate  Directory to validate.
     * @param variableAccess  The source the variables are read from.
     *
     * @return  true, if the directory is valid as indicated by its installed
     *          assemblies.  Otherwise, false.
     */
    private boolean validate(File dirToValidate, VariableAccess variableAccess)
        throws IAException, InstallFrameworkException, Exception
    {
        boolean isValid = true;

        // When fresh values are read, logInputs runs after they are loaded below, so it is called
        // here only for cached values.
        if (cachedVariablesNeedUpdating())
        {
            logNonLocalizedDebugMessage("Reading in new cached variable values " +
                    "for: " + this.getClass().getName() + " @ " + this.hashCode());
        }
        else
        {
            logNonLocalizedDebugMessage("Using previously cached values of " +
                    "variables for: " + this.getClass().getName() + " @ " +
                    this.hashCode());

            logInputs(requiredIaIdsCached_,
                      allowingIaIdsCached_,
                      preventingIaIdsCached_,
                      dirToValidate);
        }


        // Ensure the dir exists.  (If it doesn't, none of the following
        // validation methods will work.)
        logNonLocalizedDebugMessage("Ensuring the directory " + dirToValidate +
          " exists first.  We can't check its contents unless it's there.");
        // The writability check and the disable switch come after this test, so disabling
        // validation does not excuse a missing or read-only directory.
        if (!dirToValidate.exists())
        {
            if (cachedVariablesNeedUpdating())
            {
                // Read only when a missing directory is met during a refresh; otherwise the value
                // from an earlier refresh is kept.
                errorIfDirMissingCached_ = variableAccess.getVariable(LoadPointChooser.BEHAVIOR_IF_DIR_MISSING_OPT);
            }

            // If the caller is an install action and the "behavior if dir
            // missing" property has some value and that value is not
            // SHOW_ERROR, then return whether the directory can be created.
            // In any other context, abort.
            if (caller_ instanceof InstallAction && errorIfDirMissingCached_ != null &&
                !errorIfDirMissingCached_.trim().equals("SHOW_ERROR"))
            {
                if (!canCreateDirectory(dirToValidate))
                {
                    logMessage(installResource.class,
                               "79",
                               new Object [] { dirToValidate });
                    return false;
                }

                logNonLocalizedDebugMessage("Directory to validate doesn't exist: " +
                    dirToValidate + ".  Ignoring this condition because the " +
                    LoadPointChooser.BEHAVIOR_IF_DIR_MISSING_OPT +
                    "option is not set to: " + "SHOW_ERROR");

                return true;  // Ignore the missing dir IF it's going to be created by the caller.
            }

            abortInstallation(installResource.class,
                              "39",
                              new Object [] { dirToValidate },
                              -3000);
        }
        logNonLocalizedDebugMessage("It's there.");

        // Verify that we can write in the directory.
        if (!dirToValidate.canWrite())
        {
            logMessage(installResource.class,
                       "79",
                       new Object [] { dirToValidate });
            return false;
        }

        // See if this validation has been disabled.
        if (VariableNaming.isTrue(variableAccess.substituteVariable("$" + DISABLE_ASSM_VALIDATOR_VAR_NAME + "$")))
        {
            logNonLocalizedDebugMessage("***WARNING: Installed assembly validation " +
                "has been disabled.");
            return true;
        }

        // Get the action to do the version checking, if there is one.
        if (cachedVariablesNeedUpdating())
        {
            dirValidatorCached_ = LoadPointChooser.getValidationAction(variableAccess,
                                          VERSION_VALIDATION_ACTION_VAR_NAME,
                                          DEFAULT_VERSION_VALIDATOR);
        }

        // Get the required, allowed, and preventing installed assemblies
        // from the variables.
        if (cachedVariablesNeedUpdating())
        {
            requiredIaIdsCached_ = variableAccess.getVariableArray(REQUIRED_ASSM_ID_VAR_NAME);
            allowingIaIdsCached_ = variableAccess.getVariableArray(ALLOWING_ASSM_ID_VAR_NAME);
            preventingIaIdsCached_ = variableAccess.getVariableArray(PREVENTING_ASSM_ID_VAR_NAME);

            // While the setting is still the default, the check is turned on if a version
            // validator is defined or any of the three lists is set. A fresh instance reached
            // through evaluateRules keeps versionValidatorIsDefined_ at its constructor value of
            // true, so the check is turned on even with no lists, and the branch below then
            // throws.
            overrideDefaultCheckForRequiredOrAllowingAssemblies(versionValidatorIsDefined() || requiredIaIdsCached_ != null || allowingIaIdsCached_ != null || preventingIaIdsCached_ != null);

            // Adjust the require... flag based on whether there are installed
            // assembly id's to iterate over.  If there aren't any and the
            // check is required, fail.
            if (requiredIaIdsCached_ != null || allowingIaIdsCached_ != null || preventingIaIdsCached_ != null)
            {
                if (!versionValidatorIsDefined())
                {
                    setRequireCheckForRequiredOrAllowingAssemblies(true);
                }
            }
            else
            {
                // No lists are defined and the check is required, so there is nothing to validate
                // against; this is treated as a configuration error.
                if (requireCheckForRequiredOrAllowingAssemblies())
                {
                    throw new InstallFrameworkException(installResource.class,
                                                        "32",
                                                        new Object [] { this.getClass().getName(),
                                                                        VariableNaming.getListVariableName(REQUIRED_ASSM_ID_VAR_NAME),
                                                                        VariableNaming.getListVariableName(ALLOWING_ASSM_ID_VAR_NAME),
                                                                        VariableNaming.getListVariableName(PREVENTING_ASSM_ID_VAR_NAME) });
                }
            }

            // When the check is off, the cached required list is replaced with {"NONE"}. That
            // makes the registry-missing test and countMissingRequiredIas treat required
            // assemblies as skipped until the next refresh.
            if (!requireCheckForRequiredOrAllowingAssemblies())
            {
                // Builds the one-element array {"NONE"}.
                ArrayList<String> listWithNone = new ArrayList<String>(1);
                listWithNone.add(NONE);
                requiredIaIdsCached_ = listWithNone.toArray(new String[0]);
            }

            logInputs(requiredIaIdsCached_,
                      allowingIaIdsCached_,
                      preventingIaIdsCached_,
                      dirToValidate);
        }

        // Get the contents of the installation registry of the given directory.
        InstallationRegistryUtilities iaUtilityObj = new InstallationRegistryUtilities(this);
        InstallationRegistry installRegObj = iaUtilityObj.getInstallationRegistryFrom(dirToValidate);

        if (installRegObj == null)
        {
            // Only the first entry is compared with NONE here. With required {"NONE"} and no
            // allowing list, the missing registry is not an error and control reaches the else
            // branch below.
            if (requireCheckForRequiredOrAllowingAssemblies() &&
                !(requiredIaIdsCached_ != null && requiredIaIdsCached_[0].equals(NONE) && allowingIaIdsCached_ == null))
            {
                String allListName = variableAccess.getVariable(REQUIRED_PRODUCTS_VAR_NAME + "_LIST");
                String allName = variableAccess.getVariable(REQUIRED_PRODUCTS_VAR_NAME);

                // The product-name list is preferred over the single product name, which is
                // preferred over the raw id list, when wording the message.
                if (requiredIaIdsCached_ != null && !requiredIaIdsCached_[0].equals(NONE))
                {
                    if (allListName != null)
                    {
                        logMessage(installResource.class,
                                   "61",
                                   new Object [] { dirToValidate, allListName });

                        // Generate the right error message:
                        addMessage(installResource.class,
                                   "61",
                                   new Object [] { dirToValidate, allListName });
                    }
                    else if (allName != null)
                    {
                        logMessage(installResource.class,
                                   "75",
                                   new Object [] { dirToValidate, allName });

                        // Generate the right error message:
                        addMessage(installResource.class,
                                   "75",
                                   new Object [] { dirToValidate, allName });
                    }
                    else
                    {
                        logMessage(installResource.class,
                                   "62",
                                   new Object [] { dirToValidate,
                                           variableAccess.getVariable(REQUIRED_ASSM_ID_VAR_NAME + "_LIST") });

                        // Generate the right error message:
                        addMessage(installResource.class,
                                   "62",
                                   new Object [] { dirToValidate,
                                           variableAccess.getVariable(REQUIRED_ASSM_ID_VAR_NAME + "_LIST") });
                    }
                }
                else if (allowingIaIdsCached_ != null)
                {
                    String allowingAllListName = variableAccess.getVariable(ALLOWING_ASSM_ID_VAR_NAME + "_LIST");

                    if (allListName != null)
                    {
                        logMessage(installResource.class,
                                   "76",
                                   new Object [] { dirToValidate, allListName });

                        // Generate the right error message:
                        addMessage(installResource.class,
                                   "76",
                                   new Object [] { dirToValidate, allListName });
                    }
                    else if (allName != null)
                    {
                        logMessage(installResource.class,
                                   "77",
                                   new Object [] { dirToValidate, allName });

                        // Generate the right error message:
                        addMessage(installResource.class,
                                   "77",
                                   new Object [] { dirToValidate, allName });
                    }
                    else
                    {
                        logMessage(installResource.class,
                                   "78",
                                   new Object [] { dirToValidate, allowingAllListName });

                        // Generate the right error message:
                        addMessage(installResource.class,
                                   "78",
                                   new Object [] { dirToValidate, allowingAllListName });
                    }
                }
                else
                {
                    logMessage(installResource.class,
                               "40",
                               new Object [] { dirToValidate });

                    // Generate the right error message:
                    addMessage(installResource.class,
                               "40",
                               new Object [] { dirToValidate });
                }

                return false;
            }
            else
            {
                // With no registry and no required or allowing assemblies in force, the result
                // depends on the entry point: isValidDirectory rejects the directory, while
                // evaluateRules accepts it.
                if (rejectLoadPointsWithoutAssembly_)
                {
                    logNonLocalizedDebugMessage("Directory is not valid because there is no install registry.");
                    return false;
                }
                else
                {
                    logNonLocalizedDebugMessage("Directory is valid because there is no registry " +
                        "and no required or allowing assemblies were specified.");

                    return true;

                }
            }
        }

        // When the check is off, isValid stays true here and only the version validator below can
        // still reject the directory.
        if (requireCheckForRequiredOrAllowingAssemblies())
        {
            // Check for required installed assemblies.
            if (requiredIaIdsCached_ != null)
            {
                // Log this condition as it might indicate a wasted effort to
                // designate ids as allowing.
                if (allowingIaIdsCached_ != null)
                {
                    logNonLocalizedDebugMessage("The variable " +
                       VariableNaming.getListVariableName(ALLOWING_ASSM_ID_VAR_NAME) +
                       " is being ignored since " + VariableNaming.getListVariableName(REQUIRED_ASSM_ID_VAR_NAME) +
                       " is specified.  Only checking for required and preventing IA's.");
                }

                // Validate the directory's installed assemblies against the list of
                // required and preventing ias.
                int numMissingReqdInsAsms = countMissingRequiredIas(installRegObj,
                                                                    requiredIaIdsCached_,
                                                                    dirToValidate);
                int numPresentPreventingIas = countPresentPreventingIas(installRegObj,
                                                                        preventingIaIdsCached_,
                                                                        dirToValidate);

                // For example, 1 missing required plus 0 preventing gives 1, so the directory is
                // invalid.
                isValid = numMissingReqdInsAsms + numPresentPreventingIas == 0;
            }
            else
            {
                logNonLocalizedDebugMessage("The variable " +
                        VariableNaming.getListVariableName(REQUIRED_ASSM_ID_VAR_NAME) +
                        " is undefined.  Only checking for allowing and preventing IA's.");

                // Validate the directory's installed assemblies against the list of
                // allowing ias.  Note that at least one allowing assembly must
                // be present.
                int numAllowingIas = countAllowingIas(installRegObj, allowingIaIdsCached_, dirToValidate);

                // Count the number of preventing IA's as well.
                int numPresentPreventingIas = countPresentPreventingIas(installRegObj, preventingIaIdsCached_, dirToValidate);

                // If no allowing list is set, the count is 0 and the directory is always rejected
                // on this path, even when only preventing ids were given. For example, allowing
                // {A, B} with only B installed and no preventing id present gives 1 > 0, which is
                // valid.
                isValid = numAllowingIas >  0 &&
                          numPresentPreventingIas == 0;
            }
        }

        // Run the version validator, if there is one.
        if (isValid && dirValidatorCached_ != null)
        {
            try
            {
                // From evaluateRules there is no outside caller, so variables are read through
                // this action instead.
                if (caller_ == null)
                {
                    isValid = dirValidatorCached_.isValidDirectory(dirToValidate, this);
                }
                else
                {
                    isValid = dirValidatorCached_.isValidDirectory(dirToValidate, (VariableAccess)caller_);
                }

                if (!isValid)
                {
                    logMessage(installResource.class,
                               "68",
                               new Object [] { dirValidatorCached_.getClass().getName(), dirToValidate });

                    // Add the messages from the directory validator to the
                    // buffer of messages.
                    if (dirValidatorCached_ instanceof AbstractValidationAction)
                    {
                        // Messages are copied only when the validator is an
                        // AbstractValidationAction; other LocationValidator implementations cannot
                        // report their reasons here.
                        this.addLocalizedMessages(((AbstractValidationAction)dirValidatorCached_).getMessages());
                    }
                }
            }
            catch (Exception e)
            {
                logMessage(installResource.class,
                           "31",
                           new Object [] { dirToValidate.getAbsolutePath() });
                logException(e);

                // The original exception is logged just above and not attached to this one. This
                // is not an IAException, so isValidDirectory lets it propagate, while
                // evaluateRules turns it into an abort.
                throw new Exception("Error running version validator." );

            }
        }

        return isValid;
    }


   /**
    * Examines the given installation registry for the assemblies with the given
    * ids.  For each one that is missing, a message is generated and the
    * error count is incremented.
    *
    * @param  iaRegistry  Installation registry object.  The caller must ensure
    *         that this is not null.
    * @param  reqdIaIds  Set of required installed assembly ids.
    * @param  dirToValidate  Directory to validate.  Used only for constructing
    *         an error message.
    *
    * @return  Number of missing assemblies.
    */
    private int countMissingRequiredIas(InstallationRegistry iaRegistry,
                                        String[]             reqdIaIds,
                                        File                 dirToValidate)
    {
        int numErrors = 0;
        if (reqdIaIds != null)
        {
            // NONE means "skip" only when it is the sole entry. In {"NONE","X"} both entries are
            // looked up as ids, and a missing "NONE" counts as an error.
            if ((reqdIaIds.length == 1) && (reqdIaIds[0].equals(NONE)))
            {
                logNonLocalizedDebugMessage("Skipping validating of required " +
                    "ias.  \"" + NONE + "\" was specified.");
            }
            else
            {
                logNonLocalizedDebugMessage("Validating required ias.");

                for (int i = 0; i < reqdIaIds.length; i++)
                {
                    String reqdIaId = reqdIaIds[i];

                    // Null entries are skipped.
                    if (reqdIaId != null)
                    {
                        logMessage(installResource.class,
                                   "34",
                                   new Object [] { reqdIaId });

                        // Duplicates are not merged, so {A, A} with A missing yields 2 errors and
                        // two messages.
                        InstalledAssembly   iasm = iaRegistry.getAssemblyFor(reqdIaId);
                        if (iasm == null)
                        {
                            numErrors++;

                            logMessage(installResource.class,
                                       "29",
                                       new Object [] { dirToValidate, reqdIaId });

                            // Generate localized message.
                            addMessage(installResource.class,
                                       "29",
                                       new Object [] { dirToValidate, reqdIaId });
                        }
                        else
                        {
                            logMessage(installResource.class,
                                       "30",
                                       new Object [] { iasm.getReleaseId() });
                        }
                    }
                }
            }
        }
        else
        {
            logNonLocalizedDebugMessage("Validating of required ias skipped.  No " +
                "required ias were specified.");
        }


        return numErrors;
    }



   /**
    * Examines the given installation registry for the assemblies with the given
    * ids.  Only one has to be there.  So, if multiple are there, that's ok.
    *
    * @param  iaRegistry  Installation registry object.  The caller must ensure
    *         that this is not null.
    * @param  allowingIaIds  Set of allowing installed assembly ids.
    * @param  dirToValidate  Directory to validate.  Used only for constructing
    *         an error message.
    *
    * @return  Number of allowing IA's found in the registry for the given
    *          directory.
    */
    private int countAllowingIas(InstallationRegistry iaRegistry,
                                 String[]             allowingIaIds,
                                 File                 dirToValidate)
    {
        int numAllowingIaIdsFound = 0;

        if (allowingIaIds != null)
        {
            logNonLocalizedDebugMessage("Validating allowing ias.");

            for (int i = 0; i < allowingIaIds.length; i++)
            {
                String allowingIaId = allowingIaIds[i];

                // Null entries are skipped.
                if (allowingIaId != null)
                {
                    logMessage(installResource.class,
                               "34",
                               new Object [] { allowingIaId });

                    // A message is added for every allowing id that is absent, even when another
                    // one is found and the directory ends up valid.
                    InstalledAssembly   iasm = iaRegistry.getAssemblyFor(allowingIaId);
                    if (iasm == null)
                    {
                        logMessage(installResource.class,
                                   "41",
                                   new Object [] { dirToValidate, allowingIaId });

                        // Generate localized message.
                        addMessage(installResource.class,
                                   "41",
                                   new Object [] { dirToValidate, allowingIaId });
                    }
                    else
                    {
                        numAllowingIaIdsFound++;

                        logMessage(installResource.class,
                                   "30",
                                   new Object [] { iasm.getReleaseId() });
                    }
                }
            }
        }
        else
        {
            logNonLocalizedDebugMessage("Validating of allowing ias skipped.  " +
                    "None specified.");
        }

        return numAllowingIaIdsFound;
    }


   /**
    * Examines the given installation registry for the assemblies with the given
    * ids.  For each one that is there, a message is generated and the
    * error count is incremented.
    *
    * @param  iaRegistry  Installation registry object.  The caller must ensure
    *         that this is not null.
    * @param  preventingIaIds  Set of preventing installed assembly ids.
    * @param  dirToValidate  Directory to validate.  Used only for constructing
    *         an error message.
    *
    * @return  Number of preventing IA's found in the registry for the given
    *          directory.
    */
    private int countPresentPreventingIas(InstallationRegistry iaRegistry, String[] preventingIaIds, File dirToValidate)
    {
        int numProblems = 0;

        if (preventingIaIds != null)
        {
            logNonLocalizedDebugMessage("Validating preventing ias.");

            for (int i = 0; i < preventingIaIds.length; i++)
            {
                String id = preventingIaIds[i];

                // Null entries are skipped, and duplicate ids that are present are each counted.
                if (id != null)
                {
                    logMessage(installResource.class,
                               "36",
                               new Object [] { id });

                    InstalledAssembly iasm = iaRegistry.getAssemblyFor(id);
                    if (iasm != null)
                    {
                        numProblems++;

                        logMessage(installResource.class,
                                   "37",
                                   new Object [] { dirToValidate, id });

                        // Generate localized message.
                        addMessage(installResource.class,
                                   "37",
                                   new Object [] { dirToValidate, id });
                    }
                    else
                    {
                        logMessage(installResource.class,
                                   "38",
                                   new Object [] { id });
                    }
                }
            }
        }
        else
        {
            logNonLocalizedDebugMessage("Validating of preventing ias skipped.  " +
                    "None specified.");
        }

        return numProblems;
    }


   /**
    * Dumps the arguments to the log.
    */
    private void logInputs(String[] requiredInsAsms, String[] allowingInsAsms,
                           String[] preventingInsAsms, File dirToValidate)
    {
        StringBuffer buf = new StringBuffer();
        // A null array yields an empty string, and null entries are appended as "null". For
        // example, {"A","B"} is logged as "A,B".
        for (int i = 0; requiredInsAsms != null && i < requiredInsAsms.length; i++)
        {
            if (i > 0)
            {
                buf.append(',');
            }
            buf.append(requiredInsAsms[i]);
        }

        StringBuffer allowingBuf = new StringBuffer();
        for (int i = 0; allowingInsAsms != null && i < allowingInsAsms.length; i++)
        {
            if (i > 0)
            {
                allowingBuf.append(',');
            }
            allowingBuf.append(allowingInsAsms[i]);
        }

        StringBuffer preventBuf = new StringBuffer();
        for (int i = 0; preventingInsAsms != null && i < preventingInsAsms.length; i++)
        {
            if (i > 0)
            {
                preventBuf.append(',');
            }
            preventBuf.append(preventingInsAsms[i]);
        }

        logMessage(installResource.class,
                   "33",
                   new Object [] {
                        buf.toString(),
                        allowingBuf.toString(),
                        preventBuf.toString(),
                        dirToValidate.getAbsolutePath()
                   });
    }


   /**
    * @return true if the given directory can be created.  Otherwise,
    * false.
    */
    private boolean canCreateDirectory(File dirToCreate)
    {
        logMessage(installResource.class, "80",
                   new Object [] { dirToCreate });

        // A path with no parent is a root, so recursion stops here and the answer is whether the
        // root itself is writable.
        if (dirToCreate.getParent() == null)
        {
            return dirToCreate.canWrite();
        }

        if (dirToCreate.exists())
        {
            return dirToCreate.canWrite();
        }

        // A path that does not exist defers to its parent, so this climbs to the nearest
        // existing ancestor. For example, with /opt/a/b missing and /opt writable, b and a
        // defer, /opt passes, and the result is true.
        return canCreateDirectory(new File(dirToCreate.getParent()));
    }
}
