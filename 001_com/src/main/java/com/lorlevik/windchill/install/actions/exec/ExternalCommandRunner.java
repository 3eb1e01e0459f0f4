package com.lorlevik.windchill.install.actions.exec;

import com.lorlevik.windchill.install.util.StreamHelper;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>Description: 
 * This class is responsible for 
 * 1) accepting a command object (any subclass of ExternalCommand)
 * 2) executing the command
 * 
 */

public class ExternalCommandRunner extends ExternalCommand
{
	/**
	 * Define the string to display between the parts of a command
	 */
	protected static final String DISPLAYED_SPACE = " ";
	
	/**
	 * Defines the error return code of this program  
	 */
	private static final int ERROR_RETURN = 1;
	
	/**
	 * Logger object  
	 */
	private static Logger log = Logger.getLogger(ExternalCommandRunner.class);
	
	/**
	 * The command to execute  
	 */
	private ExternalCommand command = null;

	/**
	 * This constructor requires the specification of a command to run
	 * @param command
	 */
	public ExternalCommandRunner(ExternalCommand command)
	{
		// Null is rejected so that every delegating method can use command without checking for
		// null.
		if(null == command)
		{
			throw new NullPointerException("command can not be null");
		}
		
		this.command = command;
	}

	/**
	 * Get the the command as an executable list
	 * @return List<String>
	 * @throws Exception
	 */
	@Override
	public List<String> getExecList() throws Exception
	{
		// return the command to execute
		return this.command.getExecList();
	}
	 
	/**
	 * Determine if this ExternalCommandRunner object is valid and ready to be executed
	 * A invalid exists if this method throws an Exception
	 * @throws Exception
	 */
	@Override
	public void validate() throws Exception
	{
		// validate the command
		getCommand().validate();

		// validate that the executable can exec
		validateCanExecute();
	}
	
	/**
	 * Get the environment that will be used to run this program
	 * @return ExternalCommandEnv
	 */
	@Override
	public ExternalCommandEnv getEnv()
	{
		// return the command's env
		return command.getEnv();
	}
	
	/**
	 * Get the working directory of the command that will be executed.
	 * @return File or null if no working directory is defined
	 */
	@Override
	public File getWorkingDir()
	{
		// This delegates to the wrapped command, so setWorkingDir() or setEnv() called on the
		// runner itself has no effect on what is run.
		return command.getWorkingDir();
	}
	
	/**
	 * Run the command defined in this object.
	 * This performs the following actions:
	 *   1) validate that the current command is valid
	 *   2) fetch the output and error streams from the executing process
	 *   3) wait for command to complete execution 
	 *   4) indicate success (i.e. return code 0) or failure (i.e. return code non-zero)
	 * @return int 
	 *  Indicate the success (return code 0) or failure (return code non-zero) of the 
	 *  executed command.
	 * @throws Exception
	 */
	public int run() throws Exception
	{
		// generate array version of command to execute
		String[] executable = getExecArray();

		// generate array version of the environment variables to use
		String[] filteredEnvironmentArray = command.getEnv().getFilteredEnvArray();
		 
		// retrieve the working directory that will be used to run the command
		File workingDir = getWorkingDir();
	
		// validate that this command is in a state that it can execute
		validate();
		
		// log the command 
		logCommand();
		
		// log the environment used to run the command
		logCommandEnv();
		
		// execute the command, passed in list form so path/file names with spaces stay single arguments
		Process process = Runtime.getRuntime().exec(executable, filteredEnvironmentArray, workingDir);
		
		// Both streams are read on their own threads while the process runs, so the child does not
		// stall on a full output pipe before waitFor() returns.
		StreamHelper output = new StreamHelper(process.getInputStream());
		StreamHelper error = new StreamHelper(process.getErrorStream());
		// Only the error-stream reader is given the fail string. Standard output is only drained.
		if(getCommand() instanceof AntCommand)error.setFailString(AntCommand.FAIL_SEARCH_STRING);
		// start the stream fetchers
		Thread outputThread = output.start();
		Thread errorThread = error.start();
		
		// wait for the command to complete and return it's return value
		int rtn = process.waitFor();
		// wait for both stream readers to finish so the failure flag is final
		outputThread.join();
		errorThread.join();
        // A zero exit code becomes ERROR_RETURN (1) when the error reader flagged a failure.
        // Non-zero codes are returned unchanged.
        if(rtn == 0 && error.getBuildFailed())
        { rtn = ERROR_RETURN;
        }
		return rtn;
	}

	/**
	 * Log the environment used to run the command, masking password values
	 * @throws Exception
	 */
	protected void logCommandEnv() throws Exception
	{
		log.info("running command with the following environment");
		
		// get env as an array
		String[] filteredEnvironmentArray = getEnv().getFilteredEnvArray();
		for(int i=0; i<filteredEnvironmentArray.length; i++)
		{
			String entry = filteredEnvironmentArray[i];
			int index = entry.indexOf('=');
			// The name is the text before the first '='. An entry with no '=' is treated as all
			// name and is never masked.
			String name = entry.substring(0, index > -1?index:entry.length());
			// The match is a case-insensitive substring, so "pw" also masks names such as PWD. For
			// example, PWD=/home is logged as PWD=*****.
			if( index > -1 && (  name.toLowerCase().contains("password")	||
								 name.toLowerCase().contains("passwd")		||
								 name.toLowerCase().contains("pw")) )
			{
				log.info(name + "=" + "*****");
			}
			else
			{
				log.info(entry);
			}
		}
		log.info("end of environment display");
	}

	/**
	 * Log the command that will be run
	 * @throws Exception
	 */
	protected void logCommand() throws Exception
	{
		log.info("running command (" + getPrintableCommand() + ")");
	}

	/**
	 * Return command as special string suitable for display ONLY
	 * Suppresses the display of password values.
	 * Uses DISPLAYED_SPACE to separate the sub-parts of the command
	 * @return String 
	 * @throws Exception
	 */
	protected String getPrintableCommand() throws Exception
	{
		StringBuffer command = new StringBuffer();
		 // Each token is masked the same way as environment entries. For example, -Ddb.password=x
		 // is displayed as -Ddb.password=*****.
		 for (Iterator<String> i = getExecList().iterator(); i.hasNext(); )
		 {
			 // grap the token
		 	 String token = i.next();
		 	 
		 	 // capture index of '='
		 	 int index = token.indexOf('=');

		 	 // capture everything up to the '=' (if there is no '=', get everything)
		 	 String name = token.substring(0, index > -1?index:token.length());
		 	 
			 // mask the value if the token has a '=' char and its name
			 //  contains a protected value name
			 if( index > -1 && (  name.toLowerCase().contains("password")	||
								  name.toLowerCase().contains("passwd")		||
								  name.toLowerCase().contains("pw")) )
			 {
			 	 command.append(name + "=" + "*****");
			 }
			 else
			 {
				 command.append(token);
			 }

			 // append space only if there are more tokens
			 if(i.hasNext())
			 {
			     command.append(DISPLAYED_SPACE);
			 }
		 }
		 
		return command.toString();
	}
	
	/**
	 * Get the ExternalCommand object stored in this controller
	 * @return ExternalCommand 
	 */
	protected ExternalCommand getCommand()
	{
		return this.command;
	}
	
	/**
	 * Test if the specified program can be executed by current user
	 * @throws Exception 
	 */
	protected void validateCanExecute() throws Exception
	{
		File executable = getExecutable();
		// This checks element 0 of the exec list, which for an AntCommand is the canonical ant or
		// ant.bat path.
		if(!executable.canExecute())
		{
			throw new Exception("executable program does not have execute permissions; File.canExecute() failed for (" + executable.getCanonicalPath() + ")");
		}
	}

	/**
	 * Get the file representing the executable program that will be executed
	 * @return
	 * @throws Exception
	 */
	protected File getExecutable() throws Exception
	{
		// validate that there is something to execute
		if(getExecList().size()<1)
		{
			// getExecList() is rebuilt on every call, so the size check and get(0) each build
			// their own list.
			throw new Exception("executable program is not defined");
		}

		// return a file representing the object to execute
		return new File( getExecList().get(0) );
	}

	/**
	 * Provide an array version for the command (versus a list)
	 * @return String[]
	 */
	protected String[] getExecArray() throws Exception 
	{
		List<String> executableList = getExecList();
		String[] executableArray = new String[executableList.size()];
		executableArray = executableList.toArray(executableArray);
		return executableArray;
	}
}
