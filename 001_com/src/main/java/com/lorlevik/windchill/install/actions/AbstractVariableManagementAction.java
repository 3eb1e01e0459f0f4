package com.lorlevik.windchill.install.actions;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.framework.LogDBPasswordInfo;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Saves the variables prompted for during an install to a properties file that a silent install
 * can use, and reads them back.
 */
public abstract class AbstractVariableManagementAction extends InstallAction
{
   /** The Logger for this class */
   static final Logger log =
         Logger.getLogger( AbstractVariableManagementAction.class );

   public static final String INSTALLER_UI_VARNAME = "INSTALLER_UI";

   public static final String DISABLE_XCONF_MANIPULATION_VARIABLE =
	   VariableNaming.getWcVariableName( "variableManagementAction.disableXconf" );

   static final String PROMPTED_INSTALLER_PROPERTIES_SUFFIX = "-installer.properties";
   LogDBPasswordInfo logDBPwdInfo = new LogDBPasswordInfo();

   /**
    * Was the diabled flag set via install variable DISABLE_XCONF_MANIPULATION_VARIABLE?
    */
   protected boolean disableXconfManipulation()
   {
      return VariableNaming.isTrue(
            getVariable( DISABLE_XCONF_MANIPULATION_VARIABLE ) );
   }

   /**
    * Get a promted-for properties file object for the specified Windchill.properties file.
    * The promtpedFor properties file resides in the load point installer directory.
    */
   private File getPromtpedForPropertiesFile( File windchillPropertiesFile )
   {
      File installerDir = Log.getLoadPointInstallerDirectory( windchillPropertiesFile );
      // Example: a short title of Foo gives Foo-installer.properties in the load point installer
      // directory.
      String fileName = getInstallerShortTitle()
            + PROMPTED_INSTALLER_PROPERTIES_SUFFIX;
      return new File( installerDir, fileName );
   }

   /**
    * Stores a set of properties that can be used to perform a silent install.
    *
    * @param file the prompted-for properties where the variables will be stored
    * @throws IOException
    */
   protected final void storePromptedVariablesTo( File file )
         throws IOException
   {
      Properties props = new Properties();
      props.putAll( new VariableNaming( this ).getPromptedVariablesWithPrefix() );

      Enumeration enumer = props.propertyNames();
      while (enumer.hasMoreElements()){
    	  String key = (String) enumer.nextElement();
    	  String value = props.getProperty(key);
    	  // Database password entries are written with an empty value, so the file never holds the
    	  // password.
    	  if(logDBPwdInfo.isDBPasswordInfoFound(key)){
    		  props.put(key, "");
    	  }else{
    	      // Installer variable references in each value are resolved before storing.
    	      props.put(key, new VariableNaming( this ).substituteValue(value, false));
          }
      }

      // Don't store USER_SHORTCUTS if "Do not install" selected
      if (props.containsKey("USER_SHORTCUTS")){
    	  String do_not_install = getVariable("DO_NOT_INSTALL");
    	  String shortcutsValue = props.getProperty("USER_SHORTCUTS");
          // If DO_NOT_INSTALL is unset, equals() returns false and USER_SHORTCUTS is kept.
          if (shortcutsValue.equals(do_not_install)) {
          	props.remove("USER_SHORTCUTS");
          }    	
      }

      // Log the property values
      logProperties(props);

      File dir = file.getParentFile();
      if (!dir.exists())
         if (!dir.mkdirs())
            throw new IOException(
                  LocaleUtilities.localize( actionsResource.class,
                        "36", new Object[]{dir} ) );

      FileOutputStream fos = null;
      try
      {
         fos = new FileOutputStream( file );
         BufferedOutputStream bos = new BufferedOutputStream( fos );

         logMessage( actionsResource.class, "34",
               new Object[]{file.getAbsolutePath()} );
         // INSTALLER_UI is written first under its own header, then a blank line, then the
         // remaining properties. This layout lets that one line be commented out to run the file
         // interactively.
         if (props.containsKey( INSTALLER_UI_VARNAME )) {
	         // remove INSTALLER_UI property and store it separately
	         Properties uiProps = new Properties();
	         uiProps.setProperty( INSTALLER_UI_VARNAME, props.getProperty( INSTALLER_UI_VARNAME ) );
	         uiProps.store( bos, "Comment out for non-silent installs." );
	         logProperties(uiProps);
	         // leave a blank line
	         PrintStream ps = new PrintStream( bos, true );
	         // The PrintStream writes into the same buffered stream, so flushing it keeps the
	         // blank line ahead of the second store.
	         ps.println();
	         ps.flush();
	         // store Properties that do not contain INSTALLER_UI
	         props.remove( INSTALLER_UI_VARNAME );
	         props.store( bos, null );

         } else {
             // uncomment to use INSTALLER_UI = silent as normal.
             props.store( bos, "INSTALLER_UI=silent" );
         }
         // Closing bos also closes fos. The close in finally then repeats on an already closed
         // stream, which FileOutputStream permits.
         bos.close();
         fos.close();
         logMessage( actionsResource.class, "10",
               new Object[]{file.getAbsolutePath()} );
      }
      catch (IOException ioe)
      {
         logMessage( actionsResource.class, "3",
               new Object[]{file.getAbsolutePath(), ioe.getMessage()} );
         // Logged here, then rethrown so the caller decides how to handle the failure.
         throw ioe;
      }
      finally
      {
         if (fos != null)
            fos.close();
      }
   }

   /**
    * Stores a set of properties that can be used to perform a silent install
    * in the prompted-for properties file of the given location.
    *
    * @throws IOException
    */
   protected final void storePromptedVariables( File windchillPropertiesFile )
         throws IOException
   {
      // The given path is created as a directory before the prompted-for file location is derived
      // from it.
      File installerDir = windchillPropertiesFile;
      installerDir.mkdirs();
      storePromptedVariablesTo( getPromtpedForPropertiesFile( installerDir ) );
   }

   /**
    * Log the contents of the given Properties
    * @param props - properties to be logged
    */
   private void logProperties(Properties props) {

      Enumeration enumer = props.propertyNames();
      while (enumer.hasMoreElements())
      {
         String propName = (String) enumer.nextElement(); // varname
         String propValue = props.getProperty( propName ); // value
         if(logDBPwdInfo.isDBPasswordInfoFound(propName)){
        	 // Password entries are logged with an empty value, matching what is stored.
        	 logMessage( actionsResource.class, "35", new Object[]{ propName, "" } );
         }else{
             logMessage( actionsResource.class, "35", new Object[]{ propName, propValue } );
         }
      }

   }

   /**
    * Retrieves stored properties that can be used to perform a silent install.
    *
    * @param windchillPropertiesFile the Windchill.properties file what the prompted-for variables were stored to.
    * @throws IOException
    */
   protected final Properties getPropertiesFromPromptedForFile( File windchillPropertiesFile )
         throws IOException
   {
      Properties props = new Properties();

      File file = getPromtpedForPropertiesFile( windchillPropertiesFile );

      // A missing file is not an error. An empty Properties is returned.
      if (!file.exists()){
         logMessage( "11", new Object[]{file.getAbsolutePath()} );
         return props;
      }

      FileInputStream fis = null;
      try
      {
         fis = new FileInputStream( file );
         BufferedInputStream bis = new BufferedInputStream( fis );

         props.load( bis );
         bis.close();
         // bis.close() already closed fis. Nulling it keeps finally from closing it again.
         fis = null;
         logDebugMessage( "12", new Object[]{new Integer( props.size() ), file.getAbsolutePath()} );
      }
      catch (IOException ioe)
      {
         logMessage( "4", new Object[]{file.getAbsolutePath(), ioe.getMessage()} );
         throw ioe;
      }
      finally
      {
         if (fis != null)
            fis.close();
      }

      return props;
   }
}
