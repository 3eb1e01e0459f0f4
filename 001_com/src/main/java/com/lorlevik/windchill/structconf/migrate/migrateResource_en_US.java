package com.lorlevik.windchill.structconf.migrate;

import java.util.ListResourceBundle;

/**
 * English language variant for the United States locale.
**/
public class migrateResource_en_US extends ListResourceBundle {
   
   /**
    * Empty, so lookups fall back through migrateResource_en to migrateResource.
    */
   static final Object[][] contents = {
   };        
   
   public Object[][] getContents(){
      return contents;
   }
}
