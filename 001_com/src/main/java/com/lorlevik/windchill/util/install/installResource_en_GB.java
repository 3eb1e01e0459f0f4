/*
 * Empty table; lookups fall back through installResource_en to base entries.
 */
package com.lorlevik.windchill.util.install;

import java.util.ListResourceBundle;

public class installResource_en_GB extends	ListResourceBundle {

	public Object[][] getContents() {
		Object[][] contents = { };
		return contents;
	}
}
