/*
 * Base resource bundle for the prompting dialogs: each constant is a lookup key, and its RBEntry
 * holds the default English text for that key. Callers pass these constants to
 * LocaleUtilities.localize with an argument array that fills the {0} and {1} placeholders, for
 * example the visible disc name and its index.
 */
package com.lorlevik.windchill.install.util.prompting;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/** 
 * Localizable strings for the prompting dialogs.
 */
@RBUUID("com.lorlevik.windchill.install.util.prompting.promptingResource")
public final class promptingResource extends WTListResourceBundle {
   @RBEntry("Error")
   public static final String ERROR_DIALOG_TITLE = "00";

   @RBEntry("Action confirmation")
   public static final String ACTION_CONFIRMATION_TITLE = "01";

   @RBEntry("Are you sure you want to cancel?  This will abort the installation.")
   public static final String CANCEL_DIALOG_MESSAGE = "02";
   
   /**
    * Key 20 sits out of numeric sequence; keys need to be unique, not ordered.
    */
   @RBEntry("Are you sure you want to cancel? This will abort the installation.\nNote - It may take several minutes for the current processing step to complete before the abort.")
   public static final String CANCEL_DIALOG_MESSAGE_SCI = "20";

   @RBEntry("Provide Installation Source")
   public static final String MEDIA_LOCATION_TITLE = "03";

   /**
    * {0} is the disc's visible name, supplied by the two-argument dialog constructor.
    */
   @RBEntry("Specify the location of the disc labelled \n\"{0}\".")
   public static final String INSERT_NEXT_MEDIA_DIALOG_MESSAGE = "04";
   
   @RBEntry("Invalid Location")
   public static final String INVALID_LOCATION_TITLE = "05";
   
   @RBEntry("Unable to find \"{0}\" at this location.  \nPlease verify that the specified location is correct.")
   public static final String INVALID_LOCATION_DIALOG_MESSAGE = "06";
   
   @RBEntry("OK")
   public static final String OK = "07";
   
   @RBEntry("Browse...")
   public static final String BROWSE = "08";
   
   @RBEntry("Cancel")
   public static final String CANCEL = "09";

   @RBEntry("Exit")
   public static final String EXIT = "10";

   @RBEntry("Resume")
   public static final String RESUME = "11";

   @RBEntry("Yes")
   public static final String YES = "12";

   @RBEntry("No")
   public static final String NO = "13";

   /**
    * {0} is the visible name and {1} the disc index, both passed by the three-argument dialog
    * constructor.
    */
   @RBEntry("Specify the location of the disc labelled \n\"{0}\" Disk {1}.")
   public static final String INSERT_NEXT_MEDIA_DIALOG_MESSAGE_NUM = "14";
   
   /**
    * Takes the same arguments as the numbered prompt message and is shown when validCd rejects a
    * path.
    */
   @RBEntry("Unable to find \"{0}\" disc {1} at this location.  \nPlease verify that the specified location is correct.")
   public static final String INVALID_LOCATION_DIALOG_MESSAGE_NUM = "15";

   @RBEntry("Save")
    public static final String SAVE = "16";
                
    @RBEntry("Save In:")
   public static final String SAVE_IN = "17";
}
