package com.lorlevik.windchill.install.actions;

import com.lorlevik.windchill.install.framework.InstallFrameworkException;
import com.lorlevik.windchill.install.framework.VariableAccess;
import com.lorlevik.windchill.install.panels.LoadPointChooser;
import com.lorlevik.windchill.instassm.IAException;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * This class validates that a load point can be written to a specified directory.
 * It contains public methods for validation programatically and can
 * also be used as a generic action in action files.
 */
public class LoadPointWriteValidator
    extends AbstractValidationAction
    implements LoadPointChooser.LocationValidator
{
    static final Logger log = Logger.getLogger(LoadPointWriteValidator.class);

    /*
     * This variable expected to be passed to this action as variables from an
     * action file: e.g. <action class="com.lorlevik.windchill.install.actions.LoadPointWriteValidator" desc="Validating that the load point is
     * writeable">
     *      <variable name="$WC.LoadPointWriteValidator.dirToValidate$" value="$WC.Install.SourceDir$"/>
     *      <rules mode="or">
     *             	<rule name="loadpoint_is_writeable" value=""/>
     *          </rules>
     *      </action>
     */

    /**
     * The variable whose value is expected to be the directory to validate against.
     * If the value is a resolvable install action variable, it will be resolved before
     * validation, which is arguably strange behavior for an action variable.  However, this class uses
     * the validation framework, which uses variable values as a whole, so there is a need to be able
     * to resolve the variable at the right time.
     */
    public static final String DIR_TO_VALIDATE_VAR_NAME = "$WC.LoadPointWriteValidator.dirToValidate$";
    /**
     * A cached value of the passed in variable.
     */
    String dirToValidateVarNameCached_ = null;

    public LoadPointWriteValidator()
    {
        super(true, true);
    }

    /**
     * Evaluates the rules specified on the command line, or on the rules element of the action
     * element in an action file.
     *
     */
     @Override
     protected boolean evaluateRules()
     {
        File dirToValidate = null;
        logNonLocalizedDebugMessage("Begin evaluateRules");
        //This section should result in ONLY running every time for rules mode, not running continuously for full UI mode.
        //Since the variable name used to retrieve the value of the loadpoint to test does not change, we can cache
        //it on an ad-hoc basis to speed up the substitution when used.
        if (cachedVariablesNeedUpdating())
        {
            // The cached value is the raw reference. Substitution still runs on every call, so
            // later changes to the variables it refers to are picked up.
            dirToValidateVarNameCached_ = getVariable(DIR_TO_VALIDATE_VAR_NAME);
        }
        // The value is substituted twice: once to detect an unresolved variable, then again to
        // build the File.
        if (substituteVariableWithNullAsNullRef(dirToValidateVarNameCached_) != null)
        {
           logNonLocalizedDebugMessage("Getting directory to validate from: " + DIR_TO_VALIDATE_VAR_NAME);
           dirToValidate = new File(substituteVariable(dirToValidateVarNameCached_));
        }
        else
        {
            // No directory variable is defined, so fall back to the load point;
            // abort if there is no load point either.
            logNonLocalizedDebugMessage("Variable "+DIR_TO_VALIDATE_VAR_NAME+ " is undefined. Validating against the load point: "+getLoadPoint()+".");
            dirToValidate = getLoadPoint();
            if ( dirToValidate == null ) 
            {
               // Exit code -1000 marks the case where neither the directory variable nor the load
               // point is available.
               abortInstallation(actionsResource.class, "53", new Object[] { this.getClass().getName() }, -1000);
            }
        }
        String theAction = this.getClass().getName();
        logMessage(actionsResource.class, "54", new Object[] { theAction,dirToValidate.getAbsolutePath()});
        try
        {
            boolean rtnValue = validate(dirToValidate);
            logNonLocalizedDebugMessage("Passed valid directory check: \"" + rtnValue + "\"");
            // A failure is both logged and added as a user message, so it shows in the log and in
            // the UI.
            if (rtnValue == false)
            {
            	logMessage(actionsResource.class, "55", null);
            	addMessage(actionsResource.class, "55", null);
            }
            return rtnValue;
        }
        catch (Throwable e)
        {
            // Exit code -2000 marks an unexpected error during the check, as distinct from a
            // directory that is merely unwritable.
            abortInstallation(actionsResource.class, "56", new Object[] { dirToValidate.getAbsolutePath()}, e, -2000);
            return false;
        }
        //End this section
    }

   /**
    * Called by the load point chooser. Messages are cleared first so each check starts fresh. Only
    * IAException is caught, and it is treated as invalid; other exceptions reach the chooser.
    */
   @Override
   public boolean isValidDirectory(File dirToValidate, VariableAccess theVarAccess)
   throws Exception, InstallFrameworkException
   {
      logNonLocalizedDebugMessage("++Begin validating installed assemblies for loadpoint: "+dirToValidate);
      boolean isValid = false;
      clearMessages();
      try
      {
         // Ended in finally, so monitoring stops even when validate throws.
         beginCachedVariablesModeMonitoring(theVarAccess);
         isValid = validate(dirToValidate);
      }
      catch (IAException ex)
      {
         logMessage(actionsResource.class, "56", new Object[] {dirToValidate.getAbsolutePath()});
         logException(ex);
      }
      finally
      {
         endCachedVariablesModeMonitoring();
      }
      logNonLocalizedDebugMessage("--Done validating installed assemblies for loadpoint: "+dirToValidate);
      return isValid;
   }
   
   private boolean validate(File dirToValidate)
   throws IAException, InstallFrameworkException, Exception
   {
      boolean rtnValue = false;
      //Determine if the default exists, is writeable and if it isn't, wasn't created.
      // if it can be, then we're valid.
      if ( canCreateDirectory(dirToValidate) ) 
      {
         rtnValue = true;
      }
      else
      {
         //if it isn't the case that it was, then there is trouble!
         if (isSilentInstall())
         {
            // In a silent install there is no user to pick another directory, so this aborts with
            // -3000. Interactive installs just get false.
            abortInstallation(actionsResource.class, "59", new Object[] {dirToValidate}, -3000);
         }
      }
      return rtnValue;
   }
   
   /**
    * File.canWrite() is false for a path that does not exist, so the walk goes up to the nearest
    * existing ancestor. For example, with /opt/new/sub missing and /opt writable, the result is
    * true. The top-most path decides when nothing is writable.
    */
   private boolean canCreateDirectory(File dirToValidate)
   {
      logMessage(actionsResource.class, "58", new Object[] {dirToValidate});
      String theParent = dirToValidate.getParent();
      // A relative name such as "dir" has no parent, so only the name itself is checked.
      if (theParent == null) {
         boolean canWriteFlag = dirToValidate.canWrite();
         return canWriteFlag;
      } else
      {
         if ( dirToValidate.canWrite() ) {
            return true;
         }
         else
         {
            // Walk up to the parent directory.
            return canCreateDirectory(new File(dirToValidate.getParent()));
         }
      }
   }
}
