/*
 * Empty English bundle, so every lookup falls through to the base migrateResource bundle.
 */
package com.lorlevik.windchill.structconf.migrate;

import java.util.ListResourceBundle;

public class migrateResource_en extends ListResourceBundle {
   
   static final Object[][] contents = {
   };        
   
   public Object[][] getContents(){
      return contents;
   }
}
