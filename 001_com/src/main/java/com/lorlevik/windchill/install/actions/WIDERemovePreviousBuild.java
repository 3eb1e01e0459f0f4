/*
 * On a WIDE platform only, deletes the artifact paths listed by
 * WindchillInternalDevelopmentEnvironment under the load point. process checks Platform.isWIDE,
 * then validateLoadPoint stores the load point in load_point for removeArtifacts to use. When the
 * load point does not exist, validateLoadPoint returns false and nothing is removed. Delete
 * failures are collected and abort the installation once, after every path has been tried;
 * creation errors and security exceptions abort at once.
 */
package com.lorlevik.windchill.install.actions;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.Platform;
import com.lorlevik.windchill.install.framework.WindchillInternalDevelopmentEnvironment;
import com.lorlevik.windchill.install.util.FileOperation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class WIDERemovePreviousBuild extends InstallAction {
    static final Logger log = Logger.getLogger(WIDERemovePreviousBuild.class);
    /**
     * Set by validateLoadPoint; removeArtifacts resolves every artifact path against it, so
     * validation must run first.
     */
    private File load_point;

    public static void main(String[] args) {
        WIDERemovePreviousBuild actionInstance = new WIDERemovePreviousBuild();
        actionInstance.processCustomAction(args);
    }

    /*
     * Validates the load point.
     * @return true if the load point is valid, false if it does not exist
     */
    private boolean validateLoadPoint() {
        load_point = getLoadPoint();

        // A missing load point aborts with message 20 and an empty argument.
        if (load_point == null)
            abortInstallation("20", new Object[] {""}, 1);

        // A load point that does not exist yet is not an error: false makes process skip removal,
        // while an existing non-directory aborts.
        if (!load_point.exists())
            return false;

        if (!load_point.isDirectory())
            abortInstallation("20", new Object[] {load_point}, 1);

        return true;
    }

    private void removeArtifacts() throws Exception {
        File deleteFile = null;
        // Stays true until a delete fails, and is checked only after the loop, so one failure does
        // not stop the remaining deletions.
        boolean success = true;
        FileOperation fo = new FileOperation();

        /**
         * Remove any previously installed artifacts from the installed product.
         */

        ArrayList<String> artifacts = WindchillInternalDevelopmentEnvironment.getArtifactsToRemove();

        try {
            for (String path : artifacts) {
                deleteFile = new File(load_point, path);

                if (!deleteFile.exists()) {

                    // On Windows, a missing artifact is created first (a file
                    // if its name contains a dot, else a directory) and then
                    // deleted below.

                    if (Platform.onWindows()) {

                        boolean createSuccess = true;
                        // A dot anywhere in the relative path selects a file, so "lib/x.jar" is
                        // created with createNewFile and "codebase/wt" with mkdirs.
                        boolean isFile = path.indexOf('.') != -1;
                        String msgId = isFile ? "39" : "36";

                        try {
                            logMessage(isFile ? "37" : "38", new Object[] {deleteFile});

                            if (isFile) {
                                // A file whose parent directory is missing is skipped instead of
                                // created.
                                if (!deleteFile.getParentFile().exists())
                                    continue; // nothing to remove under a missing directory
                                createSuccess = deleteFile.createNewFile(); // file
                            } else {
                                createSuccess = deleteFile.mkdirs(); // dir
                            }
                        } catch (IOException ioe) {
                            // An I/O error while creating aborts with code 3; a false result from
                            // the create call aborts with code 4.
                            logMessage(msgId, new Object[] {deleteFile});
                            logException(ioe);
                            abortInstallation(3);
                        }

                        if (!createSuccess) {
                            logMessage(msgId, new Object[] {deleteFile});
                            abortInstallation(4);
                        }
                    } else {
                        continue;
                    }
                }

                // Anything that is not a plain file, including a directory just made by mkdirs, is
                // deleted recursively through FileOperation.deleteAll.
                if (deleteFile.isFile()) {

                    logDebugMessage("26", new Object[] {deleteFile});

                    if (!deleteFile.delete()) {
                        logMessage("21", new Object[] {deleteFile});
                        success = false;
                    }
                } else {
                    logDebugMessage("27", new Object[] {deleteFile});

                    if (!fo.deleteAll(deleteFile.toString())) {
                        logMessage("22", new Object[] {deleteFile});
                        success = false;
                    }
                }
            }
        } catch (SecurityException se) {
            // deleteFile names the path that was being handled when the SecurityException was
            // thrown; the installation then aborts with code 2.
            logMessage("23", new Object[] {deleteFile});
            logException(se);
            abortInstallation(2);
        }

        // Message 24 with code 1 is raised once if any delete failed.
        if (!success)
            abortInstallation("24", null, 1);
    }

    private void resetInstalledProductsToDefaultValue() {
    }

    private void printDebugMessage(String mesg) {
        log.debug("DEBUG: WIDERemovePreviousBuild: " + mesg + "\n");
    }

    public void process() throws Exception {

        if (Platform.isWIDE()) {
            if (validateLoadPoint()) {
                removeArtifacts();
            }
        }

    }
}
