/*
 * Installs patch content into the safe area: the inherited step unpacks the content zip and
 * returns the assembly zips, and each zip that the inherited decideExtractAssemblyZip accepts is
 * read twice, once to copy its entries into wtSafeArea/ptcCurrent and once to unpack its .jardiff
 * and .ptctardiff entries through the temp folder.
 */
package com.lorlevik.windchill.install.safearea;

import com.lorlevik.windchill.install.tpatch.Extract;
import com.lorlevik.windchill.install.tpatch.ParseInputArguments;
import com.lorlevik.windchill.install.tpatch.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class SafeAreaExtract extends Extract {
    
    public SafeAreaExtract(ParseInputArguments parseInputArgumentsObj) {
        super(parseInputArgumentsObj);
    }
    
    public void extractFilesInContentZipToInstallationDir() throws Exception{
        List<File> tempDirZipFiles = extractContentZipInTempDirToInstallationDir();
        for(File tempDirZipFile : tempDirZipFiles){
            if(decideExtractAssemblyZip(tempDirZipFile)){
            	Utilities.displayResourceString("Extracting any required files in: " + tempDirZipFile + " to " + SafeAreaUtilities.getSafeAreaPtcCurrentDir(getParseInputArgumentsObj().getInstallDir()).toString());
                // Each pass opens a fresh FileInputStream because a ZipInputStream reads forward
                // only; this pass runs first, and an IOException from it skips the second pass and
                // the success message.
                extractZipExtractedFromContentZipToSafeAreaDirExceptJarAndPtcTarFiles(tempDirZipFile);
                extractJarAndPtcTarFilesFromZipExtractedFromContentZipToSafeAreaDir(tempDirZipFile);
                Utilities.displayResourceString("Successfully extracted any required files in: " + tempDirZipFile + " to " + SafeAreaUtilities.getSafeAreaPtcCurrentDir(getParseInputArgumentsObj().getInstallDir()).toString());
            }
        }
    }
    
    /**
     * Entries are installed only where a file of the same name already exists under
     * wtSafeArea/siteMod.
     */
    public List<File> extractZipExtractedFromContentZipToSafeAreaDirExceptJarAndPtcTarFiles(File tempDirZipFile) throws IOException{
        return new SafeAreaExtractionUtilities(getParseInputArgumentsObj()).extractUsingZipFileInputStreamToSafeAreaDir(new FileInputStream(tempDirZipFile), getParseInputArgumentsObj().getInstallDir());
    }
    
    public List<File> extractJarAndPtcTarFilesFromZipExtractedFromContentZipToSafeAreaDir(File tempDirZipFile) throws IOException{
        return new SafeAreaHandleJarAndPtcTarFile(getParseInputArgumentsObj()).extractUsingZipFileInputStreamToSafeAreaUsingTempDir(new FileInputStream(tempDirZipFile), getParseInputArgumentsObj().getInstallDir());
    }
}
