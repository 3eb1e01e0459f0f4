/*
 * Empty English bundle, so every key resolves from the base xconfResource patterns.
 */
package com.lorlevik.windchill.structconf.xconf;

import java.util.ListResourceBundle;

public class xconfResource_en extends ListResourceBundle {

	static final Object[][] contents = {
    };

	public Object[][] getContents() {
		return contents;
	}
}
