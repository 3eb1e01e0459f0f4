package com.lorlevik.windchill.install;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.log4j.Logger;

/**
 * Reads the "META-INF/INDEX.PTC" entry of each jar in a srclib directory and
 * adds the jar's name to the tier list file named by that entry, below the
 * codebase directory, unless the name is already listed there.
 *
 */
public class  UpdateJarToRtJarMappings {
    
    /**
     * Interface for log4j.
     */
    static final Logger log = 
        Logger.getLogger(UpdateJarToRtJarMappings.class);
    
    //These static string constants are used to identify the properties in the 
    //'META-INF/INDEX.PTC' file.
    private static final String VARIANT = "variant";
    private static final String MODULE = "module";
    private static final String TIER = "tier";
    private static final String ASSEMBLY = "assembly";
    private static final String TIER_LIST_FILE = "tier_lst_file";
    
    private File srclibDir_;
    private File codebaseDir_;
    
    private static final String PTC_PATH_INDEX = "META-INF/INDEX.PTC";
    
    /**
     * Constructs a UpdateJarToRtJarMappings instance that can be used to 
     * run the jar-to-rt.jar mapping update tool.
     * @param srclibDir The directory that contains the jars to process.
     * @param codebaseDir The 'codebase' directory under which the tier list
     * files are located.
     */
    public UpdateJarToRtJarMappings(File srclibDir, File codebaseDir) {
        // Nothing is checked here. Missing or non-directory paths are rejected when run starts.
        this.srclibDir_ = srclibDir;
        this.codebaseDir_ = codebaseDir;
    }
    
    /**
     * Runs the jar-to-rt.jar updater.
     * @throws java.io.IOException If a jar or a tier list file cannot be read
     * or written, or an "INDEX.PTC" entry lacks a required property.
     */
    public void run() throws IOException {
        long startTime = System.currentTimeMillis();
        
        // Bad directories raise IllegalArgumentException, not IOException.
        if (!this.srclibDir_.exists()) {
            throw new IllegalArgumentException(
                "The srclib directory '" + this.srclibDir_.getAbsolutePath()
                + "' does not exist."
            );
        }
        if (!this.srclibDir_.isDirectory()) {
            throw new IllegalArgumentException(
                "The srclib path provided '" + this.srclibDir_.getAbsolutePath()
                + "' os not a directory."
            );
        }
        if (!this.codebaseDir_.exists()) {
            throw new IllegalArgumentException(
                "The codebase directory '" 
                + this.codebaseDir_.getAbsolutePath()
                + "' does not exist."
            );
        }
        if (!this.codebaseDir_.isDirectory()) {
            throw new IllegalArgumentException(
                "The codebase path provided '" 
                + this.codebaseDir_.getAbsolutePath()
                + "' os not a directory."
            );
        }
        

        // Retrieve a list of all the jar files so that they can be processed.
        File[] jars = this.srclibDir_.listFiles(new FileFilter() {
            // Only plain files whose name ends in ".jar", in any letter case, are processed.
            // Subdirectories are not searched.
            public boolean accept(File path) {
                if (path.isDirectory()) {
                    return false;
                }
                String path_name = path.getName().toLowerCase();
                return path_name.endsWith(".jar");
            }
        });

        // This "for" loop will loop over all of the jars, looking for ones 
        // that have an "META-INF/INDEX.PTC" file, and update the associated
        // jar-to-assembly mapping file.
        for (int i = 0; i < jars.length; ++i) {
            
            //Open the jar for reading without verifying it.
            JarFile jar;
            try {
                // Passing false skips signature verification. The jar is only read.
                jar = new JarFile(jars[i], false, JarFile.OPEN_READ);
            } catch (Exception e) {
                log.error("Error opening file: " + jars[i]);
                // Rethrowing e still compiles as an IOException, because nothing else checked can
                // be thrown in the try block.
                throw e;
            }
            try {
                
                // Checks to see if "META-INF/INDEX.PTC" is within the jar.
                ZipEntry mapping = jar.getEntry(PTC_PATH_INDEX);
                // continue still runs the finally block, so the jar is closed.
                if (mapping == null) { //no "META-INF/INDEX.PTC" in this file.
                    continue;
                }
                log.debug("Processing " + PTC_PATH_INDEX + " in " 
                    + jars[i].getAbsolutePath());

                // There *is* a "META-INF/INDEX.PTC" file in this file.
                InputStream is = jar.getInputStream(mapping);
                Properties pt_dep_file = new Properties();
                pt_dep_file.load(is);
                // A missing property and a blank one are treated alike. The first such jar aborts
                // the whole run, and jars handled before it stay recorded.
                if (pt_dep_file.getProperty(ASSEMBLY, "").trim().length() 
                        == 0) {
                    throw new IOException(
                        "The '" + PTC_PATH_INDEX + "' for the jar '" 
                        + jars[i] + "' should define a non-zero-length "
                        + ASSEMBLY + " property."
                    );
                } 
                if (pt_dep_file.getProperty(TIER, "").trim().length() 
                        == 0) {
                    throw new IOException(
                        "The '" + PTC_PATH_INDEX + "' for the jar '" 
                        + jars[i] + "' should define a non-zero-length "
                        + TIER + " property."
                    );
                } 
                if (pt_dep_file.getProperty(MODULE, "").trim().length() 
                        == 0) {
                    throw new IOException(
                        "The '" + PTC_PATH_INDEX + "' for the jar '" 
                        + jars[i] + "' should define a non-zero-length "
                        + MODULE + " property."
                    );
                } 
                
                //A zero length 'variant' is valid.  No-op 'variant' parameter
                //here for visibility purposes only.
                String variant = 
                    pt_dep_file.getProperty(VARIANT, "").trim();
                
                //Create the directory in output structure where new entries
                //should be updated.
                String pathToTierFile = 
                    pt_dep_file.getProperty(TIER_LIST_FILE, "").trim();
                
                if (pathToTierFile.length() == 0) {
                    throw new IOException(
                        "The '" + PTC_PATH_INDEX + "' for the jar '" 
                        + jars[i] + "' should define a non-zero-length "
                        + TIER_LIST_FILE + " property."
                    );
                } 
                
                File tierFile = new File(
                    this.codebaseDir_, 
                    pathToTierFile
                );
                // The paths are compared in canonical form, so a tier_lst_file that resolves
                // outside the codebase directory, through ".." segments or symbolic links, is
                // rejected.
                if (!tierFile.getCanonicalFile().toPath().startsWith(
                        this.codebaseDir_.getCanonicalFile().toPath())) {
                    throw new IOException(
                        "The '" + PTC_PATH_INDEX + "' for the jar '" 
                        + jars[i] + "' defines a " + TIER_LIST_FILE 
                        + " property that lies outside the codebase "
                        + "directory: '" + pathToTierFile + "'"
                    );
                }
                
                //Create the parent directory of the tier file if it does not 
                //exist.
                File parentDir = tierFile.getParentFile();
                if (parentDir != null) {
                    if (!parentDir.exists()) {
                        // A directory that cannot be created stops the run here, before any file
                        // is written.
                        if (!parentDir.mkdirs()) {
                            throw new IOException(
                                "Unable to create the directory '" 
                                + parentDir + "'"
                            );
                        }
                    }
                }
                log.debug("  Checking/updating " + tierFile.getAbsolutePath());
                
                //Check to see if the jar's name is already in the file before 
                //writing it.
                String shortName = jars[i].getName();
                boolean write_it = true;
                if (tierFile.exists()) {
                    FileReader fr = new FileReader(tierFile);
                    BufferedReader reader = new BufferedReader(fr);
                    String next = null;
                    // Lines are trimmed and then compared case-sensitively. Reading stops at the
                    // first match, so a name is never listed twice.
                    while (write_it && ((next = reader.readLine()) != null)) {
                        if (next.trim().equals(shortName)) {
                            write_it = false;
                        }
                    }
                    reader.close();
                }
                if (write_it) {
                    log.debug(
                        "Adding '" + shortName + "' to file '" 
                        + tierFile.getAbsolutePath() + "'"
                    );
                    // The true flag appends, keeping the existing lines. A missing file is
                    // created.
                    FileWriter fw = new FileWriter(tierFile, true);
                    fw.write(shortName);
                    fw.write(
                        System.getProperty("line.separator")
                    );
                    fw.close();
                }
            } finally {
                jar.close();
            }
        }
        long totalTime = System.currentTimeMillis() - startTime;
        log.debug("Total Time: " + totalTime + " ms");
    }
    
    /**
     * Runs the mapping update tool from the command line.
     * @param argv Expected arguments in this order:
     * <ol>
     *   <li>Integrated 'srclib' directory</li>
     *   <li>Directory where jar-mappings are located.</li>
     * </ol>
     */
    public static void main(String[] argv) {
        wt.log4j.LogR.initProperties(); // usage and errors below go to the console

        //If the wrong number of arguments was passed, stop and warn the user.
        if (argv.length != 2) {
            log.debug(
                "Usage: java " + UpdateJarToRtJarMappings.class.getName() 
                + " srclibdir codebasedir"
            );

        // Stops before argv is read, so a short argument list never reaches the array access.
        System.exit(-1);  //Return an error value.
        }
        try {
            File srclibDir = new File(argv[0]);
            File codebaseDir = new File(argv[1]);

            UpdateJarToRtJarMappings um = 
                new UpdateJarToRtJarMappings(srclibDir, codebaseDir);
            um.run();

            // The explicit exit sets the success code.
            System.exit(0); //Return a success value.
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(-1);
        }
    }
}
