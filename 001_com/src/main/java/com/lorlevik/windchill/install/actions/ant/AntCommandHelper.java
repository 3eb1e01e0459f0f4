/*
 * Builds the argument list and environment for launching an Ant build as a child process. Callers
 * set the executable, build file, homes, targets, properties and options through setters.
 * getAntCommand then assembles the command line and throws if the executable or build file is
 * unset or missing. getAntEnv assembles NAME=value strings, taken either from the whole current
 * environment or from a named subset only. On UNIX, when running as admin with a non-root user
 * set, the command is collapsed into one quoted string run through su -c as that user.
 */
package com.lorlevik.windchill.install.actions.ant;

import com.lorlevik.windchill.install.framework.Platform;
import com.lorlevik.windchill.install.framework.PlatformType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AntCommandHelper {

    private File antExe;
    private File antHome;
    private File javaHome;
    private String antOpts;
    private File buildFile;
    /**
     * Used only when targets is null; setUpAntCommand gives the list precedence over this single
     * name.
     */
    private String target;
    private List<String> targets;
    /**
     * Each entry becomes a -Dkey=value argument; initVars creates an empty instance so setProperty
     * works at once, and setProperty needs it to be non-null.
     */
    private Properties properties;
    private File propertiesFile;
    /**
     * Passed to su only when isUserVarValid holds; protected so subclasses can read it.
     */
    protected String user;

    private boolean debugMode = false;
    private boolean verbose = false;
    /**
     * Chooses between full-environment mode and whitelist mode in getAntEnv; initVars sets it to
     * true.
     */
    private boolean passEnv;

    /**
     * Names matched against the current environment ignoring case when passEnv is false; when
     * null, only the three Ant variables are passed.
     */
    private String[] customEnvVariables;

    public AntCommandHelper() {
        initVars();
    }
    
    public AntCommandHelper (File antExecutable, File buildFile, File antHome, File javaHome) {
        initVars();
        setAntExecutable(antExecutable);
        setBuildFile(buildFile);
        setAntHome(antHome);
        setJavaHome(javaHome);
    }
    
    private void initVars() {
        this.properties = new Properties();
        
        // Only presence is tested, so a variable set to an empty value still turns debug on;
        // setDebug and setVerbose called later override both flags.
        debugMode = System.getenv(AntConstants.WC_INSTALL_DEBUG) != null || System.getenv(AntConstants.WC_ANT_DEBUG) != null ? true : false;
        verbose = System.getenv(AntConstants.WC_INSTALL_DEBUG) != null || System.getenv(AntConstants.WC_ANT_VERBOSE) != null ? true : false;
        passEnv = true;
    }
    
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }
    
    public void setDebug(boolean debug) {
        this.debugMode = debug;
    }
    
    public void setBuildFile(File buildFile) {
        this.buildFile = buildFile;
    }
    
    public void setTarget( String target ) {
        this.target = target;
    }
    
    public void setTargets(List<String> targets) {
        this.targets = targets;
    }
    
    /**
     * Replaces the whole map, so entries added earlier through setProperty are dropped.
     */
    public void setProperties( Properties properties ) {
        this.properties = properties;
    }
    
    public void setProperty( String key, String value ) {
        this.properties.put(key, value);
    }
    
    public void setPropertiesFile( File propertiesFile ) {
        this.propertiesFile = propertiesFile;
    }
    
    public void setUserToRunAs( String user ) {
        this.user = user;
    }
    
    public void setAntExecutable( File antExecutable ) {
        this.antExe = antExecutable;
    }
    
    public void setAntHome( File antHome ) {
        this.antHome = antHome;
    }
    
    public void setJavaHome( File javaHome ) {
        this.javaHome = javaHome;
    }
    
    public void setAntOpts( String antOpts ) {
        this.antOpts = antOpts;
    }
    
    /**
     * Each entry has the NAME=value form that Runtime.exec expects for its environment array.
     */
    public String[] getAntEnv() {
        if (passEnv) {
            return setUpEnv().toArray(new String[0]);
        }
        else {
            return this.getCustomAntEnv();
        }
    }
    
    
    /**
     * Example: executable /opt/ant/bin/ant, build file build.xml, target deploy gives
     * [/opt/ant/bin/ant, -f, build.xml, deploy]; with a valid su user it becomes [su, builder, -c,
     * '/opt/ant/bin/ant' '-f' 'build.xml' 'deploy'].
     */
    public String[] getAntCommand() {
        String[] antArr = setUpAntCommand().toArray(new String[0]);
        if (isUserVarValid()) {
            antArr = addPreCommand(antArr);
        }
        return antArr;
    }
    
    public File getBuildFileToExecute() {
        return buildFile;
    }
    
    public List<String> getListOfTargets() {
        return targets;
    }
    
    public File getPropertiesFile() {
        return propertiesFile;
    }
    
    public Properties getProperties() {
        return properties;
    }
    
    public boolean isPassEnv() {
        return passEnv;
    }

    /**
     * If set to true, the ant command will inherit all environment variables of the current process.
     * Otherwise only the variables listed in customEnvVariables are passed.
     * @param passEnv
     */
    public void setPassEnv(boolean passEnv) {
        this.passEnv = passEnv;
    }

    public void setCustomEnvVariables(String[] customEnvVariables) {
        this.customEnvVariables = customEnvVariables;
    }
    
    public String[] getCustomEnvVariables() {
        return customEnvVariables;
    }
    

    /**
     * @return
     * ant env variables we want to set
     */
    private ArrayList<String> setUpEnv() {
        // Copies the process environment, then overlays JAVA_HOME, ANT_HOME and ANT_OPTS, so those
        // three always replace inherited values. ANT_OPTS falls back to the 512 MB heap default
        // when none was set.
        ArrayList<String> tempArr = new ArrayList<String>();

        HashMap<String, String> env = new HashMap<String, String>();

        // don't pass in the java specific variables classpath and ldr_cntrl
        if (passEnv) {
            Map<String, String> allEnvVariablesMap = getEnvMap();
            for (String key : allEnvVariablesMap.keySet()) {
                // Keys are lowercased before comparing, so CLASSPATH or ClassPath are dropped as
                // well.
                if (!"classpath".equals(key.toLowerCase()) && !"ldr_cntrl".equals(key.toLowerCase())) {
                    env.put(key, allEnvVariablesMap.get(key));
                }  
            }
            
        }

        if (javaHome != null) {
            env.put(AntConstants.JAVA_HOME, getFilePath(javaHome));
        }

        if (antOpts != null) {
            env.put(AntConstants.ANT_OPTS, antOpts);
        } else {
            env.put(AntConstants.ANT_OPTS, AntConstants.ANT_OPTS_MEMORY);
        }

        if (antHome != null) {
            env.put(AntConstants.ANT_HOME, getFilePath(antHome));
        }
        
  
        // transform this stuff into strings
        for (String key : env.keySet()) {
            // HashMap iteration gives no fixed order, so the entries come out in no particular
            // sequence.
            tempArr.add(key + "=" + env.get(key));
        }

        return tempArr;
    }

    
    /**
     * This sets up the Environment variables for ANT, passing only the variables
     * listed in the customEnvVariables array.
     *  
     * @return
     * The list of environment variables (name/value pairs) as an array of strings.  
     * For example: an env variable with name: foo and value: bar would be represented in the 
     * String array as: foo=bar
     */
    private String[] getCustomAntEnv() {
        return setUpCustomEnv(getCustomEnvVariables()).toArray(new String[0]);
    }

    /**
     * @param customEnvVariables
     * names of the env variables to pass to ant
     */
    private ArrayList<String> setUpCustomEnv( String[] customEnvVariables ) {
        // The nested loop keeps every environment variable whose name equals a requested name
        // ignoring case, and stores it under the environment's own spelling. A name requested
        // twice just overwrites the same entry.
        ArrayList<String> tempArr = new ArrayList<String>();

        HashMap<String, String> env = new HashMap<String, String>();

        Map<String, String> allEnvVariablesMap = getEnvMap();
       
        // Put the list of custom env varaibles into a map
        if (customEnvVariables != null) {
            for (String key : allEnvVariablesMap.keySet()) {
                for (String customEnvVar : customEnvVariables) {
                    if (customEnvVar.toLowerCase().equals(key.toLowerCase())) {
                        env.put(key, allEnvVariablesMap.get(key));
                    }
                }
            }
        }

        if (javaHome != null) {
            env.put(AntConstants.JAVA_HOME, getFilePath(javaHome));
        }

        if (antOpts != null) {
            env.put(AntConstants.ANT_OPTS, antOpts);
        } else {
            env.put(AntConstants.ANT_OPTS, AntConstants.ANT_OPTS_MEMORY);
        }

        if (antHome != null) {
            env.put(AntConstants.ANT_HOME, getFilePath(antHome));
        }
        
  
        // transform this stuff into strings
        for (String key : env.keySet()) {
            tempArr.add(key + "=" + env.get(key));
        }

        return tempArr;
    }
    
    protected String getFilePath( File f ) {
        return f.getPath();
    }
    
    /**
     * setUpEnv and setUpCustomEnv read the environment only through this hook, so a subclass can
     * supply a different source.
     */
    protected Map<String, String> getEnvMap() {
        return System.getenv();
    }
    
    /**
     * Argument order is executable, -f build file, -d, -v, -propertyfile, -D properties, and
     * targets last. A properties file that does not exist is skipped without error. An empty
     * single target is ignored, but list entries are appended as given, including empty strings.
     */
    protected ArrayList<String> setUpAntCommand() {
        ArrayList<String> tempArr = new ArrayList<String>();
        
        checkAntExe();
        checkBuildFile();
        
        tempArr.add(antExe.getPath());
        tempArr.add("-f");
        tempArr.add(buildFile.getPath());
        
        if (debugMode) {
            tempArr.add(AntConstants.DEBUG_FLAG);
        }
        if (verbose) {
            tempArr.add(AntConstants.VERBOSE_FLAG);
        }
        
        if (propertiesFile != null && propertiesFile.exists()) {
            tempArr.add("-propertyfile");
            tempArr.add(propertiesFile.getPath());
        }
        
        // add the properties
        
        if (properties!=null) {
            for (Object key : properties.keySet()) {
                String newKey = key.toString();
                // Values are not quoted here, because Runtime.exec passes each element as one
                // argument; addPreCommand quotes them when the command goes through su.
                tempArr.add("-D" + newKey + "=" + properties.getProperty(newKey));    
            }
        }
        
        // add the target last
        if (targets != null) {
            tempArr = addTargetsToCommand(targets, tempArr);
            
            
        } else if (target != null && !"".equals(target))    {
            List<String> tempData = new ArrayList<String>();
            tempData.add(target);
            tempArr = addTargetsToCommand(tempData, tempArr);
        }
        
        return tempArr;
    }
    
    
    /**
     * All four conditions must hold: a user is set, PlatformType reports UNIX, Platform.isAdmin()
     * is true, and the user is not exactly root. Otherwise the command runs as the current process
     * user and user is ignored.
     */
    protected boolean isUserVarValid() {
        PlatformType pt = PlatformType.getInstance();

        if (user != null && pt.isTYPE(PlatformType.TYPE.UNIX) && Platform.isAdmin() && !AntConstants.ROOT.equals(user)) {
            return true;
        }
        
        return false;
    }
    
    protected void checkAntExe() {
        if (antExe == null) {
            throw new IllegalStateException("The ant executable is not defined.");
        }
        
        if (!fileExists(antExe)) {
            throw new IllegalStateException("The ant executable does not exist: " + antExe.getPath());
        }
    }
    
    protected void checkBuildFile() {
        if (buildFile == null) {
            throw new IllegalStateException("The ant build file is not defined.");
        }
        
        if (!fileExists(buildFile)) {
            throw new IllegalStateException("The ant build file does not exist: " + buildFile.getPath());
        }
    }
    
    protected boolean fileExists( File file ) {
        return file.exists();
    }
    
    /**
     * su -c takes the whole command as one string, so the array collapses to four elements. The
     * first element is always quoted. Later elements are quoted and joined with spaces, except
     * zero-length ones, which are dropped.
     */
    private String[] addPreCommand( String[] origArray ) {
        if (user !=null) {
            String[] preCommand = { 
                    "su",
                    user,
                    "-c"   
            };
            
            // The +1 leaves room for the joined command after the three su words.
            String[] tempArray = new String[preCommand.length + 1]; 
            
            for(int i=0;i<preCommand.length;i++) {
                tempArray[i] = preCommand[i];
            }

            // add the command
            String tempString = new String();
            for (int i=0;i<origArray.length;i++) {
                if (i==0) {
                    tempString = shellQuote(origArray[i]);  
                }
                else if (origArray[i].length() > 0) {
                    tempString = tempString + " " + shellQuote(origArray[i]);
                }

            }
            tempArray[preCommand.length] = tempString;
            
            // return the fixer uppered array
            return tempArray;
        }
        else {    
            return origArray;
        }
    }
    
    private static String shellQuote( String arg ) {
        // Wraps the argument in single quotes and turns each embedded ' into '\'' (close, escaped
        // quote, reopen), so the shell sees the text literally; it's becomes 'it'\''s'.
        return "'" + arg.replace("'", "'\\''") + "'";
    }
    
    protected ArrayList<String> addTargetsToCommand(List<String> targets, ArrayList<String> tempArr) {
        // Builds a new list, so the caller's tempArr is left unchanged.
        ArrayList<String> returnArr = new ArrayList<String>();
        returnArr.addAll(tempArr);
        for (String s : targets) {
            returnArr.add(s);
        }
        
        return returnArr; 
    }
    
    /**
     * Gives each target a leading space, so [clean, deploy] yields " clean deploy"; yields an
     * empty string when no target is set.
     */
    protected String getTargetsAsStringList() {
        String ss = "";
        if (targets!= null) {
            for (String s : targets) {
                ss = ss.concat(" " + s );
            }
            return ss;
        } else if (target != null && !"".equals(target)) {
            ss = " " + target;
        }
        return ss;
    }
    
    public void printAntCommand() {
        String ss = "Running ant command: ";
        // Calls getAntCommand again, so it validates again and can throw just as that method does.
        for (String s : getAntCommand()) {
            ss = ss.concat(" " + s);
        }
        System.out.println(ss);
    }
    
    public void printEnvForAntExec() {
        String ss = "Runtime Environment: \n";
        for (String s : getAntEnv()) {
            ss = ss.concat("\t" + s + "\n");
        }
        System.out.println(ss);
    }
}
