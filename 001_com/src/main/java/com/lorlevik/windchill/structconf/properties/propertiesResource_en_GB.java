package com.lorlevik.windchill.structconf.properties;

import java.util.ListResourceBundle;

/**
 * Provides locale-specific localization (English by default) for 
 * service and resource entry messages.
 */

public class propertiesResource_en_GB extends ListResourceBundle {

  /**
   * Empty; lookups fall back through propertiesResource_en to propertiesResource.
   */
  static final Object[][] contents={
    
  }; //end of contents block

    public Object[][] getContents() {
	return contents;
    }
}
