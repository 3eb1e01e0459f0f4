/*
 * Empty locale table, so every key falls back to base installResource entries.
 */
package com.lorlevik.windchill.util.install;

import java.util.ListResourceBundle;

public class installResource_en extends	ListResourceBundle {

	public Object[][] getContents() {
		Object[][] contents = { };
		return contents;
	}
}
