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

	/** Name of the variable naming the InstallPanelBase class, when the installer creates the adapter. */
	public static final String PANEL_CLASS_VAR_NAME = "WC.InstallAnywherePanelAdapter.panelClass";

	/**
	 * For the installer, which creates panels without arguments: the wrapped panel is created,
	 * with its no-argument constructor, from the class named by PANEL_CLASS_VAR_NAME when the UI
	 * is first built.
	 */
	public InstallAnywherePanelAdapter() {
		this(null);
	}
	
	public InstallAnywherePanelAdapter(InstallPanelBase theInstallPanelBase) {
		super();
		
		thePanel = theInstallPanelBase;
	}
	
	
	
	@Override
	public void buildUI() {
		
		try {
			if (thePanel == null)
				thePanel = (InstallPanelBase) Class.forName(getVariable(PANEL_CLASS_VAR_NAME)).getDeclaredConstructor().newInstance();
			thePanel.buildUI();
		}
		catch (Exception ex) {
			log.error("error building panel", ex);

			// The build failure is logged and reported to the caller; no content or title is added.
			throw new IllegalStateException("error building panel", ex);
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
