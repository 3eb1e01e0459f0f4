package com.lorlevik.windchill.install.psi;

import com.lorlevik.windchill.install.framework.LogAccess;
import com.lorlevik.windchill.install.framework.VariableAccess;

/**
 * Extends the input-group context for load point groups. It limits when load point variables
 * matter, by assembly or by version. It also names assemblies that must be absent from the
 * distribution directory, and marks cached variables for reloading. Each reload setter takes one
 * variable name per call.
 */
public interface LoadPointGroupValidationContext extends LogAccess, PsiConstants,
                                                         InputGroupValidationContext {

    /**
     * Specifies that the various load point variables are only relevant if
     * certain assemblies are being installed.
     */
    public void setRequiredAssemblyIds(String[] assemblyIds);
    
    /**
     * Specifies that the various load point variables regarding installed-state
     * reloading are only relevant if certain version strings have been presented.
     */
    public void setRequiredVersionIds(String[] versionIds);
    
    /**
     * Assemblies whose IDs match any of the supplied assembly IDs may not
     * exist in distribution directory.
     */
    public void setPreventingAssemblyIds(String[] assemblyIds);

    /**
     * Marks the "installed" version state variables that you wish to have reloaded.
     */
    public void setReloadInstalledCachedVariables(String variableName);

    /**
     * Marks the "version" variables that you wish to have reloaded as cached variables.
     */
    public void setReloadVersionCachedVariables(String variableName);
    /**
     * Retrieves variable accessor
     */
    public VariableAccess getVariableAccess();

}
