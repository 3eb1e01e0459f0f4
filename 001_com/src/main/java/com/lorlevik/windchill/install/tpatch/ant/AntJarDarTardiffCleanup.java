/*
 * Runs the "jardartardiff_cleanup" target of installTpatch.xml, found in the temp patch temp
 * folder, through the inherited AntExecute chain. That chain uses the given Java home and the Ant
 * under the install directory's "ant" folder. The install directory's absolute path reaches the
 * build as a user property. Localized start, success and error messages are printed around the
 * run.
 */
package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;
import java.util.Properties;

public class AntJarDarTardiffCleanup extends AntExecute {
	
	public AntJarDarTardiffCleanup(File javaHome, File installDir) 
	{
		super(javaHome, installDir);
	}

	
	public AntJarDarTardiffCleanup(File javaHome, File installDir, boolean debug, boolean verbose) 
	{
		super(javaHome,installDir,debug,verbose);
	}
	
	
	public AntJarDarTardiffCleanup(File javaHome, File installDir, boolean debug, boolean verbose,String antOpts) 
	{
		super(javaHome,installDir,debug,verbose, antOpts);
	}
	
	
	/**************************************************
	 *	This method will return the proper properties needed by the 
	 *	JarDatTardiffCleanup task.
	 *	
	 *	@return Properties object
	 *************************************************/
	private Properties generateJarDatTardiffCleanupProperties()
	{	
		// The key here is "installDir", not the "installroot" key that the sibling deployment
		// classes pass.
		final String INSTALL_DIR_PROPERTY_KEY  = "installDir";
		final String INSTALL_DIR_PROPERTY_VALUE = this.getInstallDir().getAbsolutePath();
		
		Properties props = new Properties();	
		props.put( INSTALL_DIR_PROPERTY_KEY, INSTALL_DIR_PROPERTY_VALUE );
		return props;
	}

	
	
	
	/**
	 * Passing a non-null array makes AntExecute turn off whole-environment passing, so only these
	 * named variables reach the Ant process.
	 */
	private String[] getCustomEnvVariables()
	{
		AntExecutionCustomEnvironment antExecutionCustomEnvironment = new AntExecutionCustomEnvironment();
		
		return	antExecutionCustomEnvironment.getCustomEnvVariables();
	}
	
	
	
	/**************************************************
	 *	This method will execute the "jardartardiff_cleanup" target in the
	 *	installTpatch.xml file.
	 *
	 * @throws Exception 
	 *************************************************/	
	public void executeJarDarTardiffCleanup() throws Exception
	{
		//print out starting info statement
		Utilities.displayResourceString( LocaleUtilities.localize( tpatchResource.class, "88", null ) );	
		// The flag becomes true only after executeAntTarget returns normally. A non-zero Ant exit
		// code surfaces as an Exception and leaves it false.
		boolean success = false;
		try{				
			this.executeAntTarget
			( 	
					new File( TempFolderManager.getTempPatchTempDir().getAbsolutePath() 
							+ fileSeperator +  "installTpatch.xml" ), 
							"jardartardiff_cleanup",
							this.generateJarDatTardiffCleanupProperties(),
							this.getCustomEnvVariables()
			);
			
			//print out the success info statement	
			Utilities.displayResourceString( LocaleUtilities.localize( tpatchResource.class, "89", null ) );			
			success = true;
		}
		finally
		{
			// The error message is printed before any exception leaves the method, and the
			// exception still propagates to the caller.
			if ( !success )
				//print out the error info statement	
				Utilities.displayResourceErrString( LocaleUtilities.localize( tpatchResource.class, "90", null ) );
		}
	}
}
