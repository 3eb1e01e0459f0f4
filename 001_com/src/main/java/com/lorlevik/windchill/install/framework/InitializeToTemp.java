package com.lorlevik.windchill.install.framework;

import com.lorlevik.windchill.install.util.FileOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;

/**
 * Copies the installer data and docs into a local extraction directory.
 */
public class InitializeToTemp {
    
    /** Log4j logger */
    static final Logger LOGGER = Logger.getLogger(InitializeToTemp.class);

    /** Flag indicating if installer files have already been copied to temp dir */
    private static boolean filesCopiedToTemp_ = false;

    /** Local dir for back up of installer data */
    private static String  TEMP_INSTALLER_DATA_DIR = null;
    
    /** Local dir for back up of Docs */
    private static String  TEMP_DOCS_DIR = null;

    /*
     * Sets up the InstallerData and Docs directories in the extraction directory, extracting the installer data first
     * for web installs. Runs only once.
     * 
     * @param variableAccess Used to access various variables and information needed to initialize the installer.
     * 
     * @throws InstallFrameworkException if there is a problem creating the temporary directories.
     */
    public static synchronized void init(VariableAccess variableAccess) throws InstallFrameworkException {

        // The method is synchronized, so concurrent callers wait, and only the first completed run
        // does any work.
        if (filesCopiedToTemp_)
            return;

        // For a launch dir of "/m/d/p/q/r", tempData resolves to "/m/d/InstallerData" and tempDocs
        // to "/m/Docs".
        String tempData = variableAccess.getVariable("$INSTALLER_LAUNCH_DIR$") + "/../../../InstallerData";
        String tempDocs = variableAccess.getVariable("$INSTALLER_LAUNCH_DIR$") + "/../../../../Docs";

        String tempDir = variableAccess.getVariable("$INSTALLER_TEMP_DIR$");
        String logDir = variableAccess.getVariable("$INSTALLER_LAUNCH_DIR$");
        String extractDir = "";
        // If the user dir holds setup.exe or setup.bin, files are extracted one level up. For
        // example, "/m/setup" becomes "/m/setup/..".
        if (startDirIncludesOS(variableAccess.getVariable("$prop.user.dir$"))) {
            extractDir = variableAccess.getVariable("$prop.user.dir$") + "/..";
        }
        else {
            extractDir = variableAccess.getVariable("$prop.user.dir$");
        }
        
        // This will check if the variable WC.ifw.isWebInstall is set. If set, as true, then isWebInstall
        // will be true here.
        String isWebInstallString = variableAccess.getVariable("WC.ifw.isWebInstall");
        String isWebInstallPropString = variableAccess.getVariable("prop.WC.ifw.isWebInstall");
        String isWebInstall = null;
        // Either variable equal to "true", ignoring case, enables web install. The result is
        // written back to WC.ifw.isWebInstall so later readers need only that name.
        if ((isWebInstallString != null && isWebInstallString.equalsIgnoreCase("true")) || 
            (isWebInstallPropString != null && isWebInstallPropString.equalsIgnoreCase("true"))   ) {
            isWebInstall = "true";
            variableAccess.setVariable("WC.ifw.isWebInstall", "true" );
        }

        // we want to extract InstallerData
        if (isWebInstall != null && isWebInstall.equalsIgnoreCase("true")) {
            ZipFile zFile = null;
            try {
                // extract the Resource1.zip file
                zFile = new ZipFile(extractDir + "/InstallerData/Disk1/InstData/Resource1.zip");
                ZipEntry zEntry = null;

                // loop through the 'installer' directory in the zip file and look for our Java jar
                Enumeration enum1 = zFile.entries();
                String entryName = "";
                // The whole listing is scanned, and the last entry ending with the jar name wins.
                while (enum1.hasMoreElements()) {
                    entryName = enum1.nextElement().toString();

                    // remember the entry of the Java jar
                    if (entryName.endsWith("InstallerData_zg_ia_sf.jar")) {
                        zEntry = zFile.getEntry(entryName);
                    }
                }

                // copy the Java jar to the extraction directory
                InputStream in = zFile.getInputStream(zEntry);
                FileOutputStream out = new FileOutputStream(extractDir + "/InstallerData_zg_ia_sf.jar");
                try {
                    redirectStream(in, out);
                } finally {
                    try {
                        out.close();
                    } finally {
                        in.close();
                    }
                }
            }
            catch (Exception e) {
                // A failure is only logged, and the second extraction step is still attempted.
                Log.logMessage(frameworkResource.class, "35", new Object[] { e });
            }
            finally {
                closeQuietly(zFile);
            }

            ZipFile zf = null;
            try {
                // extract all files out of InstallerData_zg_ia_sf.jar
                zf = new ZipFile(extractDir + "/InstallerData_zg_ia_sf.jar");
                Enumeration zes = zf.entries();

                // create directory for InstallerData
                File f1 = new File(extractDir + "/InstallerData/Disk1/InstallerData/instreg");
                f1.mkdirs();

                // extract InstallerData to that InstallerData directory
                while (zes.hasMoreElements()) {
                    String ze = zes.nextElement().toString();
                    InputStream i = zf.getInputStream(zf.getEntry(ze));
                    // Directory entries are created under both InstallerData and
                    // Disk1/InstallerData. File entries go only under Disk1/InstallerData and are
                    // copied across afterwards.
                    if (ze.endsWith("/")) {
                        // An entry resolving outside the base directory throws, which ends the
                        // loop; the remaining entries are not extracted.
                        File f2 = resolveEntry(extractDir + "/InstallerData/", ze);
                        File f3 = resolveEntry(extractDir + "/InstallerData/Disk1/InstallerData/", ze);
                        f2.mkdirs();
                        f3.mkdirs();
                    }
                    else {
                        FileOutputStream outSF = new FileOutputStream(
                                resolveEntry(extractDir + "/InstallerData/Disk1/InstallerData/", ze));
                        try {
                            redirectStream(i, outSF);
                        } finally {
                            outSF.close();
                        }
                    }
                }

                // force a copy to InstallerData on top of extracted InstallerData
                runInitCopy(
                        extractDir + "/InstallerData/Disk1/InstallerData/",
                        extractDir + "/InstallerData/");
            }
            catch (Exception io) {
                Log.logMessage(frameworkResource.class, "35", new Object[] { io });
                io.printStackTrace();
            }
            finally {
                closeQuietly(zf);
            }
        }

        // These variables and static fields are set whether or not extraction succeeded.
        variableAccess.setVariable("WC.testOutput.extractionDir", extractDir);
        variableAccess.setVariable("WC.ifw.temp.installerDataDir", extractDir + "/" + "InstallerData");
        variableAccess.setVariable("WC.ifw.temp.docsDir", extractDir + "/" + "Docs");
        TEMP_INSTALLER_DATA_DIR = extractDir + "/" + "InstallerData";
        TEMP_DOCS_DIR = extractDir + "/" + "Docs";

        // Copy instreg, InstallerData and Docs into the extraction directory.
        boolean instreg = runInitCopy(tempData + "/instreg", extractDir + "/InstallerData" + "/instreg");

        boolean installerData = runInitCopy(tempData, extractDir + "/InstallerData");

        // Docs are optional; a missing source counts as success.
        boolean docs= true;
        if (new File(tempDocs).exists()) {
           docs = runInitCopy(tempDocs, extractDir + "/" + "Docs");    
        }


        // the last failed copy determines the reported directory
        String dir = null;
        if (!instreg) {
            dir = extractDir + "/InstallerData" + "/instreg";
        }
        if (!installerData) {
            dir = extractDir + "/InstallerData";
        }
        if (!docs) {
            dir = extractDir + "/" + "Docs";
        }

        // At most one message is logged, naming a single directory even when several copies
        // failed.
        if (dir != null) {
            Log.logMessage(frameworkResource.class, "34", new Object[] { dir });
        }

        // Set even after failed copies, so later calls do not retry.
        filesCopiedToTemp_ = true;
    }

    /**
     * Resolves a zip entry name against a base directory, requiring the result to stay inside that directory.
     * 
     * @param baseDir
     *            directory the entry is extracted into
     * @param entryName
     *            name of the zip entry
     * @return the resolved file
     * @throws IOException
     *             if the entry would resolve outside the base directory
     */
    private static File resolveEntry(String baseDir, String entryName) throws IOException {
        // Canonical forms resolve ".." and links before the check. Path.startsWith compares whole
        // name elements, so "/a/bc" does not count as inside "/a/b".
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath())) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    /**
     * Closes a zip file if it is open, logging any failure to close it.
     */
    private static void closeQuietly(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (IOException e) {
                LOGGER.debug("Error closing zip file", e);
            }
        }
    }

    /**
     * Redirect an input stream to an output stream.
     * 
     * @param input
     *            InputStream
     * @param output
     *            OutputStream
     */
    private static void redirectStream(InputStream input, OutputStream output) throws IOException {
            // Both streams are held locked for the whole copy, read in 256-byte chunks. Neither
            // stream is closed here.
            synchronized (input) {
            synchronized (output) {
                int read = 0;
                byte[] buffer = new byte[256];
                // Only -1 ends the loop; a zero-length read just repeats.
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            }
        }
    }

    /**
     * The installer backsup a sub-directory of Docs. This returns the location of that directory.
     * 
     * @return String
     */
    public static String getTempDocsDir() {
        // null until init has run.
        return TEMP_DOCS_DIR;
    }

    /**
     * The installer backsup a sub-directory of InstallerData. This returns the location of that directory.
     * 
     * @return String
     */
    public static String getTempInstallerDataDir() {
        // null until init has run.
        return TEMP_INSTALLER_DATA_DIR;
    }
    /**
     * Checks whether the start directory contains a setup.exe or setup.bin launcher.
     *
     * @return <code>true</code> if either launcher exists in the start directory.
     */
    private static boolean startDirIncludesOS(String startDir) {
            File setupEXEfile = new File(startDir);
            setupEXEfile = new File(startDir, "setup.exe");
            File setupBINfile = new File(startDir, "setup.bin");

            // Only these two launcher names are checked; other contents of the directory are
            // ignored.
            if (setupEXEfile.exists() || setupBINfile.exists()) {
                return true;
            } else {
                return false;
            }
    }

    /**
     * Copies everything from the source directory into the destination directory, creating the destination first.
     * @param sourceDirStr String source directory to copy from
     * @param destDirStr String destination where files should be copied to
     * @return <code>true</code> if the copy succeeded
     */
    private static boolean runInitCopy(String sourceDirStr, String destDirStr) {

        FileOperation fileOperation  = null;
        File sourceDir  = null;
        File destDir = null;
        boolean rval = false;

        int idx = 0;
        try {
            destDir = new File(destDirStr);
            // Canonicalizing can throw IOException, which is caught below and reported as false.
            destDir = destDir.getCanonicalFile();

            sourceDir = new File(sourceDirStr);
            sourceDir = sourceDir.getCanonicalFile();
            
            // The mkdirs result is ignored; an existing destination is acceptable, and copyAll's
            // outcome decides the return value.
            destDir.mkdirs();           
            fileOperation = new FileOperation();
            rval = fileOperation.copyAll(sourceDir.getPath(), destDir.getPath());
        } catch (IOException e) {
            if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Error during init");
                // The stack trace prints at every log level; only the debug line depends on it.
                e.printStackTrace();
        }
        return rval;
    }
   
}
