/*
 * Checks each rule's evaluate result either against the running JVM's os.name and java.version or
 * against variables seeded with vars and changed with set between calls. The platform expectations
 * are computed from the machine that runs the test, not fixed.
 */
package com.lorlevik.windchill.install.rules;

import static com.lorlevik.windchill.install.framework.StandInHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


/** Installer rules, evaluated through the stand-in runtime (which creates them without arguments). */
class RulesTest {

    @TempDir
    File dir;

    @Test
    void platformAndModeRules() throws Exception {
        vars(dir, "MULTI_PROGRAM_EXEC=1");
        // Windows is detected by the os.name prefix, and the Windows, Unix and not-Windows rules
        // are each expected to agree with it.
        boolean windows = System.getProperty("os.name").startsWith("Windows");
        assertEquals(windows, evaluate(new OnWindowsRule()));
        assertEquals(!windows, evaluate(new OnUnixRule()));
        assertEquals(!windows, evaluate(new IsNotWindowsRule()));
        assertEquals(System.getProperty("os.name").equals("Linux"), evaluate(new OnLinuxRule()));
        assertFalse(evaluate(new OnAIXRule()));
        assertTrue(evaluate(new IsAlwaysTrueRule()));
        assertTrue(evaluate(new IsSilentInstallRule()));
        assertFalse(evaluate(new IsNotSilentInstallRule()));
        assertTrue(evaluate(new IsSolutionInstallRule()));
        set("MULTI_PROGRAM_EXEC=0");
        // After set changes MULTI_PROGRAM_EXEC from 1 to 0, the same rule class now evaluates to
        // false.
        assertFalse(evaluate(new IsSolutionInstallRule()));
        assertTrue(evaluate(new EnableDocsInstallRule()));
        assertFalse(evaluate(new DisableDocsInstallRule()));
    }

    @Test
    void javaAndConfigurationRules() throws Exception {
        // Supplies a prop.java.version variable for the two configuration rules.
        vars(dir, "prop.java.version=1.8.0_202");
        assertTrue(evaluate(new IsSupportedInstallConfigurationRule()));
        assertFalse(evaluate(new IsNotSupportedInstallConfigurationRule()));
        String version = System.getProperty("java.version");
        // java.version is a process-wide property, so it is restored in finally and later tests
        // see the real value even if an assertion fails.
        try {
            System.setProperty("java.version", "1.8.0_202");
            // A 1.8 version is accepted and 17.0.1 is rejected.
            assertTrue(evaluate(new IsValidJavaVersionRule()));
            System.setProperty("java.version", "17.0.1");
            assertFalse(evaluate(new IsValidJavaVersionRule()));
        } finally {
            System.setProperty("java.version", version);
        }
    }

    @Test
    void itemInListRuleIsCreatedByTheRuntime() throws Exception {
        vars(dir, "WC.ItemInListRule.listVariableName=L", "L_LIST=a,b", "WC.ItemInListRule.value=b");
        assertTrue(evaluate(new ItemInListRule()));
        set("WC.ItemInListRule.value=c");
        assertFalse(evaluate(new ItemInListRule()));
        // The two-argument constructor takes the list name and value directly, so it finds a even
        // though WC.ItemInListRule.value is still c.
        assertTrue(evaluate(new ItemInListRule("L", "a")));
    }
}
