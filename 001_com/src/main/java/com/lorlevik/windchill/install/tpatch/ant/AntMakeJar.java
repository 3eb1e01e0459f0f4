package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;
import java.util.Properties;

/**
 * Runs deploy_client_jars from installModules.xml. It passes the install root, the JDK and the
 * codebase location.
 */
public class AntMakeJar extends AntExecute {

	public AntMakeJar(File javaHome, File installDir) 
	{
		super(javaHome, installDir);
	}
	
	
	public AntMakeJar(File javaHome, File installDir, boolean debug, boolean verbose) 
	{
		super(javaHome,installDir,debug,verbose);
	}

	
	public AntMakeJar(File javaHome, File installDir, boolean debug, boolean verbose,String antOpts) 
	{
		super(javaHome,installDir,debug,verbose, antOpts);
	}
	
	/**************************************************
	 *	This method will return the proper properties needed by the 
	 *	"deploy_client_jars" target.
	 *	
	 *	@return Properties object
	 *************************************************/
	private Properties generateMakeJarProperties()
	{	
		Properties props = new Properties();		
		props.put( "installroot", this.getInstallDir().getAbsolutePath() );	
		// This is the same javaHome that is used to run Ant, so the target builds with that JDK.
		props.put( "jdk.dir", this.getJavaHome().getAbsolutePath() );
		// For example, install dir /opt/wc gives wt.codebase /opt/wc/codebase.
		props.put( "wt.codebase", this.getInstallDir().getAbsolutePath() + fileSeperator + "codebase" ); 
		return props;
	}

	
	/**********************************
	 * get custom Environment Variables needed
	 * @return String[]
	 */
	private String[] getCustomEnvVariables()
	{
		AntExecutionCustomEnvironment antExecutionCustomEnvironment = new AntExecutionCustomEnvironment();
		
		return	antExecutionCustomEnvironment.getCustomEnvVariables();
	}
	
	
	
	/**************************************************
	 *	This method will execute the "deploy_client_jars" target in the
	 *	installModules.xml file.
	 *
	 * @throws Exception 
	 *************************************************/	
	public void executeMakeJar() throws Exception
	{
		//print out starting info statement
		Utilities.displayResourceString( LocaleUtilities.localize( tpatchResource.class, "28", null ) );	
		// The error message is printed only if the target or the success message threw. The
		// exception still propagates to the caller.
		boolean success = false;
		try{				
			this.executeAntTarget
			( 	
					new File( TempFolderManager.getTempPatchTempDir().getAbsolutePath() 
							+ fileSeperator +  "installModules.xml" ), 
							"deploy_client_jars",
							this.generateMakeJarProperties(),
							this.getCustomEnvVariables()
			);
			
			//print out the success info statement	
			Utilities.displayResourceString( LocaleUtilities.localize( tpatchResource.class, "29", null ) );			
			success = true;
		}
		finally
		{
			if ( !success )
				//print out the error info statement	
				Utilities.displayResourceErrString( LocaleUtilities.localize( tpatchResource.class, "30", null ) );
		}
	}
}
