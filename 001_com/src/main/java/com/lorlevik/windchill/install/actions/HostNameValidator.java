package com.lorlevik.windchill.install.actions;

import com.lorlevik.windchill.install.psi.PsiValidationException;
import com.lorlevik.windchill.install.psi.SingleValueValidationContext;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * This class validates host names given by the user.  It contains public methods for validation programatically and can 
 * also be used as a generic action in action files.
 * <p>
 * <b>Action Mode Usage</b>: Evaluates the rules specified on the command line, or on the rules element of the action 
 * element in an action file. This class uses an action-specific variable that should be set via arguments to the 
 * action in an action file:
 *  <ul>   
 *   <li>name="$WC.HOST_VARIABLE_VAR_NAME$"  The name of the variable that is used to store the host name as inputted by 
 *   the user.</li>
 *  </ul>
 * </p>
 * <p>
 * A host name is rejected if it is empty, lacks a period (when a period is required), contains a colon, or cannot be 
 * resolved.  The colon check is done before resolving the name with InetAddress.getByName(<hostname>).
 * </p>
 */

public class HostNameValidator extends AbstractValidationAction
{
   static final Logger log = Logger.getLogger(HostNameValidator.class);
   
   /**
    * WC variable having value of the variable this validator will examine 
    */
   public static final String HOST_VARIABLE_VAR_NAME = "WC.HOST_VARIABLE_VAR_NAME";
   
   /**
    * indicates whether validator should require the hostname to contain a period
    */
   private boolean validatePeriodExistsInHostName = true;
   
   /**
    * Sets whether a period is required in the host name.
    * @param aBoolean true if a period is required
    */
   public void setValidatePeriodExistsInHostName(boolean aBoolean)
   {
     // Defaults to true, so a period is required unless this is turned off.
     this.validatePeriodExistsInHostName = aBoolean;
   }
   
   /**
    * Indicates whether a period is required in the host name.
    * @return boolean
    */
   public boolean getValidatePeriodExistsInHostName()
   {
      return this.validatePeriodExistsInHostName;
   }
   
   /**
    * Validates the host name held by the variable named in the action arguments and,
    * if it is valid, stores the lower-cased host name back into that variable.
    */    
   @Override
   protected boolean evaluateRules()
   {
      // (a) Extract the name of the HOST VARIABLE variable from the arguments
      // and retrieve the value from the installer.
      String actionArgHostVariableName = getVariable(HOST_VARIABLE_VAR_NAME);
      
      // (b) Perform the check on the specified host name variable and return
      // whether or not validation passed.  Also, cache the actual value of the
      // host name variable.
      String hostName = substituteVariableIfNotNull(getVariable(actionArgHostVariableName));
      // The lower-cased name is both what gets checked and what is written back on success, so a
      // valid variable always ends up lower case.
      if (hostName != null)
      {
         hostName = hostName.toLowerCase();
      }
      try
      {
        // The adapter routes messages into this action's own message list.
        boolean validationSucceeded = evaluate(new ValidationContextAdapter(), hostName);
        if (validationSucceeded)
        {
           // cache the value and return "true";
           setVariable(actionArgHostVariableName, hostName);
           return true;
        }
        else
        {
           return false;
        }
     }
     catch (PsiValidationException e)
     {
        // A validation exception counts as a failure and is logged only at debug level. The
        // variable is left unchanged.
        log.debug(e.getMessage());
        return false;
     }
  }
    
   /** 
    * Validates a host name using DNS and user-specified tests.
    * 
    * @param aValidationContext  The SingleValueValidationContext used to add any messages to be displayed 
    *                            to the user.  It also provides underlying utilities for determining whether user 
    *                            interaction is required, silent install is in operation, as well as for returning messages 
    *                            to the installer.
    * @param aVarName not used.
    * @param hostName The name of the host to validate.
    * @throws PsiValidationException if there is a problem with validation.
    * @return true if the host name is valid; error messages are shown via the SingleValueValidationContext.
    */
   public boolean validate(SingleValueValidationContext aValidationContext, String aVarName, String hostName)
      throws PsiValidationException
   {
      // aVarName is ignored. hostName must be non-null, because toLowerCase runs before evaluate's
      // null handling.
      if (evaluate(aValidationContext, hostName.toLowerCase()))
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   /** 
    * Validates a host name using DNS and user-specified tests.
    * 
    * @param aValidationContext  The SingleValueValidationContext used to add any messages to be displayed 
    *                            to the user.  It also provides underlying utilities for determining whether user 
    *                            interaction is required, silent install is in operation, as well as for returning messages 
    *                            to the installer.
    * @param hostName The name of the host to validate.
    * @throws PsiValidationException if there is a problem with validation.
    * @return true if the host name is valid; error messages are shown via the SingleValueValidationContext.
    */
   public boolean validate(SingleValueValidationContext aValidationContext, String hostName)
      throws PsiValidationException
   {
      // hostName must be non-null here; the null-to-empty rule applies only inside evaluate.
      if (evaluate(aValidationContext, hostName.toLowerCase()))
      {
         return true;
      }
      else
      {
         return false;
      }
   }

   /** 
    * Validates a host name using DNS and user-specified tests.
    * 
    * @param aValidationContext  The SingleValueValidationContext used to add any messages to be displayed 
    *                            to the user.  It also provides underlying utilities for determining whether user 
    *                            interaction is required, silent install is in operation, as well as for returning messages 
    *                            to the installer.
    * @param hostName The name of the host to validate.
    * @param periodRequiredFlag indicates whether a period is required in the host name
    * @throws PsiValidationException if there is a problem with validation.
    * @return true if the host name is valid; error messages are shown via the SingleValueValidationContext.
    */
   public boolean validate(SingleValueValidationContext aValidationContext, String hostName, boolean periodRequiredFlag)
      throws PsiValidationException
   {
      // The period rule is instance state. It is swapped in for this call and restored on both the
      // normal path and the PsiValidationException path.
      boolean rtnValue = false;
      boolean oldPeriodRequired = getValidatePeriodExistsInHostName();
      setValidatePeriodExistsInHostName(periodRequiredFlag);
      try
      {
         rtnValue = validate(aValidationContext, hostName);
      }
      catch (PsiValidationException ex)
      {
         setValidatePeriodExistsInHostName(oldPeriodRequired);
         throw ex;
      }
      setValidatePeriodExistsInHostName(oldPeriodRequired);
      log.debug("HostNameValidator.validate  returning " + rtnValue);
      return rtnValue;
      
   }
   
   /** 
    * Validates a given host name.
    * 
    * @param hostNameToValidate The name of the host to validate.
    * @throws PsiValidationException if there is a problem with validation.
    * @return always true or false
    */
   private boolean evaluate(SingleValueValidationContext theSVVC, String hostNameToValidate)
      throws PsiValidationException
   {
      // Checks run in order (empty, period, colon, DNS), and the first failure adds one message
      // and returns. The colon check comes before resolving, so "host:8080" gets message 42
      // without any lookup.
      logNonLocalizedDebugMessage("[HostNameValidator.evaluate] Host Name passed: " + hostNameToValidate);
      if (hostNameToValidate == null) 
      {
         // Null is treated as empty and gets message 41.
         hostNameToValidate = "";
      }
      // A whitespace-only name counts as empty. Otherwise the untrimmed name is what gets checked
      // and resolved.
      if (hostNameToValidate.trim().length() == 0) 
      {
         // No host name entered, so add an error to the message list.
         theSVVC.addMessage(LocaleUtilities.localize(this, "41", null));
         return false;
      }

      // Check "period exists" rule
      if (!(getValidatePeriodExistsInHostName()) ) log.debug("HostNameValidator.evaluate is not validating for period in host name.");
      if ((getValidatePeriodExistsInHostName()) && (hostNameToValidate.indexOf('.') < 0))
      {
         theSVVC.addMessage(LocaleUtilities.localize(this, "43", null));
         return false;
      }
      if (hostNameToValidate.indexOf(':') >= 0)
      {
         theSVVC.addMessage(LocaleUtilities.localize(this, "42", null));
         return false;
      }
 
      if (!(this.verifyHostExists(hostNameToValidate)))
      {
         theSVVC.addMessage(LocaleUtilities.localize(this, "44", new Object[] {hostNameToValidate}));
         return false;
      }
      return true;
   }
   
   /** 
    * Checks whether the passed in hostname can be resolved.
    * 
    * @param hostName  The name of the host to validate.
    * @return true if the name can be resolved, else returns false.
    */
   public boolean verifyHostExists(String hostName)
   {
      boolean rValue = false;
      InetAddress hostByName = null;
      try 
      {
          // This may wait on DNS. Only UnknownHostException is caught, so other exceptions reach
          // the caller. Called directly with null or "", getByName resolves to the loopback
          // address, so the result is true; evaluate rejects empty input first.
          hostByName = InetAddress.getByName(hostName);
          if (hostByName != null) rValue = true; 
      } catch (UnknownHostException ex)
      {
          rValue = false;
      }
      log.debug("HostNameValidator.verifyHostExists is returning " + rValue);
      return rValue;
   }
   
   /**
    * Returns null for an unset variable so the null check above can see it.
    */
   private String substituteVariableIfNotNull(String aVal)
   {
       if (null == aVal) {
           return null;
       }
       return substituteVariable(aVal);
   }

   /**
    * Inner class that delegates from the SingleValueValidationContext interface to the enclosing validator. 
    */
   public class ValidationContextAdapter implements SingleValueValidationContext
   {
      @Override
      public void addMessage(String aMessage)
      {
         // evaluate passes already-localized text, so it is added as is.
         HostNameValidator.this.addLocalizedMessage(aMessage);
      }
      
      @Override
      public void logMessage(String aResourceKey, Object[] anArgs)
      {
         // The bundle class is the runtime class of the validator, not the adapter.
         HostNameValidator.this.logMessage(HostNameValidator.this.getClass(), aResourceKey, anArgs);
      }
      
      @Override
      public void logMessage(Class theResourceBundleClass, String aResourceKey, Object[] anArgs)
      {
         HostNameValidator.this.logMessage(theResourceBundleClass, aResourceKey, anArgs);
      }
      
      @Override
      public void logDebugMessage(String aResourceKey, Object[] anArgs)
      {
         HostNameValidator.this.logDebugMessage(HostNameValidator.this.getClass(), aResourceKey, anArgs);
      }

      @Override
      public void logDebugMessage(Class theResourceBundleClass, String aResourceKey, Object[] anArgs)
      {
         HostNameValidator.this.logDebugMessage(theResourceBundleClass, aResourceKey, anArgs);
      }
      
       @Override
       public void logException(Throwable aThrowable)
       {
         HostNameValidator.this.logException(aThrowable);
       }

       @Override
       public void logNonLocalizedDebugMessage(String message)
       {
           HostNameValidator.this.logNonLocalizedDebugMessage(message);
       }
  }

}
