package com.lorlevik.windchill.install.actions.exec;

import com.lorlevik.windchill.install.framework.PlatformType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Builds the argument list for the java launcher. The executable is found under JAVA_HOME, which
 * is read from the env's unfiltered map. Nothing is run here.
 */
public  class JavaCommand extends ExternalCommand 
{
	public static final String JAVA_HOME = "JAVA_HOME";
	
	protected static final String JAVA_BIN_DIR = "bin";
	protected static final String WINDOWS_JAVA_EXE = "java.exe";
	protected static final String UNIX_JAVA_EXE = "java";
	
	protected static final String DEFAULT_SCRIPT = "build.xml";
	
	protected static final String VERBOSE_FLAG = "-verbose";
	protected static final String CLASSPATH_FLAG = "-cp";
	protected static final String PROPERTY_FLAG= "-D";
	protected static final String SPACE_PATTERN = "\\s+";
	
	private boolean isVerbose = false;
	private ExternalCommandEnv env = null;
	private boolean failOnError = true;
	
	/**
	 * These collections stay null until first requested. Always read them through their getters,
	 * never through the fields directly.
	 */
	private LinkedHashMap<String, String> properties = null;
	private ArrayList<String> classPathEntries = null;
	private String className = null;
	private ArrayList<String> inputArgs = null;
	
	/**
	 * Create a Command set up to run java.  Use getExecList to access the command.
	 * 
	 * The exec list is built as: the java executable, the optional -verbose flag,
	 * the -D properties, -cp with the joined classpath entries, the class name
	 * and the input args.
	 * 
	 * Example:
		JavaCommand cmd = new JavaCommand();
		cmd.addToClassPathEntry("common/lib/jar.jar");
		cmd.setClassName("foo.com.Test");
		cmd.setVerbose(true);
		// these produce: -Dname1=value1 -Dname2=value2
		cmd.setProperty("name1", "value1");
		cmd.setProperty("name2", "value2");
		cmd.addInputArg("arg 1");
		java.util.List<String> execList = cmd.getExecList();
	 */
	public JavaCommand ()
	{
		this.setEnv(new ExternalCommandEnv());
	}
	
	public JavaCommand (ExternalCommandEnv env)
	{
		this.setEnv(env);
	}
	
	/**
	 * Set verbose output. Pass the -verbose flag to the java launcher.
	 * @param isVerbose
	 */
	public void setVerbose(boolean isVerbose)
	{
		this.isVerbose = isVerbose;
	}
	
	public boolean isVerbose()
	{
		return this.isVerbose;
	}
	
	@Override
	public void setEnv (ExternalCommandEnv env)
	{
		// getEnv never returns null after construction. setJavaHome and getJavaHome rely on that.
		if (null == env)
			throw new NullPointerException("env can not be null");
		this.env = env;
	}
	@Override
	public ExternalCommandEnv getEnv ()
	{
		return this.env;
	}
	
	/**
	 * @param failOnErrorEnabled
	 */
	public void setFailOnError (boolean failOnErrorEnabled)
	{
		this.failOnError = failOnErrorEnabled;
	}
	/**
	 * Defaults to <code>true</code>
	 */
	public boolean getFailOnError ()
	{
		return this.failOnError;
	}
	
	protected void initProperties ()
	{
		// Insertion order is kept, so -D arguments appear in the order first set. Re-setting a
		// name keeps its original position.
		properties = new LinkedHashMap<String, String>();
	}
	
	protected String makePropertyString (String name, String value)
	{
		// For example, ("name1", "value1") gives "-Dname1=value1". No quoting or escaping is added
		// to name or value.
		return PROPERTY_FLAG + name + "=" + value;
	}
	
	protected void appendPropertiesToCommand (List<String> currentList)
	{
		LinkedHashMap<String, String> props = this.getProperties();
		for (String hashKey : props.keySet())
		{
			currentList.add(this.makePropertyString(hashKey, props.get(hashKey)));
		}
	}
	
	/**
	 * Replace any properties already set with <code>properties</code>
	 * @param properties
	 * @throws NullPointerException if <code>properties</code> is <code>null</code>
	 */
	public void setProperties (LinkedHashMap<String, String> properties) throws NullPointerException
	{
		if (null == properties)
		{
			throw new NullPointerException("can not set properties to null");
		}
		
		// A fresh map is created, so earlier properties are dropped. The entries are copied, so
		// later changes to the caller's map have no effect.
		this.initProperties();
		
		this.properties.putAll(properties);
	}
	/**
	 * Sets property <code>name</code> to <code>value</code>.  If <code>name</code> already 
	 * exists it will be replaced by <code>value</code>
	 * @param name
	 * @param value
	 * @throws NullPointerException if <code>name or value</code> is <code>null</code>
	 */
	public void setProperty (String name, String value) throws NullPointerException
	{
		if ( (null == name) || (null == value) )
			throw new NullPointerException("name and value must not be null");
		
		// getProperties returns the live map, so changes made through it also reach the command.
		this.getProperties().put(name, value);
	}
	public LinkedHashMap<String, String> getProperties ()
	{
		if ( null == this.properties)
		{
			this.initProperties();
		}
		return this.properties;
	}
	
	protected void initClassPathEntries ()
	{
		classPathEntries = new ArrayList<String>();
	}
	
	protected void appendClassPathEntriesToCommand (List<String> currentList)
	{
		ArrayList<String> entries = this.getClassPathEntries();
		String concat = "";
		for (String entry : entries)
		{
			// Entries a.jar and b.jar join as "a.jar;b.jar" on Windows and "a.jar:b.jar"
			// elsewhere. The first entry gets no separator.
			concat = concat + (concat == "" ? entry :
				(this.isWindows() ? ";" : ":").concat(entry) );
		}
		// With no entries, an empty argument is still added after -cp.
		currentList.add(concat);
	}
	
	/**
	 * Adds <code>path</code> to the classpath entries. All entries are joined
	 * into a single classpath argument using the platform path separator.
	 * Quote character is not handled.
	 * @param path
	 * @throws NullPointerException if <code>path</code> is <code>null</code>
	 */
	public void addToClassPathEntry (String path) 
	{
		if (null == path)
			throw new NullPointerException("classpath entry can not be null");
		
		this.getClassPathEntries().add(path);
	}
	
	public ArrayList<String> getClassPathEntries ()
	{
		if ( null == this.classPathEntries)
			this.initClassPathEntries();
			
		return this.classPathEntries;
	}
	
	protected void iniInputArgs ()
	{
		this.inputArgs = new ArrayList<String>();
	}
	
	protected void appendInputArgsToCommand (List<String> currentList)
	{
		for (String arg : this.getInputArgs() )
		{
			currentList.add(arg);
		}
	}
	
	
	public void addInputArg (String arg)
	{
		if (null == arg)
			throw new NullPointerException("input arg can not be null");
		this.getInputArgs().add(arg);
	}

	public ArrayList<String> getInputArgs ()
	{
		if ( null == inputArgs)
		{
			this.iniInputArgs();
		}
		return this.inputArgs;
	}
	
	/**
	 * Set the class name that will be executed
	 * @param className
	 * @throws NullPointerException if <code>className</code> is <code>null</code>
	 */
	public void setClassName (String className) throws NullPointerException
	{
		if  (null == className)
		{
			throw new NullPointerException("className must not be null");
		}
		this.className = className;
	}
	
	public String getClassName ()
	{
		return this.className;
	}
		
	/**
	 * Sets the "JAVA_HOME" environment variable to the canonical path of 
	 * <code>java_home</code>
	 * @param java_home
	 * @throws Exception if there is a problem getting the canonical path name of <code>java_home</code>
	 */
	public void setJavaHome(File  java_home) throws Exception 
	{ 
		if (  null == java_home)
			throw new NullPointerException("java_home can not be null");
		// The canonical path is stored, so getJavaHome returns the resolved path. getCanonicalPath
		// throws IOException if the path cannot be resolved, and nothing is stored then.
		this.getEnv().getUnfilteredEnvMap().put(JAVA_HOME, java_home.getCanonicalPath());
	}
	
	/**
	 * As {@link #setJavaHome(File)} but accepts the name of the path instead of a File instance
	 * @param java_home path of java installation
	 * @throws Exception
	 */
	public void setJavaHome(String java_home) throws Exception { 
		if (  null == java_home)
			throw new NullPointerException("java_home can not be null");
		
		File f = new File(java_home);
		this.getEnv().getUnfilteredEnvMap().put(JAVA_HOME, f.getCanonicalPath());
	}
	
	/**
	 * Gets the JAVA_HOME environment variable as a {@link File} instance.
	 * @return  {@link File} representing JAVA_HOME or <code>null</code> if it is undefined.	 
	 */
	public File getJavaHome() {
		File f = null;
		// Only the unfiltered env map is consulted. A JAVA_HOME set anywhere else is not seen.
		String filePath = this.getEnv().getUnfilteredEnvMap().get(JAVA_HOME);
		if ( null != filePath)
			f = new File(filePath);
		return f; 
	}
	
	/**
	 * This decides both the classpath separator and the executable name.
	 */
	protected boolean isWindows( ) {
	 return PlatformType.getInstance().isTYPE(PlatformType.TYPE.WINDOWS);
	}
	
	protected void validateJavaHomeIsNotNull (File javaHome) throws Exception 
	{
		// a null java, regardless of platform type is a serious problem that indicates
		// a failure to properly set configuration parameters of this class
		if (null == javaHome)
		{
			throw new Exception ("undefined java installation; " + JAVA_HOME + " not set.  "+ 
					"JavaCommand.getEnv() must include (" + JAVA_HOME + ")");
		}
	}
	
	/**
	 * Validate that the java executable is a file or throw an exception.<br>
	 * 
	 * Conditions checked.
	 * <ul>
	 * <li>the executable is a file</li>
	 * </ul>
	 * 
	 * @throws Exception 
	 */
	protected void validateJavaIsFile( ) throws Exception 
	{
		// Throws before any file check if JAVA_HOME is undefined.
		File java = getExecutable();
		if ( !java.isFile() )
			throw new Exception("java executable is not a regular file: (" + 
					java.getCanonicalPath() + ")");
	}
	
	/**
	 * Validate that {@link #JAVA_HOME} is a directory or throw an exception.<br>
	 * 
	 * Conditions checked.
	 * <ul>
	 * <li>{@link #JAVA_HOME} is a directory</li>
	 * </ul>
	 * 
	 * @throws Exception 
	 */
	protected void validateJavaHomeIsDirectory( ) throws Exception 
	{
		File javaHome = getJavaHome();
		this.validateJavaHomeIsNotNull(javaHome);
		
		if ( !javaHome.isDirectory() )
			throw new Exception("JAVA_HOME is not a directory: (" + 
					javaHome.getCanonicalPath() + ")");
	}
	
	/**
	 * Validate if {@link #JAVA_HOME} exists or throw an exception.<br>
	 * 
	 * Conditions checked.
	 * <ul>
	 * <li>{@link #JAVA_HOME} exists</li>
	 * </ul>
	 * @throws Exception 
	 */
	protected void validateJavaHomeExists( ) throws Exception 
	{
		File javaHome = getJavaHome();
		this.validateJavaHomeIsNotNull(javaHome);
		
		//check if exists first so we can print more meaningful exception
		if ( !javaHome.exists() )
			throw new Exception("JAVA_HOME does not exist: (" + 
					javaHome.getCanonicalPath() + ")");
	}
	
	/**
	 * {@inheritDoc}
	 * <br><br>
	 * Checks that {@link #JAVA_HOME} is defined.
	 * 
	 */
    @Override
    public void validate () throws Exception 
	{
    	// validate the environment first
    	this.getEnv().validate();
    	// validates java exists and the java exe in java_home exists and is a file
    	this.validateJavaHomeExists();
    	// Runs after the existence check, so a missing path reports "does not exist" rather than
    	// "not a directory".
    	this.validateJavaHomeIsDirectory();
    	// Runs last, once JAVA_HOME is known to be an existing directory.
    	this.validateJavaIsFile();
    	
	}
    
    /**
     * Relies on {@link #JAVA_HOME} for finding the java executable.
     * @return {@link File} referencing the java executable
     * @throws Exception if {@link #JAVA_HOME} is not set
     */
    public File getExecutable( ) throws Exception {
    	
        File java_home = getJavaHome();

    	
        if (null == java_home)
        	throw new Exception ("undefined java installation; " + JAVA_HOME + " not set.  "+ 
        			"JavaCommand.getEnv() must include (" + JAVA_HOME + ")");
        
        // For example, JAVA_HOME /opt/jdk gives /opt/jdk/bin/java. On Windows, C:\jdk gives
        // C:\jdk\bin\java.exe. Whether the file exists is not checked here.
        File bin_dir = new File(java_home, JAVA_BIN_DIR);
        File javaExecutable = null;
        if (this.isWindows()) {
        	return new File(bin_dir,WINDOWS_JAVA_EXE);
        }
        else 
        {
        	return new File(bin_dir,UNIX_JAVA_EXE);
        }
    }
    
    /**
	 * {@inheritDoc}
	 */
	@Override
	public java.util.List<String> getExecList () throws Exception
	{
		ArrayList<String> execList = new ArrayList<String>();
		// Throws if JAVA_HOME is unset. validate is not called here.
		execList.add(this.getExecutable().getCanonicalPath());
		// Launcher options must come before the class name, because anything after it is passed to
		// the program's main method.
		if (this.isVerbose() )
			execList.add(VERBOSE_FLAG);
		this.appendPropertiesToCommand(execList);
		// -cp is always added, even with no classpath entries.
		execList.add(CLASSPATH_FLAG);
		this.appendClassPathEntriesToCommand(execList);
		execList.add(this.getClassName());
		this.appendInputArgsToCommand(execList);
		return execList;
	}
}
