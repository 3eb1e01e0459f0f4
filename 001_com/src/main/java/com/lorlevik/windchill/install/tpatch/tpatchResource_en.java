package com.lorlevik.windchill.install.tpatch;

import java.util.ListResourceBundle;

/**
 * English resource bundle for the patch installer messages; it defines no entries of its own.
 *
 */

public class tpatchResource_en extends ListResourceBundle {

    /**
     * Returns the resource definitions.
     *
     * @return the resources as name-value pairs in an Object[][] array.
     */
	@Override
	public Object[][] getContents() {
		// The table is empty, so every lookup for an English locale falls through to the base
		// bundle's entries.
		return new Object[0][0];
	}
}
