package com.lorlevik.windchill.install.tpatch.ant;

public class AntExecutionCustomEnvironment {

	/**************************************************
	 *	This method will return an array of strings of environment variable names
	 *	that need to be passed through the process.
	 *	
	 *	@return the names of environment variables that will get passed through from the original process
	 *************************************************/
	public String[] getCustomEnvVariables()
	{
		//array list of environment variables names
		String[] environmentVariableNames = {"systemroot", "os", "tmp", "temp" };

		// A new array is built on every call, so a caller that modifies it affects no one else.
		// Only these names are passed to Ant.
		return environmentVariableNames;
	}	
}
