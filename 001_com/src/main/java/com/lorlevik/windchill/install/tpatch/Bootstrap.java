package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.install.tpatch.ant.AntCustomTeamTargets;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Bootstrap the temporary patch by extracting customInstallerContent.zip and
 * running its validation targets, then extracting directContent.zip and
 * applying the jar / dar / tar jardiffs in it to the corresponding
 * jar / dar / tar files installed into the codebase
 */

public class Bootstrap {

	/**
	 * needed throughout this class
	 */
	private ParseInputArguments ParseInputArgumentsObj = null;
    
  	/**
  	 * The temp patch directory relative to the load point
  	 */
  	private String tempPatchDirectoryRelativeToLoadpoint = null;
  	
  	/**
  	 * CTOR
  	 * @param inputArguments
  	 * @throws IOException 
  	 */
    public Bootstrap(ParseInputArguments inputArguments) throws IOException
    {
    	this.ParseInputArgumentsObj = inputArguments;
    	
    	// Set the tempPatchDirectoryRelativeToLoadpoint
    	this.setTempPatchDirectoryRelativeToLoadpoint();
    }
	
    /**
	 * Determines the temporary directory relative to the loadpoint
	 * @throws IOException 
	 */
	public void setTempPatchDirectoryRelativeToLoadpoint() throws IOException
	{
		// installerTpatch is a field initializer, so it is already set when the constructor calls
		// this, even though it is declared further down.
		this.tempPatchDirectoryRelativeToLoadpoint  = this.installerTpatch + TempFolderManager.getTempPatchName();
	}

    
    /**
	 * apply jardiff to the files extracted from or installed as direct files from the content zip
	 * @param installedOrExtractedFiles
	 * @throws Exception
	 */
	private void applyJardiffToInstalledOrExtractedFilesFromdirectContentZip(List<File> installedOrExtractedFiles)
		throws Exception
	{
		ApplyJardiff applyJarDiff = new ApplyJardiff(installedOrExtractedFiles);
		applyJarDiff.applyJardiffToJardiffsInInstalledOrExtractedFiles();
	}
	
	/**
	 * Names of the zips inside the content zip and the directory holding them
	 */
	private String directContentZip = "directContent.zip";
	private String customInstallerContentZip = "customInstallerContent.zip";
	private String installerTpatch = "installer/tpatch/";
	
	/**
	 * Extracts the given entry of the content zip into the installation
	 * @return the list of installed or extracted files
	 * @throws IOException
	 */
	private List<File> extractSpecifiedZipEntryInContentZipFileToInstall(
	    ZipFile contentZipFile, ZipEntry zipEntryInContentZip)
	    throws IOException
	{
		ExtractionUtilities extractionUtilities = new ExtractionUtilities(ParseInputArgumentsObj);
		return extractionUtilities.extractZipEntryInAZipFileToInstall(contentZipFile, zipEntryInContentZip);
    }
	
	
	public String getTempPatchDirectoryRelativeToLoadpoint() throws Exception
	{
		if(this.tempPatchDirectoryRelativeToLoadpoint != null)
		{
			return this.tempPatchDirectoryRelativeToLoadpoint;
		}
		else
		{
			throw new Exception(
                "The patch installation temp directory is not set." +
                " Installation will abort.");
		}
	}
	

	/**
	 * Returns null when the named zip is not in the content zip. The content zip is always closed,
	 * and if opening it throws, there is nothing to close.
	 */
	private List<File> extractSpecifiedZipInConentZipIntoInstall(String zipFileName)throws Exception
	{
		// Access the content zip file
        ZipFile contentZipFile = new ZipFile(Utilities.getContentZipFile());
        List<File> fileList = null;

		try {
			 // Zip entry names always use "/", whatever the platform's separator.
			 ZipEntry zipEntry = contentZipFile.getEntry(getTempPatchDirectoryRelativeToLoadpoint() + "/" + zipFileName);
			// because this optional check for null and ignore	
			if(zipEntry!=null)
			{	
		        fileList = extractSpecifiedZipEntryInContentZipFileToInstall(
		        		contentZipFile, zipEntry);
			}	
			else
			{
				System.out.println("No "+zipFileName+" found in patch content.");
			}
		}
		finally {
			if (contentZipFile != null) {
				contentZipFile.close();
			}
		}
		
		return fileList;
	}

	private void executeCustomTeamTargets(String target) throws Exception {
		new AntCustomTeamTargets(
    		ParseInputArgumentsObj.getJavaHome(),
    		ParseInputArgumentsObj.getInstallDir(),
    		ParseInputArgumentsObj.getAntDebug(),
    		ParseInputArgumentsObj.getAntVerbose(),
    		ParseInputArgumentsObj.getAntOpts())
			.executeCustomTeamTargetsProperties(
		    target
			);
	}
	
	/**
	 * clean up if any issue or error occurs during installation
	 * @throws IOException 
	 */

	protected void cleanUp() throws IOException {
		Cleanup cleanup = new Cleanup(ParseInputArgumentsObj.getInstallDir());
        cleanup.cleanup();
	}
	
	/**
	 * Run the installation 
	 * @throws Exception
	 */
	public void bootstrapTempPatchCode() throws Exception
	{
		Utilities.displayResourceString(LocaleUtilities.localize(
				tpatchResource.class,
				"66", null));
		
		boolean status = false;
  		
		try
		{
			try
			{
				// If no custom team code is found, we assume its not used and don't error out
				if(extractSpecifiedZipInConentZipIntoInstall(customInstallerContentZip) != null)
				{
					executeCustomTeamTargets("preExtractValidation");
				}
				else
				{
					System.out.println("Skipping additional validation because customInstallerContent.zip was not found.");
				}
			}
			catch (Exception e)
			{
				cleanUp();
				throw new Exception(e);
			}
			
			//apply all the jar / dar / tar jardiff in content zip
			//to the corresponding jar / dar / tar file installed into the codebase
			List<File> jarDarTarDiffs = extractSpecifiedZipInConentZipIntoInstall(directContentZip);
			
			if(jarDarTarDiffs != null)
			{
				applyJardiffToInstalledOrExtractedFilesFromdirectContentZip(jarDarTarDiffs);
			}
			else
			{
				System.out.println("Skipping application of jardiff to directContent.zip as it was not found.");
			}
	  		
	  		status = true;
		} finally
		{
			// the status message is only shown once the bootstrap succeeded
			if (status)
			{
	  			String statusPhrase = (status==true) ? "67": "68";
	  			Utilities.displayResourceString(LocaleUtilities.localize(
	                tpatchResource.class, statusPhrase, null));
			}
		}
	}

}
