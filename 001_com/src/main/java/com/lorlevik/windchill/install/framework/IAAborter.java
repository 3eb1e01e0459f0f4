package com.lorlevik.windchill.install.framework;

import com.zerog.ia.api.pub.InstallerControl;

import java.awt.Component;

import org.apache.log4j.Logger;

/**
 * Graphical aborter that ends the installation through the InstallAnywhere installer control.
 */

final class IAAborter extends GUIAborter {

    static final Logger LOGGER = Logger.getLogger(IAAborter.class);

    /**
     * Receives every abort through abortImpl and must be non-null by then.
     */
    private InstallerControl controller_;

    /**
     * Constructs a new aborter
     * 
     * @param component
     *            Component that will be used as a parent for the dialog
     */
    public IAAborter(VariableAccess varAccess, InstallerControl controller, Component component) {
        super(varAccess, component);
        controller_ = controller;
    }

    /**
     * The error code is passed unchanged to the installer control, which ends the installation.
     */
    protected void abortImpl(int errorCode) {
        controller_.abortInstallation(errorCode);
    }
}
