package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallPanel;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstallationRegistry;
import com.lorlevik.windchill.instassm.InstalledAssembly;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Provides a simple summary of what products are or would be intalled.
 *
 * This class's buildUI() method will determine all installed products (using
 * the InstallationRegistry), build up an HTML description of them, and pass
 * that on to an HTML panel.  The getHtmlTextBeforeProductList() and
 * getHtmlTextAfterProductlist() methods below can be overridden by derived
 * classes to add additional HTML text to the top or bottom of the panel.
 * There is also a shouldDisplayVersion() method that should return true or 
 * false depending on whether the version string should appear after the 
 * product name in the list.  The default is to show the version.
 */

public class InstallSummaryPanel extends InstallPanel {

    static final Logger log = Logger.getLogger(InstallSummaryPanel.class);

    /**
     * Final, so subclasses customise the panel only through the three hook methods. The sections
     * appear as before-text, product list, after-text, and any null section is skipped.
     */
    @Override
    public final void buildUI() {
        // UI Description
        //  HTML displays:
        //  * bulleted lists of what is being (or would be) installed (including version information)
        //  * maybe more text to describe the upcoming operation, doesn't really matter

        // Set up the panel header
        setTitle(installResource.class, "46", null);

        // Create the HTML content
        StringBuffer html = new StringBuffer();
        // Get the basic text above the list
        StringBuffer preList = getHtmlTextBeforeProductList();
        // if we have something in the pre-list, add it to the display
        if (null != preList) {
            html.append(preList);
        }

        // Get the list of installed products
        StringBuffer productList = getInstalledProductList();
        // if we have something in the product list, add it to the display
        if (null != productList) {
            html.append(productList);
        }

        // Get the text that is to go after the product list
        StringBuffer afterList = getHtmlTextAfterProductlist();
        // if we have something in the afterList, append it to the displayed text
        if (null != afterList) {
            html.append(afterList);
        }

        // Ask for the HTML Panel to be instantiated. Since we have created the
        // HTML text (wrapped up in the html StringBuffer), it should cause the
        // panel to appear populated with it.
        setHtmlPanel(html);
    }

    /**
     * Tells whether to display the version string in the list.
     *
     * This method tells whether the installed products list should show the
     * version string after the product name.  The default is to return true.
     * If you want the version string to be hidden, override the method and
     * return false.
     *
     * @return true if the assembly version should be shown
     */
    protected boolean shouldDisplayVersion() {
        return true;
    }

    /**
     * Returns null when the registry cannot be read. The exception is printed and not rethrown, so
     * buildUI then shows only the surrounding text.
     */
    private StringBuffer getInstalledProductList() {
        // Get an instance of the installer framework's InstallationRegistry
        // API for the load point.
        File scratchDir = getLoadPoint();
        new InstallationRegistryUtilities(this);
        InstallationRegistry registry = null;
        try {
            registry = InstallationRegistryUtilities.
            getInstallationRegistryFrom(scratchDir);
        } catch (IAException e1) {
            e1.printStackTrace();
        }
        // Without a registry there is no product list to show
        if (registry == null) {
            return null;
        }
        // An empty array still produces the heading and an empty list.
        InstalledAssembly installed[] = registry.getInstalledAssemblies();

        StringBuffer html = new StringBuffer();

        // another introductory phrase, e.g., "The following products will be installed:"
        html.append("<p>"); // HTML P
        html.append("<strong>");
        html.append(LocaleUtilities.localize(installResource.class,
                "47", null));
        html.append("</strong></p>"); // HTML /strong /p
        html.append("<ul>"); // to show each assembly

        for (int i = 0; i < installed.length; i++) {
            html.append("<li>"); // Hyper Text Markup Language tag to show an item
            // Checked once per item. When true, the entry is the product name followed by its
            // three-part version in parentheses, e.g. "Name (1.2.3)".
            if (shouldDisplayVersion()) {
                html.append(installed[i].getProductName() + " (" +
                        installed[i].getReleaseId().getThreePartVersionString() +
                ")");
            } else {
                html.append(installed[i].getProductName());
            }
            html.append("</li>");
        }
        html.append("</ul>"); // Hyper Text Markup Language unordered list tag

        return (html);
    }

    /**
     * Provides a way for derived classes to add text before the product list.
     *
     * This method is provided to allow derived classes to add text to the HTML
     * before the generated product list appears.
     *
     * @return null (the default), or a StringBuffer containing HTML to be
     *          inserted into the panel before the list
     */
    protected StringBuffer getHtmlTextBeforeProductList() {
        return null;
    }

    /**
     * Provides a way for derived classes to add text after the product list.
     *
     * This method is provided to allow derived classes to add text to the HTML
     * after the generated product list appears.
     *
     * @return null (the default), or a StringBuffer containing HTML to be
     *          displayed after the list
     */
    protected StringBuffer getHtmlTextAfterProductlist() {
        return null;
    }

}
