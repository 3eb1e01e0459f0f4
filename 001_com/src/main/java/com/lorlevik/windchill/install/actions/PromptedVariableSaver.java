package com.lorlevik.windchill.install.actions;

import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Saves all prompted variables to the installer's load point directory.
 */
public class PromptedVariableSaver extends AbstractVariableManagementAction
{
  static final Logger log = Logger.getLogger(PromptedVariableSaver.class);

   /**
    * When unit testing, using this property allows the test to set the file variables backed by this object to 
    * some file other than the file referenced by the loadpoint.  In "normal" operation, this variable should 
    * not be used, as the properties ought to be constructed when called from the process method of the action 
    * file.
    */
   private File destPropFile;

   /**
    * The action can be used in an action set like:
    *
    * <ActionSet>
    *   <description>Saves all prompted variables to the directory 
    *       specified in the installer's loadpoint variables.</description>
    *   <ProcessInstall>
    *     <action class="com.lorlevik.windchill.install.actions.PromptedVariableSaver"/>
    *   </ProcessInstall>
    * </ActionSet>
    *
    * In addition to these tags, the prompted variable saver action must come after all variables 
    * you wish to are either prompted for or set programmatically for persistence to the properties
    * file. You should do this in an action earlier in the list, either via a <variable ...> tag
    * or via programmatic means using Java code.
    */

   public static void main(String[] args)
   {
      // Runs the action from the command line.
      new PromptedVariableSaver().processCustomAction(args);
   }

   public PromptedVariableSaver()
   {
      super();
   }

   /**
    * The instances constructed via this constructor are expected to be used more generically as one could
    * more easily unit test the functionality.
    */
   public PromptedVariableSaver(File destPropFile)
   {
      // Used in tests. The given file replaces the load point as the target, but process() still
      // requires a load point.
      this.destPropFile = destPropFile;
   }

   /**
    * Saves prompted variables to the directory pointed at by the loadpoint. 
    */
   @Override
   public synchronized void process()
      throws Exception
   {
      // Only allow us to write to a load point if we are explicitly told to do so.
      Log.allowCommitToLoadPoint(this);
      
      // Checked before destPropFile, so a missing load point fails even when a target file was
      // given.
      File loadPoint = this.getLoadPoint();
      if (loadPoint == null)
      {
         throw new IllegalStateException(LocaleUtilities.localize(this, "2", (Object[]) null, getLocale()));
      }
      if ( !loadPoint.exists() ) {
         // Creates the load point, including missing parents, before anything is stored.
         loadPoint.mkdirs();
      }
      // An explicit file takes priority over the load point directory.
      if ( destPropFile != null ) {
         storePromptedVariablesTo(destPropFile);
      } else {
         storePromptedVariables(loadPoint);
      }
   }
}
