package com.lorlevik.windchill.install.panels;

import java.util.ListResourceBundle;

/**
 * English (United States) resource bundle for panels
 *
 */
public class panelsResource_en_US extends ListResourceBundle {
	/**
	 * @return the contents of this ListResourceBundle.
	 */
	@Override
	public Object[][] getContents() {
		// we don't have any at the moment.
		return new Object[][] {
		};
	}
}
