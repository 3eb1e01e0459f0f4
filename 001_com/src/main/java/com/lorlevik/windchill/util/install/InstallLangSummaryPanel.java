package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Summary panel that lists the selected locale names above the installed product list.
 */
public class InstallLangSummaryPanel extends InstallSummaryPanel {

	static final Logger log = Logger.getLogger(InstallLangSummaryPanel.class);

	@Override
	protected StringBuffer getHtmlTextBeforeProductList() {
		String[] langs = getVariableArray(
				"WC.LocaleChooser.selectLocaleName");
		// Sorted in place, so the languages appear in String natural order regardless of the order
		// they were selected in.
		Arrays.sort(langs);

		StringBuffer sb = new StringBuffer();

		// An introductory phrase listing the selected languages
		sb.append("<p>"); // HTML P
		sb.append("<strong>");
		sb.append(LocaleUtilities.localize(installResource.class,
				"60", null));
		sb.append("</strong></p>"); // HTML /strong /p
		sb.append("<ul>"); // to show each language

		for (int i = 0;i<langs.length;i++) {
			sb.append("<li>"); // Hyper Text Markup Language tag to show an item
			sb.append(langs[i]);
			sb.append("</li>");
		}
		sb.append("</ul>"); // Hyper Text Markup Language unordered list tag
		return(sb);
	}
}
