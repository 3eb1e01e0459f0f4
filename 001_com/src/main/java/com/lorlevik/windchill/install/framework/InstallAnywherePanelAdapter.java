package com.lorlevik.windchill.install.framework;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Hosts an InstallPanelBase as an InstallPanel. Building, the title and navigation validation are
 * all forwarded to the wrapped panel.
 */
public class InstallAnywherePanelAdapter extends InstallPanel {

    static final Logger log = Logger.getLogger( InstallAnywherePanelAdapter.class );
	
	
	private static final long serialVersionUID = 1L;
	
	private InstallPanelBase thePanel;

	
	private JPanel mainContentPanel;
	
	
	public InstallAnywherePanelAdapter(InstallPanelBase theInstallPanelBase) {
		super();
		
		thePanel = theInstallPanelBase;
	}
	
	
	
	@Override
	public void buildUI() {
		
		try {
			thePanel.buildUI();
		}
		catch (Exception ex) {
			log.error("error building panel", ex);

			// The build failure is only logged. mainContentPanel keeps its previous value, and no
			// content or title is added.
			return;
		}		

		mainContentPanel = thePanel.getMainPanel();

		// A null main panel after a successful build is reported with the wrapped panel's
		// identity, instead of failing later inside add().
		if ( null == mainContentPanel )
			throw new NullPointerException("mainContentPanel is null; likely caused be an initialization error in class ("+thePanel.toString()+")");

		JPanel emptyPanel = addEmptyPanel();

		emptyPanel.add(mainContentPanel, BorderLayout.CENTER);

		setTitle(thePanel.getTitle());
	}

	
	// if this method returns false,
	// the InstallAnywhere handler does
	// not progress to the next panel
	@Override
	public boolean validatePanelReverseOnly() {
		return thePanel.validatePanelReverseOnly();
	}

	
	@Override
	public boolean validatePanelForwardOnly() {
		return thePanel.validatePanelForwardOnly();
	}

	
	@Override
	public boolean isUiRebuildNeeded() {
		// Always true, so a rebuild is requested every time.
		return true;
	}

	
	@Override
	public void panelIsDisplayed() {
		
		log.debug("InstallAnywherePanelAdapter.panelIsDisplayed()");

		mainContentPanel.setVisible(true);
	}


	protected InstallPanelBase getPanel() {
		return thePanel;
	}


	/**
	 * Replacing the panel does not rebuild the UI. The new panel takes effect on the next
	 * buildUI().
	 */
	protected void setPanel(InstallPanelBase panel) {
		log.debug("InstallAnywherePanelAdapter.setPanel()");

		this.thePanel = panel;
	}
	
}
