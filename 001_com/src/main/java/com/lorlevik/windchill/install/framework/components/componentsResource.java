/*
 * Declares the localized prompt and button strings used by the browser components. Each key
 * constant carries its default text in an RBEntry annotation.
 */
package com.lorlevik.windchill.install.framework.components;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

@RBUUID("com.lorlevik.windchill.install.framework.components.componentsResource")
public final class componentsResource extends WTListResourceBundle {

   /**
    * Callers pass these key strings to LocaleUtilities.localize; WCFileBrowser, for example,
    * labels its button with "2".
    */
   @RBEntry("Select a file")
   public static final String SELECT_FILE = "0";

   @RBEntry("Select a directory")
   public static final String SELECT_DIRECTORY = "1";

   @RBEntry("Browse...")
   public static final String BROWSE = "2";

   @RBEntry("Select")
   public static final String SELECT = "3";

}
