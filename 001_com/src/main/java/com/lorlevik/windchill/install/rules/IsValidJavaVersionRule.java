/*
 * Passes when the running JVM's java.version starts with 1.8. and a digit, so 1.8.0_292 passes
 * while 11.0.2 fails.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;

import org.apache.log4j.Logger;

public class IsValidJavaVersionRule extends InstallRule {

    static final Logger log = Logger.getLogger(IsValidJavaVersionRule.class);

    public boolean evaluate() {
        String javaVersion = System.getProperty("java.version");
        return javaVersion.matches("^1\\.8\\.[0-9].*");
    }
}
