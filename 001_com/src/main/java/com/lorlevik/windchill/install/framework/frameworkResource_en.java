/*
 * Supplies no English entries, so every lookup falls through to the parent base bundle.
 */
package com.lorlevik.windchill.install.framework;

import java.util.ListResourceBundle;

public class frameworkResource_en extends ListResourceBundle{

   /** default constructor **/
   public frameworkResource_en(){}

   @Override
   public Object[][] getContents() { return new Object[0][0]; }

}
