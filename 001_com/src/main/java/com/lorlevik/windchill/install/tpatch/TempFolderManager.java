package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.util.FileOperation;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;
import java.io.IOException;

/**
 * The TempFolderManager class provides methods to create the temporary
 * directory for holding the temp patch. Any existing temp patch temp
 * directory is deleted before a new one is created, so that each install
 * starts clean.
 */

public class TempFolderManager {

    /**
     * Both directories are static and shared by all instances. Any new instance resets
     * systemTempDir.
     */
    private static File systemTempDir = null;
    private static File tempPatchTempDir = null;

    /*
     * Singleton instance of this object.
     */
    private static final TempFolderManager TempFolderManagerObj = new TempFolderManager();

    /**
     * Returns the instance created at class load, whose constructor already set systemTempDir.
     */
    public static TempFolderManager getTempPatchInstallerManageTempFolderObj() {
	return TempFolderManagerObj;
    }

    /**
     * The constructor is public, so each new instance overwrites the shared systemTempDir with
     * java.io.tmpdir.
     */
    public TempFolderManager() {
	String systemTempDirectory = System.getProperty("java.io.tmpdir");
	systemTempDir = new File(systemTempDirectory);
    }

    /**
     * Creates the temp patch temp directory. The temp patch temp directory has
     * prefix <code> tp_ </code> added to the <code> temp patch name </code>.
     * 
     * @throws IOException
     *             indicating the failure to create a new temp patch temp
     *             directory, including when it already exists.
     */
    public void createTempPatchTempDir() throws IOException {
    // Requires setTempPatchTempDir to have run, otherwise tempPatchTempDir is null.
    System.out.println("Creating " + tempPatchTempDir.toString());
	
	// mkdirs returns false when the directory already exists. This is why manageTemporaryDirectory
	// deletes it first.
	if (tempPatchTempDir.mkdirs()) {
		Log.logMessage(tpatchResource.class, "11", new Object [] {tempPatchTempDir.toString()});
		return;
	}
	else {
		throw new IOException (com.lorlevik.windchill.structconf.util.LocaleUtilities.localize(tpatchResource.class, "12", new Object [] {tempPatchTempDir.toString()}));
	}
    }

    /**
     * Deletes the temp patch temp directory.
     * 
     * @throws IOException
     *             indicating failure to delete the pre-existing temp patch
     *             directory.
     */

    public static void deleteTempPatchTempDirIfExists() throws IOException {
    // Requires setTempPatchTempDir to have run, otherwise tempPatchTempDir is null.
    System.out.println("Deleting " + tempPatchTempDir.toString());
	boolean isSuccess = false;
	// An absent directory is not an error; nothing is done.
	if (tempPatchTempDir.exists()) {
		FileOperation fo = new FileOperation();
	    isSuccess = fo.deleteAll(tempPatchTempDir.toString());
	    if (!isSuccess) {
		throw new IOException (com.lorlevik.windchill.structconf.util.LocaleUtilities.localize(tpatchResource.class, "86",new Object [] {tempPatchTempDir.toString()}));
	    }
	    System.out.println("Sucessfully deleted " + tempPatchTempDir.toString());
	}
    }

    /**
     * Get the temp patch name from the temp patch properties.
     */
    public static String getTempPatchName() throws IOException {
	String tempPatchName = TpPropsValidator.getInstance().getTempPatchProperty("tp.name"); 
	return tempPatchName;
    }

    /**
     * Return the temp patch temp directory: -Directory prefix added to the
     * temp patch name.
     */
    public static File getTempPatchTempDir() {
	return tempPatchTempDir;
    }

    /**
     * Get the system temp directory.
     */
    public static File getSystemTempDir() {
	return systemTempDir;
    }

    /**
     * Set the temp patch temp directory.
     * 
     * @throws IOException indicating failure to read the temp patch name.
     */
    public void setTempPatchTempDir() throws IOException {
	// For example, a temp dir "/tmp" with tp.name "P1" gives "/tmp/tp_P1".
	String tpTempDirPath = getSystemTempDir() + File.separator
		+ "tp_" + getTempPatchName(); 
	tempPatchTempDir = new File(tpTempDirPath);
    }

    /**
     * Deletes the existing temp patch temp directory if it exists, then creates
     * a new temp patch directory for a clean install start.
     */
    public void manageTemporaryDirectory() throws IOException {
	Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "118", null));
	// The order is required. The path must be set before the delete, and the old directory must be
	// gone before creation, or creation throws.
	setTempPatchTempDir();
	deleteTempPatchTempDirIfExists();
	createTempPatchTempDir();
	Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "119", null));
    }
}
