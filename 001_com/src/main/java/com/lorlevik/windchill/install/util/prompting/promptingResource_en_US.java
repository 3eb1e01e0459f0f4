/*
 * US English bundle with no entries, so every key falls back to less specific bundles.
 */
package com.lorlevik.windchill.install.util.prompting;

import java.util.ListResourceBundle;

public class promptingResource_en_US extends ListResourceBundle {
 	public Object[][] getContents(){ return contents; }
 	static private final Object[][] contents = {};
}
