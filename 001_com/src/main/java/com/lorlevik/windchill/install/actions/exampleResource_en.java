package com.lorlevik.windchill.install.actions;

import java.util.ListResourceBundle;

/**
 * The class name suffix must match the locale for ResourceBundle.getBundle to find it.
 */
public class exampleResource_en extends ListResourceBundle {
  
  /**
   * The empty array is returned as is, so this bundle defines no keys.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }

  // No locale-specific entries; lookups fall back to the base bundle.
  private Object[][] contents = {
  };
}
