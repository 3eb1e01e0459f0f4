package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.InstallPanel;
import com.lorlevik.windchill.instassm.InstalledAssembly;

import org.apache.log4j.Logger;

/**
 * <CODE>RetrieveInstallerInfo</CODE> is an <CODE>InstallAction</CODE> that
 * retrieves information available through the installer framework for
 * subsequent use in the session.
 */
public class RetrieveInstallerInfo extends InstallAction {
    /** Provides access to Log facilities */
    private static final Logger log = Logger.getLogger(RetrieveInstallerInfo.class);

    /** The name of the variable available via this facility that contains the
     * assembly id.
     */
    public static final String IA_ASSEMBLY_ID_VARNAME = "IA_ASSEMBLY_ID_VARNAME";

    /** The name of the variable available via this facility that contains the
     * product name (full primary description as defined in metadata file under
     * meta_data directory).
     */
    public static final String IA_PRODUCT_NAME_VARNAME = "IA_PRODUCT_NAME_VARNAME";

    /** The name of the variable available via this facility that contains the
     * Release Id Component.
     */
    public static final String IA_RELEASE_ID_VARNAME = "IA_RELEASE_ID_VARNAME";

    /** The name of the variable available via this facility that contains the
     *  Version Code.
     */
    public static final String IA_VERSION_CODE_VARNAME = "IA_VERSION_CODE_VARNAME";

    /** The name of the variable available via this facility that contains the
     * support release number.
     */
    public static final String IA_SUPPORT_RELEASE_NUMBER_VARNAME = "IA_SUPPORT_RELEASE_NUMBER_VARNAME";

    /** The name of the variable available via this facility that contains the
     * support date code.
     */
    public static final String IA_SUPPORT_DATE_CODE_VARNAME = "IA_SUPPORT_DATE_CODE_VARNAME";

    /** The name of the variable available via this facility that contains
     * the installer sequence id that defines which
     * product/version/addon/etc installers are on the CD/DVD.
     */
    public static final String IA_INSTALLER_SEQUENCE_VARNAME = "IA_INSTALLER_SEQUENCE_VARNAME";

    /**
     * One implementation is shared by every instance and by all static methods, and the last
     * init() wins. Until an instance is built or init() is called, getImpl() throws.
     */
    private static RetrieveInstallerInfoImpl theImpl = null;

    /**
     * Creates the action and installs a default
     * <CODE>RetrieveInstallerInfoImpl</CODE> for it.
     */
    public RetrieveInstallerInfo() {
        // Each new instance replaces the shared implementation with a default bound to itself. A
        // subclass must call init() after this constructor has run, or its own implementation is
        // overwritten.
        init(new RetrieveInstallerInfoImpl(this));
    }

    /**
     * Allows subclasses access to <CODE>RetrieveInstallerInfoImpl</CODE>.
     * If <CODE>init()</CODE> has not yet been called, an exception is thrown.
     * @return The <CODE>RetrieveInstallerInfoImpl</CODE> in use.
     */
    protected static RetrieveInstallerInfoImpl getImpl() {
        // Callers get an IllegalStateException instead of null, so the result never needs a null
        // check.
        if (null == theImpl)
            throw new IllegalStateException("RetrieveInstallerInfo.init() " +
                    "must be called before use");
        return theImpl;
    }

    /**
     * Used by subclasses to provide their own
     * <CODE>RetrieveInstallerInfoImpl</CODE>.
     * @param impl The <CODE>RetrieveInstallerInfoImpl</CODE> subclass instance
     *             to use for our operations.
     */
    public static void init(RetrieveInstallerInfoImpl impl) {
        // A null implementation is rejected and the current one is kept.
        if (null == impl) {
            throw new NullPointerException("impl can not be null");
        }
        theImpl = impl;
    }

    /**
     * Overridden to do our thing.
     * @throws Exception If an exception occurs.
     */
    @Override
    public void process() throws Exception {
        // This delegates to the shared implementation, which may be bound to a different, more
        // recently created instance.
        getImpl().process();
    }

    /**
     * Get an <CODE>InstalledAssembly</CODE> object that represents the product
     * currently installed.
     * @return An <CODE>InstalledAssembly</CODE> object that represents the
     *         product currently installed.
     */
    public final InstalledAssembly getInstalledAssembly() throws Exception {
        return getImpl().getInstalledAssembly();
    }

    /**
     * Static version of <code>getInstalledAssembly()</code>. This version
     * allows you to extract an <CODE>InstalledAssembly</CODE> object which
     * represents the product being installed from any caller -- an
     * <CODE>InstallPanel</CODE> or an <CODE>InstallAction</CODE> instance --
     * whether it's controlled by the framework or not.
     * @param ia The calling <CODE>InstallAction</CODE>.
     * @return An <CODE>InstalledAssembly</CODE> object that represents the
     *         product currently installed.
     */
    public static InstalledAssembly getInstalledAssemblyFromInstaller(InstallAction ia)
            throws Exception {
        if (null == getImpl()) {
            throw new NullPointerException("RetrieveInstallerInfo.getImpl() returned null!");
        }
        // getImpl() throws when no implementation is installed, so a null is never returned here.
        return getImpl().getInstalledAssemblyFromInstaller(ia);
    }

    /**
     * Static version of <code>getInstalledAssembly()</code>. This version
     * allows you to extract an <CODE>InstalledAssembly</CODE> object which
     * represents the product being installed from any caller -- an
     * <CODE>InstallPanel</CODE> or an <CODE>InstallAction</CODE> instance --
     * whether it's controlled by the framework or not.
     * @param ip The calling <CODE>InstallPanel</CODE>.
     * @return An <CODE>InstalledAssembly</CODE> object that represents the
     *         product currently installed.
     */
    public static InstalledAssembly getInstalledAssemblyFromInstaller(InstallPanel ip)
            throws Exception {
        // This fails with IllegalStateException if no RetrieveInstallerInfo has been created and
        // init() was never called.
        return getImpl().getInstalledAssemblyFromInstaller(ip);
    }
}
