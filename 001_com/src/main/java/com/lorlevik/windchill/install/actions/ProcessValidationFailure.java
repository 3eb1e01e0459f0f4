package com.lorlevik.windchill.install.actions;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * This class allows you to plug in error messages from a different resource bundle.
 * These error messages are displayed to the user in the installer UI when a 
 * validation rule fails.
 *
 */
public class ProcessValidationFailure extends AbstractValidationAction
{
   static final Logger log = Logger.getLogger(ProcessValidationFailure.class);

   /**
    * Site.xml variable which will store the name of the resource bundle to use
    */
   public static final String ERROR_MESSAGE_BUNDLE_NAME_VAR = "WC.ERROR_MESSAGE_BUNDLE_NAME";

   /**
    * Site.xml variable which will store the error message key constant to use
    */
   public static final String ERROR_MESSAGE_KEY_CONSTANT_VAR = "WC.ERROR_MESSAGE_KEY_CONSTANT";
   
   /**
    * Site.xml variable which will store the error message arguments to use
    */
   public static final String ERROR_MESSAGE_ARG_LIST_VAR = "WC.ERROR_MESSAGE_ARG_LST";

   public ProcessValidationFailure()
   {
   }
   
   /**
    * Evaluates the action defined in the action file.
    * 
    * @return evaluation of the logic.
    */
   @Override
   protected boolean evaluateRules()
   {
      // Always returns false. The point is to add the configured message to a rule that has
      // already failed.
      String resourceBundleName = substituteVariableIfNotNull(getVariable(ERROR_MESSAGE_BUNDLE_NAME_VAR));
      logNonLocalizedDebugMessage("[" + ProcessValidationFailure.class.getSimpleName() + "] " + "Resource bundle: " + resourceBundleName);
      
      String resourceKeyConstant = substituteVariableIfNotNull(getVariable(ERROR_MESSAGE_KEY_CONSTANT_VAR));
      logNonLocalizedDebugMessage("[" + ProcessValidationFailure.class.getSimpleName() + "] " + "Resource key constant: " + resourceKeyConstant);

      // The key constant is looked up on this class. When no such public static field exists, the
      // constant's name itself is used as the resource key.
      Class resClass = getClass(resourceBundleName);
      String actualMessageId = getValueOfConstant(resClass, resourceKeyConstant);
      String[] messageIds = getVariableArray(ERROR_MESSAGE_ARG_LIST_VAR);
      if (messageIds != null)
      {
         logNonLocalizedDebugMessage("[" + ProcessValidationFailure.class.getSimpleName() + "] " + "Resource key: " + actualMessageId + ", Passed Args: " + messageIds);
         // The arguments are passed to addMessage as a single list.
         ArrayList listOfArgs = new ArrayList();
         listOfArgs.addAll(Arrays.asList(messageIds));
         addMessage(resClass, actualMessageId, new Object[] {listOfArgs});
      }
      else
      {
         logNonLocalizedDebugMessage("[" + ProcessValidationFailure.class.getSimpleName() + "] " + "Resource key: " + actualMessageId);
         addMessage(resClass, actualMessageId, null);
      }
      return false;
   }
   
   /**
    * Substitutes a variable if it is not null.
    * 
    * @param aVal variable value.
    * @return substituted variable.
    */
   private String substituteVariableIfNotNull(String aVal)
   {
       if (null == aVal) {
           return null;
       }
       return substituteVariable(aVal);
   }
   
   /**
    * Get Class object by passing its fully qualified name.
    * 
    * @param aResourceBundleName Fully qualified name of the class.
    * @return Class object.
    */
   private Class getClass(String aResourceBundleName)
   {
      Class retVal = null;
      // Logs and throws an IllegalStateException when the class cannot be found.
      try
      {
         retVal = Class.forName(aResourceBundleName);
      }
      catch (ClassNotFoundException e)
      {
         logException(e);
         throw new IllegalStateException("Resource bundle class not found: " + aResourceBundleName, e);
      }
      return retVal;
   }   

   /**
    * Get the value of a constant from a Class by passing the constant's name.
    * 
    * @param aResClass Class containing the constant.
    * @param aResourceKeyConstant Constant's name.
    * @return Constant's value.
    */
   private String getValueOfConstant(Class aResClass, String aResourceKeyConstant)
   {
      // Read with get(null), so only public static fields resolve. Otherwise the passed name is
      // returned unchanged.
      String actualResourceKey = aResourceKeyConstant;
      Field idField = null;
      try
      {
         idField = aResClass.getField(aResourceKeyConstant);
         Object obj = idField.get(null);
         if (obj != null)
         {
            actualResourceKey = obj.toString();
         }
      }
      catch (NoSuchFieldException e)
      {
         // Log the exception - we'll return the passed in string
         logException(e);
      }
      catch (IllegalAccessException e)
      {
         // Log the exception - we'll return the passed in string
         logException(e);
      }
      return actualResourceKey;
   }   
}
