package com.lorlevik.windchill.install.actions;

import java.util.ListResourceBundle;

/**
 * For en_GB locales this is searched before the _en bundle.
 */
public class exampleResource_en_GB extends ListResourceBundle {
  
  /**
   * The empty array is returned as is, so this bundle adds no keys.
   */
  @Override
  public Object[][] getContents() {
    return contents;
  }

  // No locale-specific entries; lookups fall back to the base bundle.
  private Object[][] contents = {
  };
}
