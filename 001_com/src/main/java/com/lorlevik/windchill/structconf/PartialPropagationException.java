package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * StructConfManagerException thrown when an error occurs during the propagation
 * phase after some target files were already written. It has a message and the
 * root causing exception.
 */
public class PartialPropagationException extends PropagationException {

    static final Logger log = Logger.getLogger(PartialPropagationException.class);
    
    // map the successfully written target files to a boolean flag
    private HashMap successfullyWritten_ = new HashMap(13);
    
    private HashMap backupFiles_ = new HashMap(13);

    PartialPropagationException(HashMap propagatedDFFiles, HashMap backupFiles,
            Throwable e) {

        super(LocaleUtilities.localize(structconfResource.class, "82", null), e);
        // Keeps the caller's maps themselves, so later changes by the caller show through. Null
        // maps make the getters throw.
        successfullyWritten_ = propagatedDFFiles;
        backupFiles_ = backupFiles;
    }

    /**
     * Get the list of files which have been successfully changed.
     * 
     * @return an array of File which have been successfully changed
     */
    public File[] getChangedTargetFiles() {
        ArrayList results = new ArrayList();
        for (Iterator i = successfullyWritten_.keySet().iterator(); i.hasNext();) {
            File df = (File) i.next();

            Boolean wasWritten = (Boolean)successfullyWritten_.get(df);
            // Only files flagged true count. A false or missing flag sends the file to
            // getUnwrittenTargetFiles, so the two arrays split the key set between them.
            if (wasWritten != null && wasWritten.booleanValue()) {
                results.add(df);
            }
        }

        File[] resultArray = new File[results.size()];
        return (File[])results.toArray(resultArray);
    }
    
    /**
     * Gets the list of files for which the change was not successfully
     * completed.
     * 
     * @return an array of File which were not changed
     */
    public File[] getUnwrittenTargetFiles() {
        ArrayList results = new ArrayList();
        for (Iterator i = successfullyWritten_.keySet().iterator(); i.hasNext();) {
            File df = (File) i.next();

            Boolean wasWritten = (Boolean)successfullyWritten_.get(df);
            if (wasWritten == null || !wasWritten.booleanValue()) {
                results.add(df);
            }
        }

        File[] resultArray = new File[results.size()];
        return (File[])results.toArray(resultArray);
    }
    
    /**
     * Get the backup file created for a particular target file.
     * 
     * @param df
     *            the desired target file
     * @return the file corresponding to the backup file for the target file, or
     *         null if no such backup file or target file exists.
     */
    public File getBackupFileForTargetFile(File df) {
        // Lookup uses File.equals, so the same file under a different path spelling, relative
        // versus absolute, is not found.
        return (File)backupFiles_.get(df);
    }
    
}
