package com.lorlevik.windchill.install.panels;

import java.util.ListResourceBundle;

/** 
 * English resource bundle for panels
 *
 */
public class panelsResource_en extends ListResourceBundle {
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
