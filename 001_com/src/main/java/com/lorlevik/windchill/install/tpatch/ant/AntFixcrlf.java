package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;
import java.util.Properties;

/**
 * Runs the fix_crlf target of installModules.xml from the temp patch temp directory. It passes
 * installroot and the fixed environment variable list.
 */
public class AntFixcrlf extends AntExecute {

	public AntFixcrlf(File javaHome, File installDir) 
	{
		super(javaHome, installDir);
	}

	
	public AntFixcrlf(File javaHome, File installDir, boolean debug, boolean verbose) 
	{
		super(javaHome,installDir,debug,verbose);
	}
	
	
	public AntFixcrlf(File javaHome, File installDir, boolean debug, boolean verbose,String antOpts) 
	{
		super(javaHome,installDir,debug,verbose, antOpts);
	}
	
	/**************************************************
	 *	This method will return the proper properties needed by the
	*	"fix_crlf" target.
	*	
	*	@return Properties object
	 *************************************************/
	private Properties generateFixcrlfProperties()
	{
		Properties props = new Properties();
		// An absolute path is used so the value does not depend on Ant's working directory.
		props.put( "installroot", this.getInstallDir().getAbsolutePath() );
		return props;
	}

	
	
	private String[] getCustomEnvVariables()
	{
		AntExecutionCustomEnvironment antExecutionCustomEnvironment = new AntExecutionCustomEnvironment();
		
		return	antExecutionCustomEnvironment.getCustomEnvVariables();
	}
	
	
	
	/**************************************************
	 *	This method will execute the "fix_crlf" target in the
	 *	installModules.xml file.
	 *
	 * @throws Exception 
	 *************************************************/	
	public void executeFixcrlf() throws Exception
	{
		//print out starting info statement
		Utilities.displayResourceString( LocaleUtilities.localize( tpatchResource.class, "138", null ) );	
		// The error message is printed only if the target or the success message threw. The
		// exception still propagates to the caller.
		boolean success = false;
		try{				

			this.executeAntTarget
			( 	
					new File( TempFolderManager.getTempPatchTempDir().getAbsolutePath() 
							+ fileSeperator +  "installModules.xml" ), 
							"fix_crlf",
							this.generateFixcrlfProperties(),
							this.getCustomEnvVariables()
			);
			
			//print out the success info statement	
			Utilities.displayResourceString( LocaleUtilities.localize( tpatchResource.class, "139", null ) );			
			success = true;
		}
		finally
		{
			if ( !success )
				//print out the error info statement	
				Utilities.displayResourceErrString( LocaleUtilities.localize( tpatchResource.class, "140", null ) );
		}
	}
}
