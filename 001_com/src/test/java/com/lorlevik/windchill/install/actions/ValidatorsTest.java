/*
 * Runs each validation action through StandInHost in a silent install and checks its failed flag.
 * In badValuesFail, WC.validationFailed is reset before each validator so that one failure does
 * not carry into the next. Every bad value there ends in InstallAborted with exit code -1, except
 * the load-point case, which ends with -3000.
 */
package com.lorlevik.windchill.install.actions;

import static com.lorlevik.windchill.install.framework.StandInHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zerog.ia.api.pub.InstallAborted;

/** Validation actions: a good value passes, a bad one fails (silent install: with an abort). */
class ValidatorsTest {

    @TempDir
    File dir;

    @Test
    void goodValuesPass() throws Exception {
        vars(dir, "USER_INSTALL_DIR=" + dir, "WC_PROMPTED.password=secret12", "WC_PROMPTED.passwordConfirmation=secret12",
                "WC.HOST_VARIABLE_VAR_NAME=H", "H=127.0.0.1", "WC.ifw.IntRangeValid.TEST_VALUE=5",
                "WC.ifw.IntRangeValid.RANGE_BOTTOM=1", "WC.ifw.IntRangeValid.RANGE_TOP=10");
        AbstractValidationAction[] validators = { new PasswordValidator(), new HostNameValidator(),
                new IntegerRangeValidation(), new LoadPointWriteValidator() };
        for (AbstractValidationAction v : validators) {
            install(v);
            assertFalse(v.failed(), v.getClass().getName());
        }
    }

    @Test
    void badValuesFail() throws Exception {
        // The passwords abc and abd differ, bad_host! holds characters a host name cannot have,
        // and 50 lies outside 1 to 10; the three WC.ERROR_MESSAGE_* variables give
        // ProcessValidationFailure a bundle, a key and an argument.
        vars(dir, "USER_INSTALL_DIR=" + dir, "WC_PROMPTED.password=abc", "WC_PROMPTED.passwordConfirmation=abd",
                "WC.HOST_VARIABLE_VAR_NAME=H", "H=bad_host!", "WC.ifw.IntRangeValid.TEST_VALUE=50",
                "WC.ifw.IntRangeValid.RANGE_BOTTOM=1", "WC.ifw.IntRangeValid.RANGE_TOP=10",
                "WC.ERROR_MESSAGE_BUNDLE_NAME=com.lorlevik.windchill.util.install.installResource",
                "WC.ERROR_MESSAGE_KEY_CONSTANT=LOAD_POINT_MISSING", "WC.ERROR_MESSAGE_ARG_LST=MyStep");
        AbstractValidationAction[] validators = { new PasswordValidator(), new HostNameValidator(),
                new IntegerRangeValidation(), new ProcessValidationFailure() };
        for (AbstractValidationAction v : validators) {
            set("WC.validationFailed=0");
            assertEquals(-1, assertThrows(InstallAborted.class, () -> install(v), v.getClass().getName()).getExitCode());
            assertTrue(v.failed(), v.getClass().getName());
        }
        // a directory that cannot be created
        set("WC.LoadPointWriteValidator.dirToValidate=no-such-relative-dir");
        // This failure ends with its own exit code, -3000, unlike the -1 of the validators above.
        assertEquals(-3000, assertThrows(InstallAborted.class, () -> install(new LoadPointWriteValidator())).getExitCode());
    }
}
