/*
 * Removes the temp patch's working directories: the temp directory tracked by TempFolderManager
 * and the patch folder under installer/tpatch in the install directory. Each deletion skips a
 * missing directory with a console note, and a false result from deleteAll is only logged, not
 * thrown. Bootstrap calls it after a failed pre-extract validation, and the supplemental install
 * calls it before and after its steps.
 */
package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.util.FileOperation;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;
import java.io.IOException;

/**
 * Cleanup the installation by deleting the temp folder
 * 
 *
 */
public class Cleanup {
    
    /**
     * Wind Chill installation Directory
     */
    private File installDir = null;
    
    /**
     * File Separator
     */
    private String fileSeperator = File.separator;
    
    /**
     * Constructor
     * 
     * @param installDir
     */
    public Cleanup(File installDir) {
        // Must be non-null before deleteTempPatchInstallationDirectory runs, since that method
        // calls toString on it.
        this.installDir = installDir;
    }
    /**
     * Delete the temp patch installation/clean directories
     * @throws IOException
     */
    public void cleanup() throws IOException {
        
        Utilities.displayResourceString(LocaleUtilities.localize(
                       tpatchResource.class,
                       "113", null));
        
        // The temp directory goes first, then the installation directory; each step checks
        // existence itself, so either may already be gone.
        deleteTempPatchTempDirectory();
        deleteTempPatchInstallationDirectory();
        
        Utilities.displayResourceString(LocaleUtilities.localize(
               tpatchResource.class,
               "114",null));
    }

    /**
     * Delete the temp patch temp directory
     * @throws IOException
     */
    public void deleteTempPatchTempDirectory() throws IOException {
        // delete the temporary patch staging directory only if the directory
        // exists; otherwise return
        if (TempFolderManager.getTempPatchTempDir() != null && (TempFolderManager.getTempPatchTempDir()
                .exists()))
        {
            // The directory is looked up from TempFolderManager on each use rather than stored, so
            // this reflects whatever it currently holds.
            Log.logMessage(tpatchResource.class, "32", new Object[] { TempFolderManager.getTempPatchTempDir()
                    .toString() });
            FileOperation deletePatchDirectory = new FileOperation();
            // The boolean only selects which log message is written; cleanup carries on either
            // way.
            boolean removeDirectoryStatus = deletePatchDirectory
                    .deleteAll(TempFolderManager.getTempPatchTempDir()
                            .toString());
            if (removeDirectoryStatus) {
                Log.logMessage(tpatchResource.class, "33", null);
            } else {
                Log.logMessage(tpatchResource.class, "97", null);
            }
        } else {
            // A null or missing temp directory is treated as nothing to clean rather than as an
            // error.
            System.out.println("Skipped cleaning temporary patch directory as it doesn't exist.");
        }
    }
    
    /**
     * Delete the temp patch installation directory
     * @throws IOException
     */
    public void deleteTempPatchInstallationDirectory() throws IOException {
        // Built with the platform separator, e.g. install dir /opt/wc and patch name TP1 give
        // /opt/wc/installer/tpatch/TP1.
        String tempPatchInstallationDirectory = installDir.toString()+ fileSeperator+"installer"+fileSeperator
                +"tpatch"+ fileSeperator+Utilities.getTempPatchName();
        File tempPatchInstallFile = new File(tempPatchInstallationDirectory.toString());
        if (tempPatchInstallFile.exists()) {
            Log.logMessage(tpatchResource.class, "98", new Object[] { tempPatchInstallFile});
            FileOperation deleteTPDirectory = new FileOperation();
            boolean removeDirectoryStatus = deleteTPDirectory
                    .deleteAll(tempPatchInstallationDirectory);
            if (removeDirectoryStatus) {
                Log.logMessage(tpatchResource.class, "99", null);
            } else {
                Log.logMessage(tpatchResource.class, "100", null);
            }
        } else {
            System.out.println("Skipped cleaning temporary patch installation directory as it doesn't exist.");
        }
    }

}
