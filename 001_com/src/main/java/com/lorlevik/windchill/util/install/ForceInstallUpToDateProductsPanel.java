package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallPanel;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Panel that asks whether products that are already up to date should be installed again, and
 * lists those products.
 */
public class ForceInstallUpToDateProductsPanel extends InstallPanel {

	static final Logger log = Logger.getLogger(ForceInstallUpToDateProductsPanel.class);
	/**
	 * GenerateInstallSet reads this selection through getForceInstallUpToDataProductsVarName() and
	 * forces reinstall only when it equals "1".
	 */
	private static final String FORCE_INSTALL_SELECTION_VAR =
		"WC_PROMPTED.ifw.forceInstallUpToDataProducts";
	/**
	 * Names the variable whose substituted value is the prefix of the up-to-date product
	 * variables.
	 */
	private static final String UP_TO_DATE_PROD_VARS_PREFIX =
		"WC.UpToDateProductVariablesPrefix";

	public ForceInstallUpToDateProductsPanel() {
		super();
		logNonLocalizedDebugMessage("Creating a new instance of: " +
				"ForceInstallUpToDateProductsPanel");
	}

	public static final String getForceInstallUpToDataProductsVarName() {
		return(FORCE_INSTALL_SELECTION_VAR);
	}

	public static final String getUpToDateProductVariablesPrefixVarName() {
		return(UP_TO_DATE_PROD_VARS_PREFIX);
	}

	@Override
	protected boolean isUiRebuildNeeded() {
		return(true);
	}

	@Override
	public void buildUI() {
		logNonLocalizedDebugMessage("  Building UI for: ForceInstallUpToDateProductsPanel");

		// Set up panel header
		setTitle(installResource.class, "57", null);
		addCaption(installResource.class, "50", null, true);
		// Both radio buttons write the same variable, "0" or "1". validatePanel accepts only these
		// two values.
		addRadioButton(installResource.class, "52", null, FORCE_INSTALL_SELECTION_VAR, "0");
		addRadioButton(installResource.class, "53", null, FORCE_INSTALL_SELECTION_VAR, "1");

		// Build up the HTML to list the products that are up-to-date.
		// Find all variables that start with a particular prefix and put them into a Map.
		//   We'll build the html out of the values in the Map.
		logNonLocalizedDebugMessage("    Using variables starting with with: " +
				substituteVariable(getVariable(UP_TO_DATE_PROD_VARS_PREFIX)));
		// Find all variables with the right prefix.
		Map prefixedVariablesMap = new VariableNaming(this).
			getNonNullIAVariablesStartingWith(substituteVariable(
				getVariable(UP_TO_DATE_PROD_VARS_PREFIX)), false);
		String infoMessage = null;
		// With no matching non-null variables, no HTML panel is set. The panel then shows only the
		// title, caption and radio buttons.
		if(!prefixedVariablesMap.isEmpty()) {
			infoMessage = 
				LocaleUtilities.localize(installResource.class, "56", null);
			// The list shows the variable values, not their names. Arrays.sort uses natural
			// ordering, so the values must be mutually comparable, as Strings are.
			Object[] installedProductVersions = prefixedVariablesMap.values().toArray();
			StringBuffer html = new StringBuffer();
			// Create an HTML page body  out of the information we have.
			// Basic text comes first.
			html.append("<p>"); // HTML p
			html.append("<b>"); // HTML bold
			html.append(infoMessage);
			html.append("</b></p>"); // HTML /b /p
			// Sorting the array will sort all the assemblies by NAME which is
			// the first part of the string followed by a space (all releases
			// of the same assembly will be grouped together and sorted by
			// version).
			Arrays.sort(installedProductVersions);
			html.append("<ul>"); // to show each assembly
			for (int i = 0; i < installedProductVersions.length; i++) {
				logNonLocalizedDebugMessage(
						"      Adding: " + installedProductVersions[i].toString());
				html.append("<li>"); // Hyper Text Markup Language tag to show an item
				html.append(installedProductVersions[i].toString());
				html.append("</li>");
			}
			html.append("</ul>"); // Hyper Text Markup Language unordered list tag
			// Ask for the HTML Panel to be instantiated. Since we have created
			// the HTML text (wrapped up in the html StringBuffer), it should cause
			// the panel to appear populated with it.
			setHtmlPanel(html);
		} else {
			logNonLocalizedDebugMessage("      No up-to-date products found.");
		}
	}

	@Override
	public boolean validatePanel(boolean validateOnly) {
		// Any value other than exactly "0" or "1", including no choice yet, shows the dialog and
		// fails validation.
		if ( ! (getVariable(FORCE_INSTALL_SELECTION_VAR).equals("0") ||
				getVariable(FORCE_INSTALL_SELECTION_VAR).equals("1"))) {
			displayDialog(installResource.class, "59", null, 
					installResource.class, "58", null, 1);
			return false;
		}

		return true;
	}
}
