/*
 * Holds three default English messages for password checks, keyed "0" to "2" and looked up through
 * the constants, in the same annotated bundle form as the installer actions messages.
 */
package com.lorlevik.windchill.install.actions;

import wt.util.resource.RBEntry;
import wt.util.resource.RBUUID;
import wt.util.resource.WTListResourceBundle;

/**
 * The RBUUID value repeats the fully qualified class name.
 */
@RBUUID("com.lorlevik.windchill.install.actions.exampleResource")
public final class exampleResource extends WTListResourceBundle {
  
  @RBEntry("Password is too short")
  public static final String PASSWORD_TOO_SHORT = "0";
        
  @RBEntry("Passwords do not match")
  public static final String PASSWORDS_DO_NOT_MATCH = "1";
        
  @RBEntry("Password can only contain letters and numbers")
  public static final String PASSWORD_NOT_ALPHANUMERIC = "2";

}
