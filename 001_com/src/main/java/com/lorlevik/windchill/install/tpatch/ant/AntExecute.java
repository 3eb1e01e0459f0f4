package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.actions.ant.ExecAntScript;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

/**
 * Wraps one ExecAntScript that every executeAntTarget call fully reconfigures before running it.
 * Calls on one instance share that object, so they must not overlap.
 */
public class AntExecute {
	private ExecAntScript ExecAntScriptObj;

	protected static String fileSeperator = File.separator;

	private File javaHome = null;
	private File installDir = null;	
	private boolean debug = false;
	private boolean verbose = false;

	/**
	 * Default Ant options used by the constructors that take no antOpts argument.
	 */
	private String  antOpts="-Xmx384m";
	
	
	/**
	 * installDir also serves as the parent of the Ant installation, because setAntHome and
	 * setAntExecutable append "ant" to it.
	 */
	public AntExecute( File javaHome, File installDir ) {
		ExecAntScriptObj = getExecAntScript();
		this.javaHome = javaHome;
		this.installDir = installDir;
	}
	
	public AntExecute( File javaHome, File installDir, boolean debug, boolean verbose ) {
		ExecAntScriptObj = getExecAntScript();
		this.javaHome = javaHome;
		this.installDir = installDir;
		this.debug = debug;
		this.verbose = verbose;
	}
	
	
	public AntExecute( File javaHome, File installDir, boolean debug, boolean verbose,String antOpts) {
		ExecAntScriptObj = getExecAntScript();
		this.javaHome = javaHome;
		this.installDir = installDir;
		this.debug = debug;
		this.verbose = verbose;
		this.antOpts = antOpts;
	}
	
	
	
	/**************************************************
	 *	This method is used to execute a target within a build.xml
	 *	
	 *	@param buildFile  		File indicating the path & file name of the build.xml to execute
	 *  @param target     		String containing the target to run within the build.xml
	 * 
	 * @throws Exception
	 */
	public void executeAntTarget( File buildFile, String target ) throws Exception
	{
		// Null properties and null environment names mean no user properties are passed and the
		// whole process environment is passed through.
		executeAntTarget( this.javaHome, this.installDir, debug, verbose, antOpts, buildFile, target, null, null );
	
	}
	
	
	
	/**************************************************
	 *	This method is used to execute a target within a build.xml
	 *	
	 *	@param buildFile   File indicating the path & file name of the build.xml to execute
	 *  @param target      String containing the target to run within the build.xml 
	 *  @param properties  Properties object containing the user Properties to be passed to build.xml
	 * 
	 * @throws Exception
	 */
	public void executeAntTarget( File buildFile, String target, Properties properties ) throws Exception
	{
		executeAntTarget( this.javaHome, this.installDir, debug, verbose, antOpts, buildFile, target, properties, null );
	}
	
	
	
	/**************************************************
	 *	This method is used to execute a target within a build.xml
	 *	
	 *	@param buildFile   File indicating the path & file name of the build.xml to execute
	 *  @param target      String containing the target to run within the build.xml 
	 *  @param properties  Properties object containing the user Properties to be passed to build.xml
	 *  @param customEnvVariables  String[] containing names of variables that need to be passed from process environment.
	 * 
	 * @throws Exception
	 */
	
	public void executeAntTarget( File buildFile, String target, Properties properties, String[] customEnvVariables ) throws Exception
	{
		executeAntTarget( this.javaHome, this.installDir, debug, verbose, antOpts, buildFile, target, properties, customEnvVariables );
	}
	
	
	/**************************************************
	 *	This method is used to execute a target with the ant found under the given directory.
	 *  
	 *	@param buildFile   File indicating the path & file name of the build.xml to execute
	 *	@param targets     String target to execute
	 *  @param properties  Properties object containing the user Properties to be passed to build.xml
	 * 
	 * @throws Exception
	 */
	public void executeAntTarget( File javaHome, File antHome, boolean debug, boolean verbose, String antOpts, File buildFile, String targets, Properties properties, String[] customEnvVariables ) throws Exception
	{
		
		// Every setting is applied before printLogInfo, which reads the build file, targets and
		// properties back from ExecAntScriptObj. Ant runs last. antHome here is the directory that
		// contains the "ant" folder.
		setJavaHome( javaHome );
		setAntHome( antHome );
		setAntExecutable( antHome );
		setDebugAndVerbose( debug, verbose );
		setAntOpts( antOpts );
		setBuildFile( buildFile );
		setTargets( targets );
		setProperties( properties );
		setUpEnv( customEnvVariables );
		printLogInfo(); 	// Displays ant build being executed
		executeAntScript();
	}
	

		
	
	/************************************************************************************	
	 * 	This method will set the debug and verbose values
	 *
	 * @param debug - true will set the Ant property setDebug and false will not set setDebug
 	* @param verbose - true will set the Ant property setVerbose and false will not set setVerbose
	 *************************************************************************************/
	
	private void setDebugAndVerbose( boolean debug, boolean verbose )
	{
		ExecAntScriptObj.setDebug( debug );
		ExecAntScriptObj.setVerbose( verbose );
	}
	
	

	/************************************************************************************
	 *	This method will set the ant home to the "ant" folder under the given directory.
	 *************************************************************************************/	
	
	private void setAntHome( File antHome )
	{	
		// For example, antHome /opt/wc gives the Ant home /opt/wc/ant.
		String pathToAntHome = antHome.toString() + fileSeperator + "ant"; 
		File antHomeDir  = new File( pathToAntHome );
		ExecAntScriptObj.setAntHome( antHomeDir );
	}
	
	

	/************************************************************************************
	 *	This method will set the ant executable under ant/bin of the given directory,
 	*	using ant.bat on Windows.
	 *************************************************************************************/
	
	private void setAntExecutable( File antHome )
	{
		File antExecutable = null;
		String pathToAntExecutable = ""; 
		// This is a case-insensitive substring test, so any os.name containing "windows" selects
		// ant.bat.
		String osName = System.getProperty("os.name");
		if ((osName.toLowerCase()).contains("windows"))	
		{
			pathToAntExecutable = antHome.toString() + fileSeperator + "ant" + fileSeperator + "bin" + fileSeperator + "ant.bat";
		}
		else
		{
			// For example, antHome /opt/wc gives /opt/wc/ant/bin/ant.
			pathToAntExecutable = antHome.toString() + fileSeperator + "ant" + fileSeperator + "bin" + fileSeperator + "ant" ;
		}

		antExecutable  = new File( pathToAntExecutable );

		ExecAntScriptObj.setAntExecutable( antExecutable );	
	}

	

	/************************************************************************************	 
	 *	This method will set file of the Ant script to execute (ie: targets)
	 *************************************************************************************/
	
	private void setBuildFile( File antProjectToBuild )
	{
		ExecAntScriptObj.setBuildFile( antProjectToBuild );	
	}
	
	
	/************************************************************************************	 
	 *	This method will set up the java home used to run ant
	*	
	 *************************************************************************************/	
	
	private void setJavaHome( File javaHome )
	{
		ExecAntScriptObj.setJavaHome( javaHome );
	}
	
	/************************************************************************************		
	 * 
	 * 	This method will set up Properties Object that contains the property-value pair that user wants passed
	 * to ant.
	 * 
 	* @param properties - Properties Object that contains the property-value pair that user wants passed to ant
	 * 
	 *************************************************************************************/
	
	private void setProperties(Properties properties) 
	{		
		ExecAntScriptObj.setProperties( properties );
	}
	
	
	private void setTargets(String targets)
	{
		// The list always holds exactly one entry, even when targets is null. The "No targets
		// specified" branch in printLogInfo is therefore never reached through this class.
		ArrayList targetsToExecute = new ArrayList();
		targetsToExecute.add( targets );
		
		ExecAntScriptObj.setTargets( targetsToExecute );
	}
	

	private void setUpEnv( String[] customEnvVariables )
	{
		// Any non-null array, even an empty one, turns off full environment pass-through and
		// passes only the named variables. Null passes the whole environment.
		boolean passEnv = true;
		if ( customEnvVariables != null )
		{
			ExecAntScriptObj.setPassEnv( false );			
			ExecAntScriptObj.setCustomEnvVariables( customEnvVariables );
		}
		else
			ExecAntScriptObj.setPassEnv( passEnv );
	}
	
	/************************************************************************************
	 *	This method will set up the options passed to ant.
	 *************************************************************************************/
	
	private void setAntOpts( String antOpts )
	{
		ExecAntScriptObj.setAntOpts( antOpts );
	}
	
	
	
	/************************************************************************************
	 *	This method will execute the given ant targets.
	 *  
	 *  @exception Exception if the exit code is not 0
	 *************************************************************************************/
	
	private void executeAntScript() throws Exception
	{		

		// Any non-zero exit code fails, including negative ones. The exception names the build
		// file and the code.
		int exitCode = ExecAntScriptObj.execute();

		//if the exit code is anything but 0, then throw an Exception
		if( exitCode != 0 )
		{
			throw new Exception( ExecAntScriptObj.getBuildFileToExecute().getPath()  + "returned " + exitCode);
		}
	}
	
	
	public File getInstallDir() 
	{
		return installDir;
	}
	
	public File getJavaHome()
	{
		return javaHome;
	}
	
	public boolean getDebug()
	{
		return debug;
	}
	
	public boolean getVerbose()
	{
		return verbose;
	}
	
	
	/**
	 * Subclasses may override this to supply the runner. It is called from the constructors, so an
	 * override runs before the subclass's own fields are initialised.
	 */
	protected ExecAntScript getExecAntScript()
	{
		return new ExecAntScript();
	}
	
	
	/**
	 * Reports whatever was last set on ExecAntScriptObj, so it reflects the call in progress only
	 * when invoked after the setters.
	 */
	public void printLogInfo() 
	{
		
		System.out.println("[ExecuteAntTargets] Ant project: " + ExecAntScriptObj.getBuildFileToExecute().getPath());
		
		//step through the list of targets and print it out
		String targetsString = "[ExecuteAntTargets] Ant targets:";
		
		if ( ExecAntScriptObj.getListOfTargets() != null )
		{
			Iterator iter = ExecAntScriptObj.getListOfTargets().iterator();
		
			while( iter.hasNext() )
			{
				String target = (String)iter.next();
				targetsString = targetsString.concat( " " + target );
			}
		}
		else
		{
			targetsString = targetsString.concat( " No targets specified.  Using project default." );
		}

		System.out.println( targetsString );
		
		
		//print out the properties if there are any
		String userInputOrOutputProperties = "[ExecuteAntTargets] Ant properties:";
		
		if ( ExecAntScriptObj.getProperties() != null )
		{
			System.out.println( userInputOrOutputProperties );
			
			Properties userInputOrOutputPropertiesToImport = ExecAntScriptObj.getProperties();
			// Keys come out in hash order, not insertion order. A non-String key would make the
			// cast below throw ClassCastException.
			Enumeration keys = userInputOrOutputPropertiesToImport.keys();
			while (keys.hasMoreElements() ) 
			{
				String key = (String) keys.nextElement();
				System.out.println( key + ": " + userInputOrOutputPropertiesToImport.getProperty(key) );
			}
		}
		
		// Nothing in this class sets a properties file, so this line prints only if
		// ExecAntScriptObj already holds one.
		if ( ExecAntScriptObj.getPropertiesFile() != null )
		{
			System.out.println( "[ExecuteAntTargets] Input Property file: " + ExecAntScriptObj.getPropertiesFile().getPath() );
		}
	}
}
