package com.lorlevik.windchill.install.framework;

import java.util.ListResourceBundle;

/**
 * Has no entries, so lookups fall through the parent chain to the en bundle and then to the base.
 */
public class frameworkResource_en_GB extends ListResourceBundle {
	
	public frameworkResource_en_GB() {
		super();
	}

	@Override
	public Object[][] getContents() {
		return new Object[][] {};
	}
}
