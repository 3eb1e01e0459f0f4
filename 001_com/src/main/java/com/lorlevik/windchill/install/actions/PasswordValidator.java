package com.lorlevik.windchill.install.actions;

import org.apache.log4j.Logger;

/**
 * This class validates the following password criteria:
 * <ul>
 *  <li>Passwords must consist solely of alphanumeric characters and be at least the minimum length long
 *  (6 characters unless "WC.password.minimumLength" is set)</li>
 *  <li>Password and the password confirmation must be equal</li>
 * </ul>
 */
public class PasswordValidator extends AbstractValidationAction
{
   static final Logger log = Logger.getLogger(PasswordValidator.class);

   private static final String PASSWORD_VARIABLE_NAME = "WC_PROMPTED.password";
   private static final String PASSWORD_CONFIRMATION_VARIABLE_NAME = "WC_PROMPTED.passwordConfirmation";
   private static final String PASSWORD_MIN_LENGTH_VARIABLE_NAME = "WC.password.minimumLength";
   
   @Override
   protected boolean evaluateRules()
   {
      // Every check runs, and each failure adds its own message, so up to three messages can
      // appear.
      boolean rtnVal = true;     
      
      // Both values are trimmed first, so "  abc123 " is checked as "abc123" and the spaces count
      // neither toward length nor against the alphanumeric rule.
      String password = getTrimmedVariableAsNonNull(PASSWORD_VARIABLE_NAME);
      String passwordConfirmation = getTrimmedVariableAsNonNull(PASSWORD_CONFIRMATION_VARIABLE_NAME);
      final int minPasswordLength = getMinimumPasswordLength();

      // An empty password passes this check and is caught by the length check whenever the minimum
      // is above zero.
      if (!isAlphaNumeric(password))
      {
          rtnVal = false;
          addMessage(exampleResource.class, "2", null);
      }

      if (password.length() < minPasswordLength)
      {
          rtnVal = false;
          addMessage(exampleResource.class, "0", null);
      }

      if (!password.equals(passwordConfirmation))
      {
          rtnVal = false;
          addMessage(exampleResource.class, "1", null);
      }

      return rtnVal;
   }
   
   private int getMinimumPasswordLength()
   {
      int rtnVal = 6;
      String minimumPasswordLength = getVariable(PASSWORD_MIN_LENGTH_VARIABLE_NAME);
      if ( (minimumPasswordLength != null) && (minimumPasswordLength.trim().length() != 0) )
      {
         // The value is trimmed, so " 8" reads as 8; "eight" throws NumberFormatException out of
         // evaluateRules.
         rtnVal = (new Integer(minimumPasswordLength.trim())).intValue();
      }
      return rtnVal;
   }
   
   private String getTrimmedVariableAsNonNull(String variableName)
   {
      String password = getVariable(variableName);
      
      if (password != null)
      {
         return password.trim();
      }
      else
      {
         return "";
      }
   }
   
   private boolean isAlphaNumeric(String originalString)
   {
      boolean rtnVal = true;     
      
      for (int iX = 0; rtnVal && iX < originalString.length(); iX++)
      {
         char currentChar = originalString.charAt(iX);
         // Any Unicode letter or digit is accepted, not only ASCII; "é" passes.
         rtnVal = Character.isLetterOrDigit(currentChar);
      }      
      
      return rtnVal;
   }
}
