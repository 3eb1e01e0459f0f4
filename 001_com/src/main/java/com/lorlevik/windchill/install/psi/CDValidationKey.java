/*
 * Holds the identifying values for one validation check: three fixed at construction (assembly ID,
 * base version, supported base date codes) and three optional ones filled afterwards through
 * setters. Instances carry no behaviour beyond field access and a multi-line text form for
 * logging.
 */
package com.lorlevik.windchill.install.psi;

import org.apache.log4j.Logger;

public class CDValidationKey {

    static final Logger log = Logger.getLogger(CDValidationKey.class);

    private String assemblyId;
    private String baseVersion;
    private String supportedBaseDateCodes;
    private String specificKey;
    private String buildNumber;
    private String installerSequence;
    
    /**
     * Only the three constructor values are set here; specificKey, buildNumber and
     * installerSequence stay null until their setters are called.
     */
    public CDValidationKey(String assemblyId, String baseVersion, String supportedBaseDateCodes) {
        this.assemblyId = assemblyId;
        this.baseVersion = baseVersion;
        this.supportedBaseDateCodes = supportedBaseDateCodes;
    }

    public String getAssemblyId() {
        return assemblyId;
    }
    public String getBaseVersion() {
        return baseVersion;
    }
    public String getSupportedBaseDateCodes() {
        return supportedBaseDateCodes;
    }

    /**
     * These setters are the only way to fill the optional fields, and they store whatever is
     * passed, null included, without any check.
     */
    public void setSpecificKey(String specificKey) {
        this.specificKey = specificKey;
    }
    public String getSpecificKey() {
        return specificKey;
    }
    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }
    public String getBuildNumber() {
        return buildNumber;
    }
    public void setInstallerSequence(String installerSequence) {
        this.installerSequence = installerSequence;
    }
    public String getInstallerSequence() {
        return installerSequence;
    }

    /**
     * Any field never set prints as 'null' between the quotes, because string concatenation
     * renders a null reference that way.
     */
    public String toString() {
        return "CDValidationKey - \n"
            + "   assemblyId             = '" + getAssemblyId() + "'\n"
            + "   baseVersion            = '" + getBaseVersion() + "'\n"
            + "   supportedBaseDateCodes = '" + getSupportedBaseDateCodes() + "'\n"
            + "   buildNumber            = '" + getBuildNumber() + "'\n"
            + "   installerSequence      = '" + getInstallerSequence() + "'\n"
            + "   specificKey            = '" + getSpecificKey() + "'\n";
    }
    
}
