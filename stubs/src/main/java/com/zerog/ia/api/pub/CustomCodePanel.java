// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// the base of a panel the runtime shows in its window between Back and Next.
package com.zerog.ia.api.pub;

import javax.swing.JPanel;

public abstract class CustomCodePanel extends JPanel {
    private static final long serialVersionUID = 1L;

    /** The proxy of the panel being shown; set by the host before it calls setupUI. */
    protected static CustomCodePanelProxy customCodePanelProxy;

    /** Builds the panel's content; false means the panel is skipped. */
    public abstract boolean setupUI(CustomCodePanelProxy proxy);

    public String getTitle() {
        return getClass().getName();
    }

    /** Called on Next; false keeps the panel. */
    public boolean okToContinue() {
        return true;
    }

    /** Called on Back; false keeps the panel. */
    public boolean okToGoPrevious() {
        return true;
    }

    /** Called once the panel is visible. */
    public void panelIsDisplayed() {
    }

    /** Sets the proxy custom code reads statically (the host's part). */
    public static void setCustomCodePanelProxy(CustomCodePanelProxy proxy) {
        customCodePanelProxy = proxy;
    }
}
