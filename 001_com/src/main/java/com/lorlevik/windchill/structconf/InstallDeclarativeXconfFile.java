/*
 * Command that adds an include of the given xconf to the declarative xconf by passing true as the
 * declarative flag to IncludeXconfFile. A File argument is first converted to its absolute path.
 */
package com.lorlevik.windchill.structconf;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Add an <include> to the declarative xconf file
 * 
 */
public class InstallDeclarativeXconfFile extends IncludeXconfFile {

    static final Logger log = Logger.getLogger(InstallDeclarativeXconfFile.class);

    public InstallDeclarativeXconfFile(String xconfFilePath) {
        super(xconfFilePath, true);
    }

    public InstallDeclarativeXconfFile(File xconfFile) {
        this(xconfFile.getAbsolutePath());
    }
}
