package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallPanel;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *	Installer panel listing the out-of-date products found in the variables starting with
 *	the configured prefix.
 */
public class OutOfDateProductsSummaryPanel extends InstallPanel {

	static final Logger log = Logger.getLogger(OutOfDateProductsSummaryPanel.class);


	////////////////////////////////////////////////////////////////////////////////////////////////
	// variable names
	//

	private static final String OUT_OF_DATE_PROD_VARS_PREFIX = "WC.OutOfDateProductVariablesPrefix";



	////////////////////////////////////////////////////////////////////////////////////////////////
	// constructors
	//

	public OutOfDateProductsSummaryPanel () {
		super();
		logNonLocalizedDebugMessage("Creating a new instance of: OutOfDateProductsSummaryPanel");
	}



	////////////////////////////////////////////////////////////////////////////////////////////////
	// static public methods
	//

	public static final String getOutOfDateProductVariablesPrefixVarName() { return OUT_OF_DATE_PROD_VARS_PREFIX; }



	////////////////////////////////////////////////////////////////////////////////////////////////
	// methods
	//

	/**
	 *	Always rebuilds the UI so the list reflects the current variables.
	 */
	@Override
	protected boolean isUiRebuildNeeded () {
		return true;
	}


	/**
	 *	This method will display the out-of-date products in an html panel
	 */
	@Override
	public void buildUI() {

		logNonLocalizedDebugMessage("  Building UI for: OutOfDateProductsSummaryPanel");

		setTitle(installResource.class, "63", null);

		// find out what product/variable combos were "installed" (as seen by variables)
		logNonLocalizedDebugMessage("    Using variables starting with: " + substituteVariable(getVariable(getOutOfDateProductVariablesPrefixVarName())));
		VariableNaming varNamer = new VariableNaming(this);
		Map outOfDateProductVariables = varNamer.getNonNullIAVariablesStartingWith(substituteVariable(getVariable(getOutOfDateProductVariablesPrefixVarName())), false);
		Object[] outOfDateProducts = null;
		boolean foundOutOfDateProducts = false;
		// Taken from getPanelDescription so a subclass can change the heading and keep the list.
		String finalDescription = getPanelDescription();

		// An empty map shows the localized "none found" text instead of a list.
		if (!outOfDateProductVariables.isEmpty()) {
			outOfDateProducts = outOfDateProductVariables.values().toArray();
			foundOutOfDateProducts = true;
		}

		StringBuffer html = new StringBuffer();
		html.append("<p><strong>");
		html.append(finalDescription);
		html.append("</strong></p>");

		// Arrays.sort uses natural ordering, so all values must be mutually comparable. Strings
		// sort by character code, with uppercase before lowercase.
		if (foundOutOfDateProducts) {
			// sort the products alphabetically
			Arrays.sort(outOfDateProducts);

			html.append("<ul>");
			for (int i = 0; i < outOfDateProducts.length; ++i) {
				logNonLocalizedDebugMessage("      Adding: " + outOfDateProducts[i].toString());
				html.append("<li>");
				html.append(outOfDateProducts[i].toString());
				html.append("</li>");
			}
			html.append("</ul>");
		} else {
			logNonLocalizedDebugMessage("      No out-of-date products found.");
			html.append("<p>");
			html.append(LocaleUtilities.localize(installResource.class, "49", null));
		}

		setHtmlPanel(html);

	}


	/**
	 *	Overriding this method customizes the description shown above the list of
	 *	out-of-date products.
	 */
	protected String getPanelDescription() {
		return LocaleUtilities.localize(installResource.class, "48", null);
	}

}
