package com.lorlevik.windchill.install.framework;

import javax.swing.JPanel;

/**
 * Panel contract wrapped by InstallAnywherePanelAdapter.
 */
abstract public class InstallPanelBase {
		
	
	abstract public JPanel getMainPanel();

	
	/**
	 * @return The title of this panel.
	 */	
	abstract public String getTitle();

	
    /**
     * Invoked to determine if the action (reverse navigation) on this
     * panel was successful. If it was then the installer will navigate
     * to the previous panel.
     *
     * @return true if the reverse action was successful, false otherwise.
     */
	abstract public boolean validatePanelReverseOnly();

	
	/**
	 * Returning false keeps the installer on this panel instead of moving forward.
	 */
	abstract public boolean validatePanelForwardOnly();

	
	/**
	 * On success getMainPanel() must be non-null, or the adapter throws NullPointerException.
	 */
	abstract public void buildUI() throws Exception;
	
	
}
