/*
 * Holds one static list of relative directory and file names. The list is filled on the first call
 * to its getter and handed back as the same shared instance on every later call.
 */
package com.lorlevik.windchill.install.framework;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 *
 * <p>Lists the Windchill directories and files that are removed before an update is performed. <br>
 */
public class WindchillInternalDevelopmentEnvironment {

	static final Logger log = Logger.getLogger( WindchillInternalDevelopmentEnvironment.class );
    /**
     * Shared by every caller. It starts empty, and the getter uses that emptiness to decide
     * whether it still has to fill the list.
     */
    private static ArrayList artifactsList = new ArrayList();

    /**
     * Adds the entries only while the list is empty, so repeated calls do not add duplicates. The
     * caller gets the live list itself, so any change it makes is seen by all later callers, and
     * clearing the list makes the next call refill it.
     */
    public static final ArrayList getArtifactsToRemove() {
            if ( artifactsList.size() == 0 ) {
            	// Build Dirs to remove
                artifactsList.add( ".xconf-backup" );
                artifactsList.add( "ant" );
                artifactsList.add( "apacheConf" );
                artifactsList.add( "augmentations" );
                artifactsList.add( "bin" );
                artifactsList.add( "cfg" );
                artifactsList.add( "cgi-bin" );
                artifactsList.add( "codebase" );
                artifactsList.add( "conf" );
                artifactsList.add( "db" );
                artifactsList.add( "ieconnector" );
                artifactsList.add( "Install_Utils" );
                artifactsList.add( "installer" );
                artifactsList.add( "lib" );
                artifactsList.add( "loadFiles" );
                artifactsList.add( "loadXMLFiles" );
                artifactsList.add( "logs" );
                artifactsList.add( "META-INF" );
                artifactsList.add( "Module" );
                // Nested entries are built with File.separator, so this gives "opt/ntservice" on
                // Unix and "opt\ntservice" on Windows.
                artifactsList.add( "opt" + File.separator + "ntservice" );
                artifactsList.add( "opt" + File.separator + "pdm_enablers" );
                artifactsList.add( "prog_examples" );
                artifactsList.add( "register" );
                artifactsList.add( "registryprops" );
                artifactsList.add( "Search" );
                artifactsList.add( "srclib" );
                artifactsList.add( "step" );
                artifactsList.add( "taskeditor" );
                artifactsList.add( "tasks" );
                artifactsList.add( "temp" );
                artifactsList.add( "Updates" );
                artifactsList.add( "Upgrade" );
                artifactsList.add( "vaults" );
                artifactsList.add( "wtCustom" );
                artifactsList.add( "wtSafeArea" );
            	// Build Files to Remove
                artifactsList.add( ".xconf-dependencies" );
                artifactsList.add( ".xconf-target-file-hints" );
                artifactsList.add( "BUILD_LABEL.BAT" );
                artifactsList.add( "declarations.xconf" );
            }
    return artifactsList;
    }

    /**
     * Being private, the constructor leaves only static access.
     */
    private WindchillInternalDevelopmentEnvironment() {
        // This empty constructor prevents people from creating this object.
    }
}
