package com.lorlevik.windchill.install.actions.exec;

import com.lorlevik.windchill.install.framework.PlatformType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * <p>Description: 
 * This class provides a set of methods that facilitate constructing and executing 
 * ANT scripts.  The design of this class is similar to the command pattern: this
 * class is a concrete command, the receiver is an ant build script, and an
 * ExternalCommandRunner executes it with its run() method.
 * 
 * <p>The behavior of this class is roughly equivalent to executing:
 * <pre>
 *     JAVA_HOME="javahome" ANT_HOME="antHome" ANT_HOME/bin/ant
 *          -f /path/file
 *          -v -d -q
 *          -Dproperty(key=value)
 *          target
 * </pre>
 * 
 */
public class AntCommand extends ExternalCommand
{
	/** 
	 * Used to specify the system environment variable name for ant installation 
	 */
	static public final String ANT_HOME = "ANT_HOME";
	
	/** 
	 * Used to specify the system environment variable name for ant options 
	 */
	static public final String ANT_OPTS = "ANT_OPTS";
	
	/**
	 * Uses to specify the system environment variable for the java execution
	 */
	static public final String JAVA_HOME = "JAVA_HOME";

	/**
	 * Used to search for the BUILD failed output from the build process
	 */
	static public final String FAIL_SEARCH_STRING = "BUILD FAILED";
    
	/**
	 * Specify the location for the ant executable.  This value is appended to
	 * ANT_HOME environment variable 
	 */
	protected static final String ANT_BIN_DIR = "bin";
	
	/**
	 * Windows specific file name for executing ant 
	 */
	protected static final String WINDOWS_ANT_EXE = "ant.bat";

	/**
	 * UNIX specific file name for executing ant 
	 */
	protected static final String UNIX_ANT_EXE = "ant";
	
	/**
	 * The name of the default build file 
	 */
	protected static final String DEFAULT_SCRIPT = "build.xml";
	
	/**
	 * Command flag for specifying the script file 
	 */
	protected static final String BUILD_FILE_FLAG = "-f";
	
	/**
	 * Command flag for specifying verbose output 
	 */
	protected static final String VERBOSE_FLAG = "-v";

	/**
	 * Command flag for specifying debug output 
	 */
	protected static final String DEBUG_FLAG = "-d";

	/**
	 * Command flag for specifying quiet output 
	 */
	protected static final String QUIET_FLAG = "-q";

	/**
	 * Command flag for specifying a property value for ANT 
	 */
	protected static final String PROPERTY_FLAG = "-D";
    
	/**
	 * Define white space pattern to be used with split() method 
	 */
	protected static final String SPACE_PATTERN = "\\s+";
	    
	/**
	 * Indicate if this command is to be run in debug mode (-d flag) 
	 */
	private boolean isDebug = false;

	/**
	 * Indicate if this command is to be run in quiet mode (-q flag) 
	 */
	private boolean isQuiet = false;

	/**
	 * Indicate if this command is to be run in verbose mode (-v flag) 
	 */
	private boolean isVerbose = true;

	/**
	 * Defines the set of environment variables that define the execution 
	 * environment for this command 
	 */
	private ExternalCommandEnv control = null;

	/**
	 * Indicate if script execution should fail if a non-zero return code is returned
	 */
	private boolean failOnError = true;
    
	/**
	 * Define the set of properties that will be provided to the ant script for this command.
	 * These properties are equivalent to using <code>-DpropertyName=PropertyValue</code>
	 * on the CLI, these properties are different than the environment variables 
	 */
	private Properties properties = null;

	/**
	 * Defines the target(s) to execute.
	 * Multiple targets are stored in order of definition  
	 */
	private List<String> targets = null;
	
	/**
	 * Define the script file to use 
	 */
	private File scriptPath = null;

	/**
	 * Construct AntCommand with a new ExternalCommandEnv object 
	 */
	public AntCommand()
	{
		// defaults to a new env controller
		setControl(new ExternalCommandEnv());
	}
	
	/**
	 * Construct AntCommand with an existing ExternalCommandEnv object 
	 * @param env
	 */
	public AntCommand(ExternalCommandEnv env)
	{
		// setControl() rejects null, so passing a null env throws NullPointerException here.
		setControl(env);
	}
	
	/**
	 * Define whether this command is to run in debug (-d) mode
	 * @param isDebug
	 */
	public void setDebug(boolean isDebug)
	{
		this.isDebug = isDebug;
	}
	
	/**
	 * Indicate if this command will execute with debug (-d) output
	 * @return boolean
	 */
	public boolean isDebug()
	{
		return this.isDebug;
	}
	
    /**
     * Define whether this command is to run in quiet (-q) mode
     * @param isQuiet
     */
    public void setQuiet(boolean isQuiet)
    {
		this.isQuiet = isQuiet;
    }
    
    /**
     * Indicate if this command will execute with quiet (-q) output
     * @return boolean
     */
    public boolean isQuiet()
    {
    	return this.isQuiet;
    }
    
    /**
     * Define whether this command is to run in verbose (-v) mode
     * @param isVerbose
     */
    public void setVerbose(boolean isVerbose)
    {
		this.isVerbose = isVerbose;
    }
    
    /**
     * Indicate if this command will execute with verbose (-v) output
     * @return boolean
     */
    public boolean isVerbose()
    {
    	return this.isVerbose;
    }
    
    /**
     * Return the default ANT script file name for this command
     * @return String
     */
    public String getDefaultScriptName()
    {
    	return DEFAULT_SCRIPT;
    }
    
	/**
	 * Store the supplied value as this commands controller 
	 * @param control
	 * @throws NullPointerException
	 */
	public void setControl(ExternalCommandEnv control)
	{
		if(null == control)
		{
			throw new NullPointerException("controller can not be null");
		}
		this.control = control;
	}

	/**
	 * Get this commands defined ExternalCommandEnv 
	 * @return ExternalCommandEnv
	 */
	@Override
	public ExternalCommandEnv getEnv()
	{
		// This overrides the base getEnv(), so the base class's lazily created environment is
		// never used for an AntCommand.
		return this.control;
	}
	
	/**
	 * Return the File corresponding to the executable ANT program this command will invoke
	 * @return File - ANT executable for platform this program is run on
	 * @throws Exception
	 */
	public File getExecutable() throws Exception
	{
		// get the ant_home, then append ANT_BIN_DIR to figure our where the ant script is
		File antBin = null;
		// ANT_HOME is read from the unfiltered env map, so it is found even when the filters keep
		// it out of the child's environment.
		File antHome = getAntHome();
		
		if(null == antHome)
		{
			throw new Exception("undefined ant installation; ANT_HOME not set.  AntControl.getEnv() must include (ANT_HOME)");
		}
		else
		{
			antBin = new File(antHome,ANT_BIN_DIR);
		}

		// Windows resolves to ANT_HOME/bin/ant.bat and every other platform to ANT_HOME/bin/ant.
		// The file is not checked here; validateAntIsFile() does that.
		File script = null;
		
		// figure out what OS we are running on so we can select the correct ant script
		if(isWindows())
		{
			// windows ant
			script = new File(antBin, WINDOWS_ANT_EXE);
		}
		else
		{
			// unix ant (everything else)
			script = new File(antBin, UNIX_ANT_EXE);
		}

		return script;
	}

	/**
	 * Define the script file to use as declared by supplied file name
	 * @param String script
	 * @throws NullPointerException
	 */
	public void setScriptPath(String script)
	{
		if(null == script)
		{
			throw new NullPointerException("script can not be null");
		}
		// A relative string is kept relative. It is resolved only when getCanonicalPath() is
		// called during list building.
		setScriptPath(new File(script));
	}

	/**
	 * Define the script file to use as declared by supplied file object
	 * @param File script
	 * @throws NullPointerException
	 */
	public void setScriptPath(File script)
	{
		if(null == script)
		{
			throw new NullPointerException("script can not be null");
		}
		this.scriptPath = script;
	}

	/**
	 * Get the script file to use
	 * If the script is null, the DEFAULT_SCRIPT will be returned
	 * In all cases, the return value is a valid file object
	 * @return File
	 */
	public File getScriptPath()
	{
		File defaultScript = scriptPath;

		// Without a set path, "build.xml" is relative. File resolves it against the JVM's current
		// directory, not against getWorkingDir().
		if(null == defaultScript)
		{
			// if script is null, then use the default script name
			defaultScript = new File(DEFAULT_SCRIPT);
		}
		
		// A directory resolves to the default name inside it. For example, /src becomes
		// /src/build.xml. It goes through getDefaultScriptName(), so a subclass can change the
		// name.
		if(defaultScript.isDirectory())
		{
			// if the specified script is actually a directory, then append the default script name
			defaultScript = new File(scriptPath, getDefaultScriptName());
		}
		
		return defaultScript;
	}
	
	/**
	 * Set the target to use when executing this command
	 * calling this method more than once will overwrite the values set by prior calls
	 * @param target
	 * @throws NullPointerException
	 */
	public void setTarget(String target)
	{
		if(null == target)
		{
			throw new NullPointerException("target can not be null");
		}
		// This replaces any earlier targets. "clean build" (any run of whitespace) becomes two
		// targets, clean then build, and an empty string leaves the list empty.
		this.targets = new ArrayList<String>();
		appendMultiValueString(this.targets, target);
	}

	/**
	 * Set the list of targets to use when executing this command
	 * @param targets
	 * @throws NullPointerException
	 */
	public void setTarget(List<String> targets)
	{
		if(null == targets)
		{
			throw new NullPointerException("targets can not be null");
		}
		// The caller's list is stored as is, not copied, so later changes to it show up in the
		// command.
		this.targets = targets;
	}
	
	/**
	 * Get the target list to use
	 * will return an empty list if none is defined (never return null)
	 * @return List<String>
	 */
	public List<String> getTarget()
	{
		List<String> targets = this.targets;
		if(null == targets)
		{
			// define an empty list
			targets = new ArrayList<String>();
		}
		// When no targets are set, this returns a fresh empty list that is not stored, so adding
		// to it has no effect on the command.
		return targets;
	}
	
	/**
	 * Provide a Properties object that contains property definitions that will be used.
	 * Be doing this, this command will pass '-Dname=value' to ANT script for each entry specified in
	 * the Properties object
	 * This method will add the supplied properties to the existing set of properties;
	 * (name, value) pairs with the same name are replaced
	 * 
	 * This is not the same as adding ANT_HOME, JAVA_HOME, or other supported Env variables!
	 * 
	 * @throws NullPointerException
	 * @param Properties
	 */
	public void setProperties(Properties props) throws java.lang.NullPointerException
	{
		if(null == props)
		{
			throw new NullPointerException("can not set properties to null");
		}
		
		// initialize the properties if they are null 
		if(null == this.properties)
		{
			// This merges into the existing properties rather than replacing them. A name that is
			// already present takes the new value.
			initProperties();
		}

		// add the (name, value) pairs from the supplied properties
		this.properties.putAll(props);
	}
	
	/**
	 * Define an Ant property
	 * This is not the same as defining an ANT_HOME, JAVA_HOME, or other supported Env variables!
	 * @param String name
	 * @param String value
	 * @throws NullPointerException
	 */
	public void setProperty(String name, String value) throws java.lang.NullPointerException
	{
		if(null == name || null == value)
		{
			throw new NullPointerException("name and value must not be null");
		}
		else
		{
			getProperties().put(name, value);
		}
	}
	/**
	 * Define a boolean Ant property
	 * @param String name
	 * @param String value
	 * @throws NullPointerException
	 */
	public void setProperty(String name, boolean value) throws java.lang.NullPointerException
	{
		// The boolean becomes "true" or "false", which is then stored like any other string value.
		String valueToStore = Boolean.toString(value);
		
		setProperty(name, valueToStore);
	}

	/**
	 * Define property name and value that has spaces in it
	 * @param String name
	 * @param String value
	 * @throws NullPointerException
	 * 
	 * <p>EX: stage.dir=com/lorlevik/windchill/install/framework/product
	 */
	public void setPropertyWithDoubleQuotes(String name, String value) throws java.lang.NullPointerException
	{
		if(null == name || null == value)
		{
			throw new NullPointerException("name and value must not be null");
		}
		else
		{
			// The quote characters become part of the stored value. For example, the value a b is
			// stored as "a b" and passed as -Dname="a b".
			setProperty(name, "\"" + value + "\"");
		}
	}
	/**
	 * Get the set of Ant property values that will be used for this command
	 * @return Properties
	 */
	public Properties getProperties()
	{
		if(null == properties)
		{
			initProperties();
		}
		
		return this.properties;
	}

	/**
	 * Specify whether a non-zero return value from this command should cause a failure.
	 * Note: by default, failOnError setting is true.
	 * 
	 * @param failOnError is true to fail on error
	 */
	public void setFailOnError(boolean failOnError)
	{
		this.failOnError = failOnError;
	}

	/**
	 * Indicate if failOnError is set to true or false.
	 * @return boolean
	 */
	public boolean getFailOnError()
	{
		return this.failOnError;
	}

	/**
	 * Verifies if this scriptControl has a scriptPath that is a file
	 * that exists.
	 * @return boolean
	 */
	public boolean isScriptAvailable()
	{
		// check if the script exists
		boolean exists = getScriptPath().exists();
		
		// check if the script is a file
		boolean isFile = getScriptPath().isFile();  // isFile() returns FALSE if the path doesn't exist
		
		return exists&&isFile;
	}
	
	
	/**
	 * Set the ANT_HOME value 
	 */
	public void setAntHome(File DIR) throws Exception
	{
		if(null == DIR)
		{
			throw new NullPointerException("ant_home can not be null");
		}
		// The path is stored in canonical form. A relative path therefore resolves against the
		// JVM's current directory at call time, and getCanonicalPath() can throw an IOException.
		getEnv().getUnfilteredEnvMap().put(ANT_HOME, DIR.getCanonicalPath());
	}
	
	/**
	 * Set ANT_HOME value from a file path string
	 */
	public void setAntHome(String PATH) throws Exception
	{
		if(null == PATH)
		{
			throw new NullPointerException("ant_home can not be null");
		}
		File DIR = new File(PATH);
		getEnv().getUnfilteredEnvMap().put(ANT_HOME, DIR.getCanonicalPath());
	}
	
	/**
	 * Get the ANT_HOME value 
	 * @return File or null if ANT_HOME is not defined
	 */
	public File getAntHome()
	{
		File DIR = null;
		String PATH = getEnv().getUnfilteredEnvMap().get(ANT_HOME);
		// An unset ANT_HOME yields null. getExecutable() turns that null into an exception.
		if(null != PATH)
		{
			DIR = new File(PATH);
		}
		return DIR;
	}

	/**
	 * Set the JAVA_HOME value 
	 */
	public void setJavaHome(File DIR) throws Exception
	{
		if(null == DIR)
		{
			throw new NullPointerException("java_home can not be null");
		}
		// JAVA_HOME goes into the same unfiltered map as ANT_HOME, so the env filters decide
		// whether the child actually receives it.
		getEnv().getUnfilteredEnvMap().put(JAVA_HOME, DIR.getCanonicalPath());
	}
	
	/**
	 * Set JAVA_HOME value from a file path string
	 */
	public void setJavaHome(String PATH) throws Exception
	{
		if(null == PATH)
		{
			throw new NullPointerException("java_home can not be null");
		}
		File DIR = new File(PATH);
		getEnv().getUnfilteredEnvMap().put(JAVA_HOME, DIR.getCanonicalPath());
	}
	
	/**
	 * Get the JAVA_HOME value 
	 * @return File or null if JAVA_HOME is not defined
	 */
	public File getJavaHome()
	{
		File DIR = null;
		String PATH = getEnv().getUnfilteredEnvMap().get(JAVA_HOME);
		if(null != PATH)
		{
			DIR  = new File(PATH);
		}
		return DIR;
	}
	
	/**
	 * Return a list representing the commands and arguments that will be used to invoke this command
	 * @return List of Strings
	 * @throws Exception
	 */
	@Override
	public List<String> getExecList() throws Exception
	{
		// initialize the list with executable and -f
		List<String> execList = initializeCommandList();
		
		// append any verbose options (-d, -q, -v)
		appendVerboseOptionsToCommand(execList);
		
		// append the properties to the exec list
		appendPropertiesToCommand(execList);
		
		// append the targets that are to be used
		appendTargetsToCommand(execList);
		
		// return the final list
		return execList;
	}
	
	/**
	 * Determine if this AntCommand object is valid and ready to be executed
	 * A invalid exists if this method throws an Exception
	 * 
	 * For the AntCommand to be valid, the following must be true:
	 *   JAVA_HOME must be set in the unfiltered env map
	 *   JAVA_HOME must be a valid directory
	 *   ANT_HOME must be set in the unfiltered env map
	 *   ANT_HOME must be a valid directory
	 *   the ant executable must be a regular file
	 *   the script file specified by setScriptPath() (or default script file) must exist and be a regular file
	 *   
	 * @throws Exception
	 */
	@Override
	public void validate() throws Exception
	{
		// validate the ExternalCommandEnv object
		getEnv().validate();
		
		// validate JAVA_HOME
		validateJavaHomeExists();
		// Each check throws on the first problem, so later checks can rely on earlier ones. For
		// example, validateAntIsFile() only runs once ANT_HOME is known to be a directory.
		validateJavaHomeIsDirectory();
		
		// validate ANT_HOME
		validateAntHomeExists();
		validateAntHomeIsDirectory();

		// validate the ant script
		validateAntIsFile();
		
		// validate the build file 
		validateScriptExists();
		// getScriptPath() is recomputed for every check, so a directory path is already resolved
		// to its build.xml here.
		validateScriptIsFile();
	}
	
	/**
	 * Initialize the properties to a new, empty set
	 */
	protected void initProperties()
	{
		this.properties = new Properties();
	}
	
	/**
	 * Create the initial exec list, containing the ANT executable, the build file flag and the script file
	 * @return List of commands needed to invoke ANT (excluding any verbose or properties)
	 */
	protected List<String> initializeCommandList() throws Exception
	{
		// Order matters. The executable must be element 0 because
		// ExternalCommandRunner.getExecutable() takes the first element as the program to run.
		List<String> execList = new ArrayList<String>();

		// compose the exec list with
		//     full path to the ANT command
		//     the build.xml flag (-f)
		//     full path to build script (default or user defined)
		// these will be passed to the exec() method as-is
		execList.add(getExecutable().getCanonicalPath());
		execList.add(BUILD_FILE_FLAG);
		// The canonical path is absolute, so the script is found no matter which working directory
		// exec uses.
		execList.add(getScriptPath().getCanonicalPath());

		return execList;
	}

	/**
	 * Append verbose output options to the supplied exec list
	 * The verbose options appended depend on what the user has set in
	 * setQuiet(), setDebug() or setVerbose()
	 * 
	 * @param execList
	 */
	protected void appendVerboseOptionsToCommand(List<String> execList)
	{
		// Each flag is added on its own, so several can appear together. With the defaults only -v
		// is added.
		if(isVerbose())
		{
			execList.add(VERBOSE_FLAG);
		}
		
		if(isDebug())
		{
			execList.add(DEBUG_FLAG);
		}
		
		if(isQuiet())
		{
			execList.add(QUIET_FLAG);
		}
	}

	/**
	 * Accept space delimited string and append each sub-string to supplied list.
	 * If string is null or empty, then no values are added to the list.
	 * @param list
	 * @param arg
	 */
	protected void appendMultiValueString(List<String> list, String arg)
	{
		// A null list or a null or empty string adds nothing.
		if(null == list || null == arg || 0 == arg.length())
		{
			// bail, there is really nothing to do here!
			return;
		}
		else
		{
			// break the arg up into words
			String[] sArray = arg.split(SPACE_PATTERN);
			for(int i=0; i<sArray.length; i++)
			{
				if(0 < sArray[i].length())
				{
					list.add(sArray[i]);
				}
			}
		}
	}


	/**
	 * Append property values to the supplied exec list
	 * Each property (i.e. each key defined in this.properties) is appended with a PROPERTY_FLAG using
	 * '-Dname=value' format.
	 * If no properties are defined, then nothing is appended to the supplied list
	 */
	protected void appendPropertiesToCommand(List<String> execList)
	{
		// properties to process
		Properties props = getProperties();
		
		// Properties is a hashtable, so the -D arguments come out in no defined order.
		Iterator keyIter = props.keySet().iterator();
		while(keyIter.hasNext())
		{
			// cast the key to a string
			String key = (String) keyIter.next();
			
			// create the property string -D flag
			String value = props.getProperty(key);
			// For example, ("db.host", "x") becomes the single argument "-Ddb.host=x". The value
			// is not quoted or escaped.
			String property = makePropertyString(key, value);
			
			// add the property to the exec list
			execList.add(property);
		}
	}

	/**
	 * Return the formatted property string
	 * Given the following inputs: (name="name-foo", value="value-bar") the result
	 *    of this method is "-Dname-foo=value-bar
	 * @param name
	 * @param value
	 * @return
	 */
	protected String makePropertyString(String name, String value)
	{
		return (PROPERTY_FLAG + name + "=" + value);
	}

	/**
	 * Append the targets to the supplied exec list, in order of definition.
	 * If no targets are defined, then nothing is appended to the supplied list
	 */
	protected void appendTargetsToCommand(List<String> execList)
	{
		// targets to process
		List<String> localTargets = getTarget();
		
		Iterator iter = localTargets.iterator();
		while(iter.hasNext())
		{
			String target = (String) iter.next();
			execList.add(target);
		}
	}
	
	/**
	 * Validate that theAntHome is not null
	 * @throws Exception if theAntHome is null
	 */
	protected void validateAntHomeIsNotNull(File theAntHome) throws Exception
	{
		if(null == theAntHome)
		{
			throw new Exception("undefined ant installation; ANT_HOME not set.  AntControl.getEnv() must include (ANT_HOME)");
		}
	}
	
	/**
	 * Verify that JAVA_HOME exists
	 * @throws Exception
	 * 
	 */
	protected void validateJavaHomeExists() throws Exception
	{
		File theJavaHome = getJavaHome();
		
		validateAntHomeIsNotNull(theJavaHome);
		
		if(!theJavaHome.exists())
		{
			throw new Exception("JAVA_HOME does not exist: (" + theJavaHome.getCanonicalPath() + ")");
		}
	}
	
	/**
	 * Verify that JAVA_HOME is a directory
	 * @throws Exception
	 */
	protected void validateJavaHomeIsDirectory() throws Exception
	{
		File theJavaHome = getJavaHome();
		
		validateAntHomeIsNotNull(theJavaHome);
		
		if(!theJavaHome.isDirectory())
		{
			throw new Exception("JAVA_HOME is not a directory: (" + theJavaHome.getCanonicalPath() + ")");
		}
	}
	
	/**
	 * Verify that ANT_HOME exists
	 * @throws Exception
	 * 
	 */
	protected void validateAntHomeExists() throws Exception
	{
		File theAntHome = getAntHome();
		validateAntHomeIsNotNull(theAntHome);

		if(!theAntHome.exists())
		{
			throw new Exception("ANT_HOME does not exist: (" + theAntHome.getCanonicalPath() + ")");
		}
	}
	
	/**
	 * Verify that ANT_HOME is a directory
	 * @throws Exception
	 */
	protected void validateAntHomeIsDirectory() throws Exception
	{
		File theAntHome = getAntHome();
		validateAntHomeIsNotNull(theAntHome);
		
		if(!theAntHome.isDirectory())
		{
			throw new Exception("ANT_HOME is not a directory: (" + theAntHome.getCanonicalPath() + ")");
		}
	}
	
	/**
	 * Verify that the ant executable is a file
	 */
	protected void validateAntIsFile() throws Exception
	{
		File theAnt = getExecutable();
		if(!theAnt.isFile())
		{
			throw new Exception("ant executable is not a regular file: (" + theAnt.getCanonicalPath() + ")");
		}
	}
	
	/**
	 * Verify that script exists
	 * @throws Exception
	 */
	protected void validateScriptExists() throws Exception
	{
		File theScript = getScriptPath();
		if(!theScript.exists())
		{
			throw new Exception("ant script does not exist: (" + theScript.getCanonicalPath() + ")");
		}
	}
	
	/**
	 * Verify that script is a file
	 * @throws Exception
	 */
	protected void validateScriptIsFile() throws Exception
	{
		File theScript = getScriptPath();
		if(!theScript.isFile())
		{
			throw new Exception("ant script is not a regular file: (" + theScript.getCanonicalPath() + ")");
		}
	}
	
	/**
	 * Determine the OS we are running this program on
	 * @return true if this is a WINDOWS system
	 */
	protected boolean isWindows()
	{
		return PlatformType.getInstance().isTYPE(PlatformType.TYPE.WINDOWS);
	}
}
