/*
 * Copies entries of an assembly zip into install-root/wtSafeArea/ptcCurrent, but only entries
 * whose path already exists under install-root/wtSafeArea/siteMod and that pass the inherited
 * validity check. Entries are handled one at a time from a single ZipInputStream; per-entry
 * failures are printed and counted so the rest still install, and one localized IOException is
 * thrown at the end if any failed.
 */
package com.lorlevik.windchill.install.safearea;

import com.lorlevik.windchill.install.tpatch.ExtractionUtilities;
import com.lorlevik.windchill.install.tpatch.ParseInputArguments;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SafeAreaExtractionUtilities extends ExtractionUtilities{
    
    public SafeAreaExtractionUtilities(ParseInputArguments parseInputArgumentsObj) {
        super(parseInputArgumentsObj);
    }
    
    public List<File> extractUsingZipFileInputStreamToSafeAreaDir(InputStream tempDirZipFileInputStream, File installDir) throws IOException {
        List<File> fileToInstallZipEntryList = new ArrayList<File>();
        ZipInputStream zipFileInputStream = null;
        int exceptionCount = 0;
        try {
            zipFileInputStream = new ZipInputStream(tempDirZipFileInputStream);
            ZipEntry zipEntry = null;
            // installZipEntryToInstallationDir reads the current entry's bytes from this same
            // stream, so it must finish before getNextEntry moves on.
            while ((zipEntry = zipFileInputStream.getNextEntry()) != null) {
                try {
                    File installedFile = installZipEntryToInstallationDir(zipFileInputStream, zipEntry, installDir);
                    if (installedFile != null) {
                        fileToInstallZipEntryList.add(installedFile);
                    }
                } catch (Exception exceptionObj) {
                    System.out.println(exceptionObj.getMessage());
                    exceptionCount++;
                }
            }
        }
        finally {
            if (zipFileInputStream != null) {
                try {
                    zipFileInputStream.close();
                } catch (IOException e) {
                	//that's ok
                }
            }
            // Thrown from finally after the stream is closed, so it reports all entry failures at
            // once; it also replaces any exception already leaving the try block.
            if (exceptionCount > 0) {
                throw new IOException(LocaleUtilities.localize(tpatchResource.class, "21", null));
            }
        }
        return fileToInstallZipEntryList;
    }
    
    public File installZipEntryToInstallationDir(ZipInputStream zipFileInputStream, ZipEntry zipEntry, File installDir) throws IOException, Exception {
        String zipEntryName = zipEntry.getName();
        // Resolves the entry under ptcCurrent and throws if the path escapes it, which the caller
        // counts as a failed entry.
        File fileToInstall = resolveInsideDir(SafeAreaUtilities.getSafeAreaPtcCurrentDir(installDir), zipEntryName);
        boolean fileToInstallValidForInstall = isFileToInstallValidForInstall(fileToInstall); 
        boolean fileToInstallInSafeAreaSiteModDir = isFileToInstallInSafeAreSiteModDir(installDir, zipEntry);
        
        // Both conditions are required; otherwise null is returned and the entry's bytes are
        // skipped by the next getNextEntry.
        if (fileToInstallValidForInstall && fileToInstallInSafeAreaSiteModDir) {
             if (isFileToInstallExisting(fileToInstall)) {
                 if (!isFileToInstallWriteable(fileToInstall)) {
                     throw new Exception(LocaleUtilities.localize(tpatchResource.class, "62",new Object[] {fileToInstall.toString() }));
                 }   
             }
             // The timestamp comparison only changes the printed message; the file is overwritten
             // either way.
             if (fileToInstall.lastModified() > zipEntry.getTime()) {
                 System.out.print("Installing: " + fileToInstall + " having timestamp ");
                 Utilities.displayTimeStamp(fileToInstall);
                 System.out.print("is newer than file to be installed ");
             } else {
                 System.out.print("Installing: " + fileToInstall + " - ");
             }
             installFile(fileToInstall, isZipEntryADirectory(zipEntry), zipFileInputStream);
             // Stamps the installed file with the entry's time, so a later run compares against
             // the patch's time rather than the copy time.
             fileToInstall.setLastModified(zipEntry.getTime());
             Utilities.displayTimeStamp(fileToInstall);
             return fileToInstall;
        }
        else {
            return null;
        }
        
    }
    
    /**
     * This method checks if the file to install has a counterpart in the safe area siteMod directory.
     **/
    protected boolean isFileToInstallInSafeAreSiteModDir(File installDir, ZipEntry zipFileEntry) {
        // Only the entry name is used, with slashes converted to the platform separator, e.g.
        // entry wt/a.xml checks install-root/wtSafeArea/siteMod/wt/a.xml.
        return SafeAreaUtilities.isFileInSafeAreaSiteModDir(installDir, zipFileEntry);
    }

    private static File resolveInsideDir(File baseDir, String entryName) throws IOException {
        // Canonical paths resolve .. segments; e.g. base /i/ptcCurrent with entry ../x gives /i/x,
        // which lacks the prefix /i/ptcCurrent/ and throws, while the trailing separator keeps a
        // sibling such as /i/ptcCurrentOld from passing.
        File target = new File(baseDir, entryName);
        String basePath = baseDir.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target directory: " + entryName);
        }
        return target;
    }
}
