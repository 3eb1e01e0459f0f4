/*
 * Reads the running installer's product assembly from the installation registry and publishes its
 * label, ids, version and support fields as installer variables. The constructor builds the
 * registry helper from the required install action. process looks up the assembly, keeps the first
 * one found in ia_, then writes the seven variables. Every lookup ends in the private Aborter
 * overload, which asks the installer to abort when the registry has no matching assembly.
 * getInstalledAssembly yields null until process has stored an assembly.
 */
package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.Aborter;
import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.InstallPanel;
import com.lorlevik.windchill.instassm.InstalledAssembly;

import org.apache.log4j.Logger;

/**
 * Obtain the install variables for the current installation, incase they are not already obtained. 
 * If the MPI is on the currently running installer and all the required variables are already
 * set for the current installer then calling this would simply reset the variables to the same values.
 */
public class RetrieveInstallerInfoImpl
{
    private static final Logger log = Logger.getLogger(RetrieveInstallerInfoImpl.class);
    private InstallationRegistryUtilities installRegUtility_ = null;

    /**
     * Exit value passed to abortInstallation when no assembly is found.
     */
    private static int DEFAULT_ABORT_VALUE = 1;

    /**
     * Names of the installer variables that process fills, so other code can read the product
     * details back through these names.
     */
    public static final String IA_ASSEMBLY_ID_VARNAME = "IA_ASSEMBLY_ID_VARNAME";
    public static final String IA_PRODUCT_NAME_VARNAME = "IA_PRODUCT_NAME_VARNAME";
    public static final String IA_RELEASE_ID_VARNAME = "IA_RELEASE_ID_VARNAME";
    public static final String IA_VERSION_CODE_VARNAME = "IA_VERSION_CODE_VARNAME";
    public static final String IA_SUPPORT_RELEASE_NUMBER_VARNAME = "IA_SUPPORT_RELEASE_NUMBER_VARNAME";
    public static final String IA_SUPPORT_DATE_CODE_VARNAME = "IA_SUPPORT_DATE_CODE_VARNAME";
    public static final String IA_INSTALLER_SEQUENCE_VARNAME = "IA_INSTALLER_SEQUENCE_VARNAME";

    /**
     * Assembly cached by the first process call that finds one; later calls leave it unchanged.
     */
    private InstalledAssembly ia_ = null;
    private InstallAction theInstallAction = null;
    
    public RetrieveInstallerInfoImpl(InstallAction theInstallAction) {
        if (null == theInstallAction) {
            throw new NullPointerException("InstallAction can not be null.");
        }
        this.theInstallAction = theInstallAction;
        if (installRegUtility_ == null) {
            installRegUtility_ = new InstallationRegistryUtilities(theInstallAction);
        }
    }

    protected InstallAction getInstallAction() {
        return theInstallAction;
    }

    /** Looks up the InstalledAssembly of the currently running installer and
     *  stores its product information in the installer variables.
     */
    public void process() throws Exception
    {
        // The Aborter cast selects the private overload directly, skipping the public ones that
        // may create the registry helper.
        InstalledAssembly product_ia = getInstalledAssemblyFromInstaller((Aborter)getInstallAction());


        // store ia_
        if (ia_ == null) {
            // Only the first lookup is cached, but the variables below are always written from
            // this fresh lookup.
            ia_ = product_ia;            
        }

        // Reached when the lookup returned null and the abort request returned control, so no
        // variable is written for a missing assembly.
        if (null == ia_) {
            throw new NullPointerException("ia_ is null");
        }

        getInstallAction().setVariable(IA_PRODUCT_NAME_VARNAME, product_ia.getDisplayLabel());
        getInstallAction().setVariable(IA_ASSEMBLY_ID_VARNAME, product_ia.getAssemblyId());
        // The release id is stored in its string form.
        getInstallAction().setVariable(IA_RELEASE_ID_VARNAME, product_ia.getReleaseId().toString());
        getInstallAction().setVariable(IA_VERSION_CODE_VARNAME, product_ia.getVersionCode());
        getInstallAction().setVariable(IA_SUPPORT_RELEASE_NUMBER_VARNAME, product_ia.getSupportReleaseNumber());
        getInstallAction().setVariable(IA_SUPPORT_DATE_CODE_VARNAME, product_ia.getSupportDateCode());
        getInstallAction().setVariable(IA_INSTALLER_SEQUENCE_VARNAME, product_ia.getInstallerSequence());
    }

    /** Return the currently running installs matching InstalledAssembly
     *
     * @return the installer's InstalledAssembly
     */
    public final InstalledAssembly getInstalledAssembly() throws Exception
    {
        // Does a new registry lookup instead of returning the cached ia_; the cached field only
        // decides between null and a fresh lookup.
        return (ia_ == null ? null : getInstalledAssemblyFromInstaller(getInstallAction()));
    }

    private InstalledAssembly getInstalledAssemblyFromInstaller(Aborter aborter) throws Exception
    {
        InstalledAssembly product_ia = null;

        product_ia = installRegUtility_.getInstalledAssemblyForCurrentProductFromWithinInstaller();
        if (product_ia == null)
        {
            // Asks the installer to abort with the message keyed "19" and exit value 1; if that
            // call returns, null is passed back to the caller.
            aborter.abortInstallation(installResource.class, "19",
                    new Object[]{"install.ia"}, DEFAULT_ABORT_VALUE);
        }


        return product_ia;
    }

    public InstalledAssembly getInstalledAssemblyFromInstaller(InstallAction ia) throws Exception
    {
        // These overloads let callers holding either an action or a panel share one lookup. Each
        // builds the helper from its argument only when none exists, then casts the argument to
        // Aborter.
        if (installRegUtility_ == null) {
            installRegUtility_ = new InstallationRegistryUtilities(ia);
        }
        return getInstalledAssemblyFromInstaller((Aborter)ia);
    }

    public InstalledAssembly getInstalledAssemblyFromInstaller(InstallPanel ip) throws Exception
    {
        if (installRegUtility_ == null) {
            installRegUtility_ = new InstallationRegistryUtilities(ip);
        }
        return getInstalledAssemblyFromInstaller((Aborter)ip);
    }
}
