package com.lorlevik.windchill.install.framework;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.CustomCodeRule;
import com.zerog.ia.api.pub.CustomCodeRuleProxy;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.installer.util.VariableManager;

/**
 * Test support: plays the installer's part (as the stand-in driver does) for one action, rule or
 * panel, head-less and silent, over the stand-in's variable store.
 */
public final class StandInHost {

    private static ClassLoader resources;

    private StandInHost() {
    }

    /**
     * Starts a fresh set of variables: the ones every run needs, rooted in dir, then the given
     * NAME=value pairs. Installer resources (install.ia, ...) are looked up in dir/res.
     */
    public static void vars(File dir, String... nameValues) throws Exception {
        VariableManager vm = VariableManager.getInstance();
        vm.clear();
        set("CHOSEN_INSTALL_FEATURE_LIST=Core", "PRODUCT_NAME=Test", "INSTALLER_UI=silent",
                "TEMP_DIR=" + new File(dir, "tmp"), "INSTALLER_LAUNCH_DIR=" + dir, "prop.user.dir=" + dir,
                "WC.ifw.temp.installerDataDir=" + new File(dir, "InstallerData"));
        set(nameValues);
        resources = new URLClassLoader(new URL[] { new File(dir, "res").toURI().toURL() });
    }

    public static void set(String... nameValues) {
        for (String nv : nameValues) {
            int eq = nv.indexOf('=');
            VariableManager.getInstance().setVariable(nv.substring(0, eq), nv.substring(eq + 1));
        }
    }

    public static String get(String name) {
        Object v = VariableManager.getInstance().getVariable(name);
        return v == null ? null : v.toString();
    }

    public static void install(CustomCodeAction action) throws Exception {
        InstallerProxy proxy = new InstallerProxy(null, resources);
        CustomCodeAction.setInstallerProxy(proxy);
        action.install(proxy);
    }

    public static boolean evaluate(CustomCodeRule rule) {
        CustomCodeRule.setCustomCodeRuleProxy(new CustomCodeRuleProxy(null, resources));
        return rule.evaluateRule();
    }

    /** Shows the panel (setupUI, panelIsDisplayed) and presses Next; returns okToContinue. */
    public static boolean next(CustomCodePanel panel) {
        CustomCodePanelProxy proxy = new CustomCodePanelProxy(null, resources);
        CustomCodePanel.setCustomCodePanelProxy(proxy);
        panel.setupUI(proxy);
        panel.panelIsDisplayed();
        return panel.okToContinue();
    }
}
