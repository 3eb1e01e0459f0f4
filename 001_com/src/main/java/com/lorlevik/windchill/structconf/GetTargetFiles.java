/*
 * Collects the set of target files named by all properties the collector knows and stores it as an
 * array, which the getter returns after execute. Files from every property are merged through a
 * HashSet, so a file shared by several properties appears once and the order of the result is not
 * defined.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * StructConf Manager command - get all target files for property values
 *
 */
public class GetTargetFiles extends StructConfManagerCommand {

    static final Logger log = Logger.getLogger(GetTargetFiles.class);

    // the result of this command execution
    private File[] targetFiles_ = null;

    public GetTargetFiles() {
        super();
    }

    /**
     * Gets the target files of all properties
     *
     * @return File[] that contains the list of target files
     */
    public File[] getTargetFiles() {
        // Until execute has run, this throws IllegalStateException. After a run that found no
        // files, it returns an empty array instead of throwing.
        if (targetFiles_ == null) {
            throw new IllegalStateException(LocaleUtilities.localize(structconfResource.class,
                    "76", null));
        }
        else {
            return targetFiles_;
        }
    }

    /* (non-Javadoc)
     * @see com.lorlevik.windchill.structconf.StructConfManagerCommand#execute()
     */
    void execute() throws StructConfManagerException {

        log.info(LocaleUtilities.localize(structconfResource.class, "77", null));

        TargetFileContentsCollector collector = getCollector();

        // Deduplication relies on File.equals, which compares paths. Two properties that both name
        // the same file path add one entry, while different spellings of the same file stay
        // separate.
        HashSet<File> targetFiles = new HashSet<File>();
        Iterator propertyInfos = collector.getPropertyInfos();
        while (propertyInfos.hasNext()) {
            PropertyInfo propInfo = (PropertyInfo) propertyInfos.next();
            File[] files = propInfo.getTargetFiles();
            if (files != null) {
                for (int i = 0; i < files.length; ++i) {
                    targetFiles.add(files[i]);
                }
            }
        }

        // The array is presized to the set's size, so toArray fills it and returns that same
        // array.
        targetFiles_ = new File[ targetFiles.size() ];
        targetFiles_ = targetFiles.toArray(targetFiles_);
        log.info(LocaleUtilities.localize(structconfResource.class,
                "78", new Object[] { new Integer(targetFiles.size()) }));
    }
}
