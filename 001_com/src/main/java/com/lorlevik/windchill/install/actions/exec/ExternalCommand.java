package com.lorlevik.windchill.install.actions.exec;

import java.io.File;
import java.util.List;

/**
 * <p>Description: 
 * This class is abstract class that defines the behavior expected of
 * instances of ExternalCommand objects.  This class should be subclassed
 * for each specific and unique type of ExternalCommand.
 * 
 * ExternalCommand instances have the following behavior:
 * 1) store the command information and translate into a list of parts that can be executed
 *    via Runtime.exec() or ProcessBuilder.start().  The implication here is that this does
 *    not directly perform the action(s) to be done, but rather determine what to execute
 * 2) operated on (or with) a controller 
 * 
 */

public abstract class ExternalCommand
{
	/**
	 * The ExternalCommandEnv object containing information on the environment
	 * that will be used as the defines for the command.
	 */
	private ExternalCommandEnv theEnvironment;
	
	/**
	 * A null working directory makes Runtime.exec() start the child in the JVM's current
	 * directory.
	 */
	private File workingDirectory = null;
	
	/**
	 * Return a list of Strings as an ordered list representing 
	 * the command and its arguments that will be executed. 
	 * @throws Exception
	 */
	abstract public List<String> getExecList() throws Exception;
	
	/**
	 * Define the ExternalCommandEnv controller for this object
	 * The controller defines the environment (i.e. environment variables)
	 * used for the execution of this command
	 */
	protected void setEnv(ExternalCommandEnv controller)
	{
		// Null is rejected so that a set environment is never null.
		if(null == controller)
		{
			throw new NullPointerException("environment can not be null");
		}
		theEnvironment = controller;
	}

	/**
	 * Get the ExternalCommandEnv envController for this ExternalCommand
	 * If none has been set, a new ExternalCommandEnv object will be created
	 * @return ExternalCommandEnv
	 */
	public ExternalCommandEnv getEnv()
	{
		// The environment is created on first call, so this never returns null. Subclasses that
		// override getEnv(), such as AntCommand, bypass this field.
		if(null == theEnvironment)
		{
			theEnvironment = new ExternalCommandEnv();
		}
		return theEnvironment;
	}

	/**
	 * Define the current working directory that will be used when this command
	 * is executed.  If no working directory is provide, then the current enviornment's working
	 * directory will be used
	 * @param workingDirectory
	 */
	public void setWorkingDir(File workingDirectory)
	{
		// Null is accepted and restores the default of the JVM's current directory.
		this.workingDirectory = workingDirectory;
	}

	/**
	 * Define working directory to be used when this command is executed
	 * @return File or null if no working directory is defined
	 */
	public File getWorkingDir()
	{
		return this.workingDirectory;
	}

	/**
	 * Determine if this ExternalCommand object is valid and ready to be executed
	 * A invalid exists if this method throws an Exception
	 * @throws Exception
	 */
	public void validate() throws Exception
	{
		// this base class implementation performs no validation 
	}


}
