package wt.util;

/**
 * Tells whether this virtual machine runs inside the installer runtime, i.e. whether the
 * runtime's classes can be loaded.
 */
public final class InstallAnywhereContext {

    private static final String RUNTIME_CLASS = "com.zerog.ia.api.pub.NonfatalInstallException";

    private InstallAnywhereContext() {
    }

    public static boolean isTrue() {
        try {
            Class.forName(RUNTIME_CLASS, false, InstallAnywhereContext.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
