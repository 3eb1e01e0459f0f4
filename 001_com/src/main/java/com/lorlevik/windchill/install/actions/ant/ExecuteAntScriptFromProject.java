/*
 * Installer action that turns installer variables into an Ant launch, runs it, and fails when the
 * build fails. process() first decides the substitution mode and creates a fresh ExecAntScript. It
 * then feeds that object flags, paths, numbered properties, an optional properties file, targets
 * and an optional su user, runs it, and clears the target and property-name variables. With
 * substitution on, property values are treated as installer variable names and replaced by their
 * values. Values inside a properties file can also come from the calling assembly's
 * installer.properties.
 */
package com.lorlevik.windchill.install.actions.ant;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.Platform;
import com.lorlevik.windchill.install.framework.VariableAccess;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ExecuteAntScriptFromProject extends InstallAction {
    static final Logger log = Logger.getLogger(ExecuteAntScriptFromProject.class);

    /**
     * initialize creates a new one each time; the set* methods here delegate to it and need
     * initialize to have run first.
     */
    private ExecAntScript antScript;
    private VariableAccess variableAccess;
    /**
     * callingAssembly stays null under initialize(va), which turns off the installer.properties
     * fallback in getValueFromPropertyFile.
     */
    private String callingAssembly = null;
    private File installDir = null;
	private static final String INSTALLER = "installer";
	private boolean substIaVars = false;

  
    public void initialize(VariableAccess va, String assembly, File installDir) { 
    	callingAssembly = assembly;
    	this.installDir = new File(installDir, INSTALLER);
        variableAccess = va; 
        antScript = new ExecAntScript();
    }
    
    public void initialize(VariableAccess va) {
        initialize(va, null, null);   // Calling with null we assume we do not support variable substitution via properties file.  
    }
    
    @Override
    public void process() throws Exception
    {
        // The action itself serves as the variable source, so every lookup reads the running
        // installer's variables.
        variableAccess = this;   // So that you don't need to use the other initialize method !
    	String isSubsProperties = variableAccess.getVariable(AntConstants.WC_ANT_PROPS_SUBST_IA_VARS);
    	// Accepts true in any case or 1; any other value leaves substIaVars unchanged, false by
    	// default or whatever setSubstIAVars stored.
    	if(isSubsProperties != null && ("true".equals(isSubsProperties.toLowerCase()) || "1".equals(isSubsProperties))) {
    		substIaVars = true;
    	}
    	// Replaces antScript and nulls callingAssembly, so set* calls made before process() are
    	// discarded; substIaVars survives because initialize does not touch it.
    	initialize(this);
        setDebugAndVerbose();
        setAntHome(getAntHome());
        setAntExecutable(getAntExecutable());
        setBuildFile(getBuildFile());
        setJavaHome(getMyJavaHome());
        // Must come after substIaVars is decided, because getPropertiesFromIAVariables consults
        // it.
        setProperties(getPropertiesFromIAVariables());

        // This is the private variable-based reader, not antScript's getter; it runs twice, so
        // with substitution on the staged copy is written twice.
        if (getPropertiesFile() != null) {
            setPropertiesFile(getPropertiesFile());
        }
        // getTargets never returns null; an empty WC.ANT_TARGETS gives one empty-string target.
        setTargets(getTargets());
        
        if (getAntUser() != null) 
        {
            setUserToRunAs(getAntUser());
        }
        
        this.printLogInfo();
        
        executeAntScript();
        // executeAntScript throws before this on a failed build, so the variables are then left
        // set.
        cleanup();
    }
    
    /**
     * Always overwrites both flags, replacing the environment-based defaults from
     * AntCommandHelper; a missing variable means false.
     */
    private void setDebugAndVerbose() {
        
        String strVerbose = variableAccess.getVariable(AntConstants.WC_ANT_VERBOSE);
        String strDebug = variableAccess.getVariable(AntConstants.WC_ANT_DEBUG);
        
        boolean verbose = false;
        boolean debug = false;
        
        if (strVerbose != null)
        {
            verbose = "1".equals(strVerbose) || "true".equals(strVerbose.toLowerCase()) ? true: false;
        }
        
        if (strDebug != null)
        {
        	debug = "1".equals(strDebug) || "true".equals(strDebug.toLowerCase()) ? true: false;
        }
        
        antScript.setVerbose(verbose);
        antScript.setDebug(debug);
    }
    
    public void setAntExecutable(File exe) {
        antScript.setAntExecutable(exe);
    }
    
    public void setAntHome(File antHome)
    {
        antScript.setAntHome(antHome);
    }
    
    public void setBuildFile(File buildFile)
    {
        antScript.setBuildFile(buildFile);
    }
    
    public void setJavaHome(File jHomeDir) {
        antScript.setJavaHome(jHomeDir);
    }
    
    public void setProperties(Properties props) {
        antScript.setProperties(props);
    }
    
    public void setPropertiesFile(File propertiesFile) {
        antScript.setPropertiesFile(propertiesFile);
    }
    
    public void setTargets(ArrayList<String> targets) {
        antScript.setTargets(targets);
    }
    
    public void setSingleTarget(String target) {
        antScript.setTarget(target);
    }
    
    public void setUserToRunAs(String user) {
        antScript.setUserToRunAs(user);
    }
    
    public void setSubstIAVars(boolean set) {
    	substIaVars = set;
    }
    
    public void executeAntScript() throws Exception {
        // Any nonzero code, including -1 for launch or interrupt errors, becomes an exception
        // naming the build file.
        int res = antScript.execute(); 
        
        if (res!=0)
        {
            throw new Exception(antScript.getBuildFileToExecute().getPath() 
                    + "returned " + res);
        }
       
    }
    
    private String getAntUser() 
    {
        String user = variableAccess.getVariable(AntConstants.WC_ANT_USER);
        
        if ( user != null && !"".equals(user) ) 
        {
            return user;
        }
        
        return null;
    }
    /**
     * Determine ant home from the install.ant_home variable.
     * 
     * @return File
     *      The folder that is the ant home
     * @throws FileNotFoundException
     *      If no ant directory can be found
     */
    private File getAntHome() throws FileNotFoundException
    {
        // No other location is searched when install.ant_home is empty or missing.
        String antDir = variableAccess.getVariable(AntConstants.INSTALL_ANT_HOME_VAR_NAME);

        if (antDir != null && !antDir.equals("")) 
        {
            return new File(antDir);
        }
        else 
        {        
            throw new FileNotFoundException("Ant required for execution is not found. PSI extracts Ant to its installer temporary directory and that should be used.");               
        }
    }
    
    /**
     * Gives <antHome>/bin/ant.bat on Windows and <antHome>/bin/ant elsewhere; checkAntExe checks
     * that it exists later.
     */
    private File getAntExecutable() throws FileNotFoundException
    {
        File antBinDir = new File(getAntHome(), AntConstants.ANT_BIN_DIR);

        if (Platform.onWindows()) 
        {
            return new File(antBinDir, AntConstants.WINDOWS_ANT_EXE);
        }
        else 
        {
            return new File(antBinDir, AntConstants.UNIX_ANT_EXE);
        }
    }
    
    private File getBuildFile() {
        // With no WC.ANT_PROJECT_FILE, falls back to build.xml in the installer temp directory. A
        // given path must exist and is not resolved against that directory. A miss in either case
        // throws IllegalStateException.
        String projectFileLocation = variableAccess.getVariable(AntConstants.WC_ANT_PROJECT_FILE);
        
        File projectFile = null;
        
        if (projectFileLocation == null || "".equals(projectFileLocation)) {
        	projectFileLocation = AntConstants.DEFAULT_BUILD_FILE;
        	projectFile = new File(getIATempDirectory(), projectFileLocation);
            if (projectFile != null && projectFile.exists()) {
            	logNonLocalizedDebugMessage("Build file not specified or not found.  Trying default build.xml found in the installer temp directory...");
                return projectFile;
            }
            throw new IllegalStateException("Build file not specified or not found.");
        }
        
        projectFile = new File(projectFileLocation);
        
        if (projectFile != null && projectFile.exists()) {
            return projectFile;
        }
        
        throw new IllegalStateException("Build file not specified or not found.");
    }
    
    public File getIATempDirectory() {
        File tempDir = variableAccess.getTempDir();
        
        if (tempDir != null && tempDir.exists()) {
            return tempDir;
        }
        
        throw new IllegalStateException("Can not get installer temp directory.");
    }
    
    public File getMyJavaHome() {
        // Uses the running JVM's java.home, so Ant runs on the same Java as the installer.
        String jdk = System.getProperty("java.home");
        
        if (jdk != null && !"".equals(jdk)) {
            File jdkFile = new File(jdk);
            if (jdkFile != null && jdkFile.exists()) {
                return jdkFile;
            }
        }
        
        throw new IllegalStateException("Java home can not be determined!");
    }
    
    private File getPropertiesFile() {
    	String propFile = variableAccess.getVariable(AntConstants.WC_ANT_PROPERTIES_FILE);	
    	return getPropertiesFileFromLocation(propFile);
    }
    
    public File getPropertiesFileFromLocation(String propFile) {
        // Returns the input file unchanged when substitution is off, and a substituted copy at
        // <temp>/antPropertiesFiles/<same name> when it is on. Returns null for an empty name, a
        // missing file, or a read or write failure.
        File file = null;

        if (propFile !=null && !"".equals(propFile)) {
        	logNonLocalizedDebugMessage("Trying to load properties from file: " + propFile);
            file = new File(propFile);
            // Building this path calls getOuputPropertiesFileDir, so the staging directory is
            // created even when the copy is never written.
            File f = new File(getOuputPropertiesFileDir(), file.getName());
            
            if (file != null && file.exists()) {
            	if(substIaVars) {
            		Properties origProps = new Properties();
            		Properties newProps = new Properties();
            		FileInputStream fis = null;
            		FileOutputStream fos = null;
					try {
						fis = new FileInputStream(file);
						fos = new FileOutputStream(f);
						origProps.load(fis);
						
						for (Iterator i = origProps.keySet().iterator(); i.hasNext();) {
					    	String key = (String)i.next();
					    	String value = origProps.getProperty(key);
					    	// A value wrapped in $ on both sides, such as $FOO$, is stripped to
					    	// FOO before lookup; other values are looked up as they stand.
					    	if (value.startsWith("$") && value.endsWith("$")) {
					    		value = value.substring(1, value.length()-1);
					    	}
					    	// Lookup order is installer variable, then the assembly's
					    	// installer.properties, then the stripped name itself, so the fallback
					    	// writes FOO rather than $FOO$.
					    	if (variableAccess.getVariable(value) != null) {	// Use the passed in InstallAction
					    		String valueInAnt = variableAccess.getVariable(value);
						    	newProps.put(key, valueInAnt);
					    	}
					    	else {
					    		// Fall back to the calling assembly's installer.properties file
					    		String valueInPropertyFile = getValueFromPropertyFile(value); 
					    		if (valueInPropertyFile != null) {
					    			logNonLocalizedDebugMessage("Found property in installer.properties file.  Using value: " + valueInPropertyFile);
					    			newProps.put(key, valueInPropertyFile);
					    		}
					    		else {
					    			logNonLocalizedDebugMessage("Could not expand ant property value: " + value + ".  Using value as is.");
					    			newProps.put(key, value);
					    		}
					    	}
					    }
						// Properties.store escapes the entries, writes them in no fixed order, and
						// adds a timestamp comment line after the given comment.
						newProps.store(fos, "Auto generated ant properties file with variable substitution.");
						fis.close();
						fos.close();
						return f;
					} catch (FileNotFoundException e) {
						logNonLocalizedDebugMessage("could not find properties file: " + file.getPath());
						return null;
					} catch (IOException e) {
						logNonLocalizedDebugMessage("could not load properties file: " + file.getPath());
						return null;
					} finally {
						closeQuietly(fis);
						closeQuietly(fos);
					}
            	} else {
            		// No substitution needed, so the input file is used as is
            		return file;
            	}
            						
            } else {
                return null; // We don't have a properties file.  That is ok.
            }
        }

        return null;
    }
    
    /**
     * Loads the whole file on each call and matches keys exactly, case-sensitively. Returns null
     * when no assembly is known, the file is missing or unreadable, or the key is absent.
     */
    private String getValueFromPropertyFile(String property) {
    	if (installDir != null && callingAssembly != null) {
			File propertiesFile = new File(installDir, callingAssembly + "-installer.properties");
	    	Properties properties = new Properties();
	    	FileInputStream in = null;
	    	try {
				in = new FileInputStream(propertiesFile);
				properties.load(in);
				Iterator i = properties.keySet().iterator();
		    	while(i.hasNext()) {
		    		String keyToMatch = (String) i.next();
		    		if(keyToMatch.equals(property)) {
		    			return properties.getProperty(keyToMatch);
		    		}
		    	}
			} catch (FileNotFoundException e) {
				logNonLocalizedDebugMessage("could not find properties file: " + propertiesFile.getPath());
				return null;
			} catch (IOException e) {
				logNonLocalizedDebugMessage("could not load properties file: " + propertiesFile.getPath());
				return null;
			} finally {
				closeQuietly(in);
			}
    	} else {
    		return null;
    	}
    	return null;	
    }
    
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
    
    public File getOuputPropertiesFileDir() {
        File dir = new File(getIATempDirectory(), AntConstants.STAGING_DIR_NAME);
        // mkdirs is attempted on every call; only a directory that still does not exist afterwards
        // causes the throw.
        dir.mkdirs();

        if (dir.exists()) {
            return dir;
        }

        throw new IllegalStateException("Can not create the staging directory for ant property files. " + dir.getPath());
    }
    
    private Properties getPropertiesFromIAVariables() {
        // Reads the pairs WC.ANT.PROPNAME.n and WC.ANT.PROPVALUE.n for n = 1, 2, and so on until
        // the first missing or empty name, so a gap ends the scan. A pair with a null value is
        // skipped but still advances n. Example: NAME.1=db.port and VALUE.1=DB_PORT, with
        // DB_PORT=1521 and substitution on, yields db.port=1521. No $ stripping is done here.
        int i = 1;
        
        String propName = null;
        String propValue = null;
        Properties someProps = new Properties();
            
        while( 
            (
                propName = variableAccess.getVariable(
                        AntConstants.WC_ANT_PROPNAME_PREFIX + i)
            ) != null && !"".equals(propName)) 
        {     
        	propValue = variableAccess.getVariable(AntConstants.WC_ANT_PROPVALUE_PREFIX + i);
        	if(propValue != null) {
	        	if(substIaVars) {
	        		String valueInIa = variableAccess.getVariable(propValue);
	        		if(valueInIa != null) {
		            	someProps.put(propName, valueInIa);
	        		} else {
		            	someProps.put(propName, propValue);
	        		}
	        	} else {
	        		someProps.put(propName,propValue);
	        	}
        	}
           
            i++;
        }                 
        
        return someProps;
    }
    
    private ArrayList<String> getTargets() {
        ArrayList<String> targets = new ArrayList<String>();
        
        String multiTargs = variableAccess.getVariable(AntConstants.WC_ANT_TARGETS);
        if (multiTargs == null || "".equals(multiTargs)) {
            targets.add("");
            return targets;
        }
        
        // A comma takes precedence, so "clean, deploy" gives [clean, " deploy"] with the space
        // kept. Without a comma the value splits on single spaces, and repeated spaces yield empty
        // entries.
        if (multiTargs.contains(",")) {
            String[] tempData = multiTargs.split(",");
            for (String s : tempData) {
                targets.add(s);
            }
            return targets;
        } 
        
        String[] tempData = multiTargs.split(" ");
        for (String s : tempData) {
            targets.add(s);
        }
        
        return targets;    
    }

    public void printLogInfo() {
    	logNonLocalizedDebugMessage("[ExecuteAntScriptFromProject] Ant project: " +  antScript.getBuildFileToExecute().getPath());
    	String tempString = "[ExecuteAntScriptFromProject] Ant targets:";
    	if (antScript.getListOfTargets() != null) {
    	    for (String s : antScript.getListOfTargets()) {
    		    tempString = tempString.concat(" " + s);
	        }
    	} else {
    	    tempString = tempString.concat(" No targets specified.  Using project default.");
    	}
    	logNonLocalizedDebugMessage(tempString);
    	logNonLocalizedDebugMessage("[ExecuteAntScriptFromProject] substitute IA Variables: " +  substIaVars);
    	if (antScript.getPropertiesFile() != null) {
    		logNonLocalizedDebugMessage("[ExecuteAntScriptFromProject] Input Property file: " + antScript.getPropertiesFile().getPath());
    	}
    	// Reads the variables a second time rather than asking antScript, so it lists freshly read
    	// values.
    	Properties props = getPropertiesFromIAVariables();
    	if(!props.isEmpty()) {
    		logNonLocalizedDebugMessage("[ExecuteAntScriptFromProject] Input Properties: ");
    		for (Iterator i = props.keySet().iterator(); i.hasNext();) {
    			String key = (String)i.next();
    			String value = props.getProperty(key); 
		    	logNonLocalizedDebugMessage("[ExecuteAntScriptFromProject]    " + key + "=" + value);
			}
    	}
    	logNonLocalizedDebugMessage("BEGINNING ANT SECTION OF BUILD LOG");
    }
    
    private void cleanup() throws Exception {
    	// Clears WC.ANT_TARGETS, then clears WC.ANT.PROPNAME.n for n = 1, 2, and so on. The walk
    	// stops at the first n where substituting $WC.ANT.PROPNAME.n$ gives null, empty text, or
    	// the pattern itself. The value variables are not cleared.
    	setVariable(AntConstants.WC_ANT_TARGETS, null);
    	
    	String val = new String("");
    	String name = new String("");
    	int i = 1;
    	while((name = "$" + AntConstants.WC_ANT_PROPNAME_PREFIX + i + "$") != null && (val = substituteVariable(name)) != null && val.length() > 0 && !val.equals(name)) {
    		setVariable(AntConstants.WC_ANT_PROPNAME_PREFIX + i, null);
    		i++;
    	}
    }
    
}
