package com.lorlevik.windchill.install.tpatch;

import java.io.IOException;

public class BootstrapAndExtractController {

	/**
	 * needed throughout this class
	 */
	private ParseInputArguments ParseInputArgumentsObj = null;


	/**
	 * CTOR
	 * @param inputArguments
	 */
	public BootstrapAndExtractController(ParseInputArguments inputArguments)
	{
		this.ParseInputArgumentsObj = inputArguments;
	}
	
	/**
	 * Getter to get parseObj also used by derived classes
	 * @return
	 */
	protected ParseInputArguments getParseInputArgumentsObj()
	{
		return this.ParseInputArgumentsObj;
	}
	




	/**
	 * Steps involved in extracting the contents
	 */
	protected void executeExtractAndCreateAssembliesList() throws Exception
	{
		Extract extractObj = new Extract(ParseInputArgumentsObj);
		extractObj.extractFilesInContentZipToInstallationDir();
	}

	
    /**
     * Install pre-code changes
     * @throws Exception 
     */
    private void executeBootstrap() throws Exception {
        Bootstrap bootstrapObj = new Bootstrap(ParseInputArgumentsObj);
        bootstrapObj.bootstrapTempPatchCode();
    }
    
    /**
	 * Extracts the content zip to the temp directory
     * @throws IOException 
	 */
	private void extractContentZipToTempDir() throws IOException
	{
		Extract extractObj = new Extract(ParseInputArgumentsObj);
		extractObj.extractContentZipToTempDir();
	}
	
	/**
	 * Creates a temporary directory for the current installation.
	 * @throws IOException 
	 *
	 */
	private void createTempDirectory() throws IOException
	{
		TempFolderManager tempFolderManagerObj = new TempFolderManager();
		tempFolderManagerObj.manageTemporaryDirectory();
	}
    
    
    private void extractScripts() throws Exception {
        Extract extractObj = new Extract(ParseInputArgumentsObj);
        extractObj.extractExecutableScriptsToTempDir();

    }
    public void extractExecutableScripts() throws Exception
    {
        // extract scripts to temp dir
        createTempDirectory();
        extractScripts();
    }

	/**
	 * Sets up the extraction steps
	 */
	protected void executeBootstrapAndExtractSetup() throws IOException
	{
		// Extract the content zip to the temp directory
		extractContentZipToTempDir();
	}
	
	/**
	 * Perform the Installation Steps
	 * @throws Exception
	 */	
	public void executeBootstrapAndExtract() throws Exception
	{	
        // The content zip is extracted to the temp dir first. Bootstrap validation and diff
        // application then run before the main extraction into the installation directory.
        executeBootstrapAndExtractSetup();
		executeBootstrap();
		executeExtractAndCreateAssembliesList();
	}

}
