package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.DecideInstallAssemblies;
import com.lorlevik.windchill.install.tpatch.ListConcatenators;
import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * Runs deploy_gwt from installModules.xml, but only when the temp patch's file lists name a source
 * jar.
 */
public class AntGWTDeployment extends AntExecute 
{
	public AntGWTDeployment(File javaHome, File installDir) 
	{
		super(javaHome, installDir);
	}
	
	
	public AntGWTDeployment(File javaHome, File installDir, boolean debug, boolean verbose) 
	{
		super(javaHome,installDir,debug,verbose);
	}
	

	public AntGWTDeployment(File javaHome, File installDir, boolean debug, boolean verbose,String antOpts) 
	{
		super(javaHome,installDir,debug,verbose, antOpts);
	}
	

	
	/**************************************************
	 *	This method will return the proper properties needed by the 
	 *	GWTDeployment task.
	 *	
	 *	@return Properties object
	 *************************************************/	
	private Properties generateGWTDeploymentProperties() throws Exception
	{	
		Properties props = new Properties();	
		props.put( "installroot", this.getInstallDir().getAbsolutePath() );
		return props;
	}

	
	
	
	private String[] getCustomEnvVariables()
	{
		AntExecutionCustomEnvironment antExecutionCustomEnvironment = new AntExecutionCustomEnvironment();
		
		return	antExecutionCustomEnvironment.getCustomEnvVariables();
	}
	
	
	
	/**************************************************
	 *	This method will execute the "deploy_gwt" target in the 
	 *	installModules.xml file.
	 *
	 * @throws Exception 
	 *************************************************/	
	public void executeGWTDeployment() throws Exception
	{
		/*
		 * Before we do the GWT deployment, check to see if any source jars are included as part of this patch,
		 * if they are not then we don't need to do the GWT deployment.
		 */
		if ( isSourceJarDeliveredWithPatch() )
		{
			//print out starting info statement
			Utilities.displayResourceString( LocaleUtilities.localize( tpatchResource.class, "123", null ) );	
			// An exception from isSourceJarDeliveredWithPatch is raised before this try block, so
			// it propagates without the error message.
			boolean success = false;
			try{				
				this.executeAntTarget
				( 	
						new File( TempFolderManager.getTempPatchTempDir().getAbsolutePath() 
								+ fileSeperator +  "installModules.xml" ), 
								"deploy_gwt",
								this.generateGWTDeploymentProperties(),
								this.getCustomEnvVariables()
				);
				
				//print out the success info statement	
				Utilities.displayResourceString( LocaleUtilities.localize( tpatchResource.class, "124", null ) );			
				success = true;
			}
			finally
			{
				if ( !success )
				{
					//print out the error info statement	
					Utilities.displayResourceErrString( LocaleUtilities.localize( tpatchResource.class, "125", null ) );
				}
			}
		}
	}
	
	
    /**********************************************************
	* Returns boolean of whether source jar is delivered with patch or not
	* @return
	* @throws Exception
	*********************************************************/        
	 protected boolean isSourceJarDeliveredWithPatch() throws Exception
	 {
		 //create the temp patch deployment list file
		 File tempPatchDeploymentListFile = createTempPatchDeploymentListFile();

		 //will default this to not having any source jars included in the patch
		 boolean sourceJarDeliveredWithPatch = false;
		 		 
		 //open up the temp patch deployment list file and read in the contents
		 		 
		 BufferedReader in = null;
		 // This guards against an override of createTempPatchDeploymentListFile returning null. In
		 // that case false is returned without reading anything.
		 if( tempPatchDeploymentListFile != null )
		 {
			 
			 try
			 {
				 in = new BufferedReader( new FileReader( tempPatchDeploymentListFile ) );
			 	

				 //a String containing the source jar suffix that identifies a file is source jar
				 String SOURCE_JAR_SUFFIX = "-src.jar"; 

				 
				 String nextLine = null;
				 // The whole file is read even after a match. The test is case-sensitive and exact
				 // at the end of the line: "lib/x-src.jar" matches, but "x-SRC.JAR" and "x-src.jar
				 // " with a trailing space do not.
				 while ( ( nextLine = in.readLine() ) != null )  
				 {
					 //if we have found a source jar file name, then mark the sourceJarDeliveredWithPatch as true
					 if ( nextLine.endsWith( SOURCE_JAR_SUFFIX ) )
						 sourceJarDeliveredWithPatch = true;
				 }			
			 }
			 finally
			 {
				 //close the input stream
				 if (in != null )
					 in.close();				
			 }
		 }		 
		 
		 // An empty deployment list gives false, so the GWT deployment is skipped.
		 return sourceJarDeliveredWithPatch;
	 }
	 
	
	 /*********************************************************
	  * Concatenates the file lists of the assemblies installed by the temp patch
	  * into a single deployment list file in the temp patch folder.
	  * 
	  * @return the deployment list file
	  * @throws Exception
	  *********************************************************/
	 protected File createTempPatchDeploymentListFile() throws Exception
	 {
		 //the name of the file that we will call the files in tempPatch folder
		 String tempPatchDeploymentFileName  = "TempPatchDeployment.list";

		 // This local variable shadows the inherited field with the same value. For example,
		 // install dir /opt/wc and temp patch name TP give
		 // /opt/wc/installer/tpatch/TP/TP-TempPatchDeployment.list.
		 String fileSeperator = File.separator;
		 
		 //the name of the tempPatch folder
		 String tempPatchFolderName = this.getInstallDir().toString() + fileSeperator + "installer" 
		 + fileSeperator + "tpatch" + fileSeperator + Utilities.getTempPatchName();
		 
		 //create the file that contains a list of all files found in tempPatch folder
		 File tempPatchDeploymentListFile = new File(  tempPatchFolderName + fileSeperator 
				 										+ Utilities.getTempPatchName() 
				 										+ "-" 
				 										+ tempPatchDeploymentFileName );
		 
		 //first we need to get the assemblies that are delivered in this temp patch
		 DecideInstallAssemblies decideInstallAssemblies = new DecideInstallAssemblies( this.getInstallDir() );
		 
		 // This must run before getAssembliesInstalledByTempPatch, which returns the assemblies it
		 // sets up.
		 decideInstallAssemblies.setupAssembliesInstalledByTempPatch();
		 
		 //we have a list of subwords, next we need to get the file listing out of each subword_filelist.txt file, then write out to the tempPatchDeploymentListFile file
		 ArrayList assemblyList = decideInstallAssemblies.getAssembliesInstalledByTempPatch();
		 
		 //we will create an arraylist of the file lists found within the tempPatch folder
		 ArrayList subWordInstallsModulesJarFiles = new ArrayList();		
		
		 // Each entry is cast to String and maps to <name>_filelist.txt in the temp patch folder;
		 // for example, "ie" maps to ie_filelist.txt.
		 Iterator iterator = assemblyList.iterator();
		 while ( iterator.hasNext() )
		 {		
			 String nextSubWord = ( String ) iterator.next();

			 String subWordFilelistFileName = tempPatchFolderName + fileSeperator 
											+ nextSubWord
											+ "_filelist.txt";
		 
			 // A missing file list is skipped silently. If none exist, an empty array is passed to
			 // concatenate.
			 File subWordFileList = new File( subWordFilelistFileName ); 

			 //only if this file exists do we add it to the list of files to concatenate
			 if ( subWordFileList.exists() )		 
				 subWordInstallsModulesJarFiles.add(subWordFileList);
		 }
		 
		 //call out to ListConcatenators and perform the merge of all files found in tempPatch word dir to tempPatchDeploymentListFile file
		 ListConcatenators concator = new ListConcatenators();
		 
		 //first create an array of files from the array list
		 File[] tempPatchListFiles = new File[ subWordInstallsModulesJarFiles.size() ];
		 
		 //convert the subWordInstallsModulesJarFiles ArrayList to an array of Files
		 subWordInstallsModulesJarFiles.toArray( tempPatchListFiles );
		 
		 //call on the concatenate method of the ListConcatenator object
		 concator.concatenate( tempPatchListFiles, tempPatchDeploymentListFile );
		
		 // The list file is rebuilt on every call, so it reflects the assemblies found at that
		 // moment.
		 return tempPatchDeploymentListFile;	
	 }
	 
}
