package com.lorlevik.windchill.install.supplemental.ant;

import com.lorlevik.windchill.install.tpatch.ant.AntRebuildCCSDsuZip;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * A class for running Ant to update the includes of the CCS DSU bom
 * 
 */
public class AntCCSDsuIncludesFileUpdate
		extends
			AntRebuildCCSDsuZip {
	
	/**
	 * CTOR
	 * 
	 * @param javaHome
	 *            the location of Java to use for Ant
	 * @param windchillHome
	 *            the location of the Windchill Installation
	 */
	public AntCCSDsuIncludesFileUpdate(File javaHome, File windchillHome) {
		super(javaHome, windchillHome);
	}
	
	/**
	 * CTOR
	 * 
	 * @param javaHome
	 *            the location of Java to use for Ant
	 * @param windchillHome
	 *            the location of the Windchill Installation
	 * @param antDebug
	 *            Should Ant be executed in debug mode
	 * @param antVerbose
	 *            Should Ant be executed in verbose mode
	 */
	public AntCCSDsuIncludesFileUpdate(File javaHome, File windchillHome,
			boolean antDebug, boolean antVerbose) {
		super(javaHome, windchillHome, antDebug, antVerbose);
	}
	
	/**
	 * CTOR
	 * 
	 * @param javaHome
	 *            the location of Java to use for Ant
	 * @param windchillHome
	 *            the location of the Windchill Installation
	 * @param antDebug
	 *            Should Ant be executed in debug mode
	 * @param antVerbose
	 *            Should Ant be executed in verbose mode
	 * @param antOpts
	 *            ANT_OPTS environment variable value
	 */
	public AntCCSDsuIncludesFileUpdate(File javaHome, File windchillHome,
			boolean antDebug, boolean antVerbose, String antOpts) {
		super(javaHome, windchillHome, antDebug, antVerbose, antOpts);
	}
	
	/**
	 * Generates the properties to use for ant task.
	 * The createCCSDsuZip step is skipped through a skip property.
	 * @param dsuZipFile
	 *            - the file passed as ccsdsubom_include
	 * @return java.util.Properties
	 * @throws IOException
	 *             caused by an IO exception
	 */
	@Override
	protected Properties generateRebuildCCSJarsProperties(File dsuZipFile)
			throws IOException {
		
		// These properties stand in for the parent's. The skip flag makes the createCCSDsuZip step
		// skip, and the file's canonical path is passed as ccsdsubom_include.
		String installFilesMaintPropertyName = "install.files.maint";
		String installFilesMaintPropertyValue = "true";
		
		String dsuZipVerPropertyName = "ccsdsubom_include";
		// getCanonicalPath can throw IOException, for example when the path cannot be resolved on
		// the file system.
		String dsuZipFileCanonicalPath = dsuZipFile.getCanonicalPath();
		
		String skipPropertyName = "createCCSDsuZip.skip";
		String skipPropertyValue = "true";
		
		Properties props = new Properties();
		props.put(installFilesMaintPropertyName, installFilesMaintPropertyValue);
		props.put(dsuZipVerPropertyName, dsuZipFileCanonicalPath);
		props.put(skipPropertyName, skipPropertyValue);
		
		return props;
	}
    
    /**
     * Execute Ant to update the CCS DSU includes file
     */
    public void executeCCSDsuIncludesFileUpdate() throws Exception
    {
    	// This reuses the inherited rebuild run. Only the overridden property generation differs
    	// from the parent.
    	executeRebuildCCSJars();
    }
}
