/*
 * Runs the "deploy_jsfrags" target of installModules.xml in the temp patch temp folder. It uses
 * the Java home and the Ant under the install directory, with the install root as the only user
 * property. The run passes through just the environment variables listed by
 * AntExecutionCustomEnvironment. Localized start, success and error messages frame the run, and
 * failures still propagate as exceptions.
 */
package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;
import java.util.Properties;

public class AntJsfragsDeployment extends AntExecute {
	
	public AntJsfragsDeployment( File javaHome, File installDir ) 
	{
		super( javaHome, installDir );
	}
	
	
	public AntJsfragsDeployment( File javaHome, File installDir, boolean debug, boolean verbose ) 
	{
		super( javaHome, installDir, debug, verbose );
	}

	
	
	public AntJsfragsDeployment( File javaHome, File installDir, boolean debug, boolean verbose, String antOpts ) 
	{
		super(javaHome,installDir,debug,verbose, antOpts);
	}

	
	/**************************************************
	 *	This method will return the proper properties needed by the "deploy_jsfrags" target.
	 *	 
	 *	@return Properties object
	 *************************************************/
	private Properties generateJsfragsDeploymentProperties()
	{		
		Properties props = new Properties();		
		// The absolute path is used so the build gets the same directory whatever the process's
		// working directory is.
		props.put( "installroot", this.getInstallDir().getAbsolutePath() );		
		return props;
	}

	
	/**
	 * Because the returned array is non-null, AntExecute disables passing the full environment.
	 */
	private String[] getCustomEnvVariables()
	{
		AntExecutionCustomEnvironment antExecutionCustomEnvironment = new AntExecutionCustomEnvironment();
		
		return	antExecutionCustomEnvironment.getCustomEnvVariables();
	}
	
	
	
	/**************************************************
	 *	This method will execute the "deploy_jsfrags" target in the installModules.xml file.
	 *
	 * @throws Exception 
	 *************************************************/	
	public void executeJsfragsDeployment() throws Exception
	{
		//print out starting info statement
		Utilities.displayResourceString( LocaleUtilities.localize( tpatchResource.class, "101", null ) );	
		// This flag stays false when executeAntTarget throws. That includes a non-zero Ant exit
		// code, which AntExecute reports as an Exception naming the build file path.
		boolean success = false;
		try{				
			this.executeAntTarget
			( 	
					new File( TempFolderManager.getTempPatchTempDir().getAbsolutePath() 
							+ fileSeperator +  "installModules.xml" ), 
							"deploy_jsfrags",
							this.generateJsfragsDeploymentProperties(),
							this.getCustomEnvVariables()
			);
			
			//print out the success info statement	
			Utilities.displayResourceString( LocaleUtilities.localize( tpatchResource.class, "102", null ) );			
			success = true;
		}
		finally
		{
			// Printing the error in finally reports the failure without catching it, so the
			// original exception still reaches the caller.
			if ( !success )
			{
				//print out the error info statement	
				Utilities.displayResourceErrString( LocaleUtilities.localize( tpatchResource.class, "103", null ) );
			}
		}
	}
	

	
		
}
