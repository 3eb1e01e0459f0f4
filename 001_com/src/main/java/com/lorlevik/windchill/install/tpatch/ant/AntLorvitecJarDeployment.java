package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.DecideInstallAssemblies;
import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.lorlevik.windchill.install.version.InstalledVersionUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Runs deploy_infoenginejars from installTpatch.xml, and only on installations where
 * is91Installation is true.
 */
public class AntLorvitecJarDeployment extends AntExecute {

	public AntLorvitecJarDeployment(File javaHome, File installDir) 
	{
		super(javaHome, installDir);
	}

	
	public AntLorvitecJarDeployment(File javaHome, File installDir, boolean debug, boolean verbose) 
	{
		super(javaHome,installDir,debug,verbose);
	}
	
	
	public AntLorvitecJarDeployment(File javaHome, File installDir, boolean debug, boolean verbose,String antOpts) 
	{
		super(javaHome,installDir,debug,verbose, antOpts);
	}
	
	/**************************************************
	 *	This method will return the proper properties needed by the "deploy_infoenginejars" task.
	 *	 
	 *  The property of deploy_infoenginejars.skip will be set to true if the "ie" assembly is not installed
	 *  by the temp patch.
	 *	
	 *	@return Properties object
	 *************************************************/
	private Properties generateLorvitecJarDeploymentProperties() throws Exception
	{		
		// Ant is started even when the "ie" assembly is not installed. Skipping is signalled only
		// by deploy_infoenginejars.skip=true; the property is never set to false.
		Properties props = new Properties();		
		props.put( "installroot", this.getInstallDir().getAbsolutePath() );
		
		//check to see if we need to skip the "deploy_infoenginejars" target
		if ( !getExecuteLorvitecJarsDeployment() )
			props.put( "deploy_infoenginejars.skip", "true" );
		
		return props;
	}

	
	
	
	private String[] getCustomEnvVariables()
	{
		AntExecutionCustomEnvironment antExecutionCustomEnvironment = new AntExecutionCustomEnvironment();
		
		return	antExecutionCustomEnvironment.getCustomEnvVariables();
	}
	
	
	
	/**************************************************
	 *	This method will execute the "deploy_infoenginejars" target in the
	 *	installTpatch.xml file.
	 *
	 * @throws Exception 
	 *************************************************/	
	public void executeLorvitecJarDeployment() throws Exception
	{
		// only run the deploy_infoenginejars target on 9.1 installations
		if( InstalledVersionUtility.is91Installation(getInstallDir()) )
		{
			//print out starting info statement
			Utilities.displayResourceString( LocaleUtilities.localize( tpatchResource.class, "104", null ) );	
			// Installations where is91Installation is false do nothing and print no messages. On
			// failure, the error message is printed and the exception still propagates.
			boolean success = false;
			try{				
				this.executeAntTarget
				( 	
						new File( TempFolderManager.getTempPatchTempDir().getAbsolutePath() 
								+ fileSeperator +  "installTpatch.xml" ), 
								"deploy_infoenginejars",
								this.generateLorvitecJarDeploymentProperties(),
								this.getCustomEnvVariables()
				);
				
				//print out the success info statement	
				Utilities.displayResourceString( LocaleUtilities.localize( tpatchResource.class, "105", null ) );			
				success = true;
			}
			finally
			{
				if ( !success )
					//print out the error info statement	
					Utilities.displayResourceErrString( LocaleUtilities.localize( tpatchResource.class, "106", null ) );
			}
		}
	}
	
	
	
	/**************************************************
	 *	The method will return true if we need to process the "deploy_infoenginejars" target,
	 *	that is, if the "ie" assembly is installed by the temp patch.
	 *
	 * @throws Exception 
	 *************************************************/	
	private boolean getExecuteLorvitecJarsDeployment() throws Exception
	{
		// The assembly list is recomputed on every call. contains uses equals, so only the exact
		// lowercase name "ie" matches.
		boolean executeTarget = false;
			
		DecideInstallAssemblies decideInstallAssemblies;
		
		//create DecideInstallAssemblies object to help determine which modules we'll need to load								
		decideInstallAssemblies = new DecideInstallAssemblies( this.getInstallDir() );

		decideInstallAssemblies.setupAssembliesInstalledByTempPatch();

		//the target is needed only if the "ie" module is installed by the temp patch
		ArrayList modulesToDeploy = decideInstallAssemblies.getAssembliesInstalledByTempPatch();
		
		if ( modulesToDeploy.contains( "ie" ) )
			executeTarget = true;
		
		
		return executeTarget;

	}

		
}
