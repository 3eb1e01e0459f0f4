/*
 * Defines no English entries, so lookups fall through to parent bundles.
 */
package com.lorlevik.windchill.install.util;

import java.util.ListResourceBundle;

public class utilResource_en extends ListResourceBundle {

   @Override
   public Object[][] getContents() {
      return new Object[0][0];
   }
}
