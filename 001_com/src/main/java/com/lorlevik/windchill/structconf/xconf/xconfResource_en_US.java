/*
 * Empty US English bundle; every key falls back through the English bundle to base xconfResource.
 */
package com.lorlevik.windchill.structconf.xconf;

import java.util.ListResourceBundle;

public class xconfResource_en_US extends ListResourceBundle {

	static final Object[][] contents = {
    };

	public Object[][] getContents() {
		return contents;
	}
}
