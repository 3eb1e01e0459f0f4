/*
 * Runs the inherited supported-configuration check after first handing LocaleUtilities the
 * installer's class loader through reflection.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.lorlevik.windchill.install.util.WCInstallUtilities;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class IsSupportedInstallConfigurationRule extends AbstractSupportedInstallConfigurationRule {

    private void setLocaleClassLoader() {

        try {

            // getDeclaredMethod looks up setClassLoader(ClassLoader) declared on LocaleUtilities
            // itself; a missing method or a failed call ends in the catch below.
            Method m = LocaleUtilities.class.getDeclaredMethod("setClassLoader", new Class[] { ClassLoader.class });

            ClassLoader wc_class_loader = WCInstallUtilities.getClassLoader(this);

            m.invoke(LocaleUtilities.class, new Object[] { wc_class_loader });

            log.debug("****IsSupportedInstallConfigurationRule:  ClassLoader set" + " for com.lorlevik.windchillutil.LocaleUtilities!");
        } catch (Throwable ex) {

            // Any Throwable is only logged at debug level, so evaluate still goes on to the parent
            // check when the loader cannot be set.
            log.debug("****IsSupportedInstallConfigurationRule:  Failed to set" + " ClassLoader in com.lorlevik.windchill.util.LocaleUtilities!!" + " Exception is: " + ex.toString());
        }
    }

    static final Logger log = Logger.getLogger(IsSupportedInstallConfigurationRule.class);

    public boolean evaluate() {
        // The loader is set before the parent check runs, and again on every evaluation.
        setLocaleClassLoader();
        return super.evaluate();
    }
}
