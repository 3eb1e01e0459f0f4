package com.lorlevik.windchill.install.psi;

/**
 * Both queries are keyed by assembly ID, and the feature check also needs the feature ID.
 */
public interface InstallState {

    /**
     * Returns true if the user is installing the assembly whose
     * ID matches the supplied assembly ID.
     */
    public boolean isAssemblySelected(String assemblyId);
    
    /**
     * Returns true if the feature for the specified assembly is
     * enabled.
     */
    public boolean isFeatureEnabled(String assemblyId, String featureId);
    
}
