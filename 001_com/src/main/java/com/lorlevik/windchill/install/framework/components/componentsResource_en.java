/*
 * English bundle whose table is empty, so each lookup falls back to the parent bundle's entries.
 */
package com.lorlevik.windchill.install.framework.components;

import java.util.ListResourceBundle;

public class componentsResource_en extends ListResourceBundle {

   public componentsResource_en() {
   }
   
   public Object[][] getContents() {
       return contents_;
   }

   private static final Object[][] contents_ = {
   };
      
}
