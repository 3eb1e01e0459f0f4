package com.lorlevik.windchill.install.actions.exec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * <p>Description: 
 * This class is the base class for objects that can set, initialize,
 * override and read the environment used for external commands.
 * 
 * The default behavior of ExternalCommandEnv is to inherit the system environment
 * variables of the system running this program; however, subclasses can
 * modify this behavior as desired.
 * 
 * Environment variables in subclasses are handled the same way: a key
 * stored in the Map represents the name of the environment variable 
 * (e.g. PATH, ANT_HOME, FOO).  This key has a corresponding value object
 * which is the value held by that environment variable (e.g. the path 
 * to the current directory).
 * 
 * <p>This class also provides methods to manipulate some of the variables
 * stored in the environment.  This allows for variables that need to
 * be configured on a host-by-host basis (such as ANT_HOME) to be configured
 * externally, rather then requiring a new instance of object to define
 * the execution environment.
 * 
 */

public class ExternalCommandEnv
{
	/**
	 * The actual environment, held as a map, providing key-value capabilities
	 */
	private Map<String, String> environment = null;
	
	/**
	 * Stores any environment value names (map keys) that are to be excluded
	 * from the filtered environment (and thus not passed on).
	 */
	private Set<String> envToRemove = null;

	/**
	 * Stores any environment value names (map keys) that are to be included
	 * in the filtered environment.  This set defines which variables are to be
	 * retained if passUnspecifiedEnv is false.
	 */
	private Set<String> envToInclude = null;

	/**
	 * Define whether the environment variables not in the retain set are passed to the
	 * child process.  When set to true, they are passed as well (unless they are
	 * to be removed).
	 */
	private boolean passUnspecifiedEnv = true;

	/**
	 * Construct (and store) a new environment map using the contents of the
	 * supplied Map.
	 * @param Map <String, String> map = a Map containing the set of environment
	 *  data to use for this env
	 * 
	 */
	public void set(Map<String, String> map)
	{
		// This replaces the whole environment, including anything inherited from System.getenv().
		// The map's entries are copied, so later changes to the caller's map have no effect.
		if(null == map)
		{
			throw new NullPointerException("env can not be null");
		}

		// store a new environment
		this.environment = makeEmptyEnvironment();
		
		// add the values from the map passed in
		this.environment.putAll(map);
	}
	
	/**
	 * Get the value associated with the specified environment variable.
	 * @param var 
	 *  The environment variable name (e.g. PATH)
	 * 
	 * @return String 
	 *  The String value corresponding to var
	 */
	public String get(String var)
	{
		if(null == var)
		{
			throw new NullPointerException("var can not be null");
		}
		// get, put, putAll and remove all work on the unfiltered map. The first such call takes a
		// copy of the process environment, and the remove and retain filters are ignored.
		return this.getUnfilteredEnvMap().get(var);
	}

	/**
	 * Put the specified value to the environment the variable var. 
	 * @param var 
	 *  The environment variable name
	 * @param val
	 *  The environment value
	 *
	 * @return String 
	 *  Returns the previous value associated with specified key, or null if there was no mapping for the key. 
	 *  (A null return can also indicate that the map previously associated null with the key, if the implementation supports null values.) 
	 */
	public String put(String var, String val)
	{
		// The map is a TreeMap, so a null var throws NullPointerException. A null val is stored
		// and later appears as "NAME=null" in the env array.
		return this.getUnfilteredEnvMap().put(var, val);
	}

	/**
	 * Put the specified environment data to the current environment map
	 * @param env
	 *  The environment to add to this environment
	 *
	 */
	public void putAll(Map<String, String> env)
	{
		if(null == env)
		{
			throw new NullPointerException("env can not be null");
		}
		this.getUnfilteredEnvMap().putAll(env);
	}

	/**
	 * Remove the environment variable name from the environment
	 * 
	 * @param var
	 * @return String 
	 *  The environment value removed
	 */
	public String remove(String var)
	{
		if(null == var)
		{
			throw new NullPointerException("var can not be null");
		}
		return this.getUnfilteredEnvMap().remove(var);
	}
	
	/**
	 * Get the environment map.  If an environment map has not been set, 
	 * a new environment is initialized with values inherited from the process 
	 * (that is running this program)
	 * @return Map<String, String> 
	 *   A map representing the system/process environment
	 */
	public Map<String, String> getUnfilteredEnvMap()
	{
		if(null == this.environment)
		{
			// A copy of System.getenv() is taken on first access. Edits here never change the
			// JVM's own environment.
			this.environment = makeDefaultEnvironment();
		}
		return this.environment;
	}

	/**
	 * Get the environment map that remains after filtering it.
	 * This method should be used when creating a child process that
	 * will execute in the environment defined by the objects returned
	 * @return Map<String, String>
	 * 	A map representing the system/process environment
	 * @throws Exception
	 * 
	 */
	public Map<String, String> getFilteredEnvMap() throws Exception
	{
		// create an environment that will be returned
		Map<String, String> filteredEnvironment = makeEmptyEnvironment();

		// fetch the unfiltered environment
		Map<String, String> unfilteredEnv = getUnfilteredEnvMap();
		// A variable passes only if it is not in the remove set and either passUnspecifiedEnv is
		// true or it is in the retain set, so removal wins over retain. Example:
		// remove={CLASSPATH}, retain={PATH}, passUnspecifiedEnv=false passes only PATH.
		Iterator iterator = unfilteredEnv.entrySet().iterator();

		// iterate through the unfiltered environment (a simple map)
		while(iterator.hasNext())
		{

			// fetch the next key value
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
			
			// determine if this variable is to be retained in the environment
			if ( (!getEnvToRemove().contains(entry.getKey())) && 
				 ( isPassUnspecifiedEnv() || getEnvToRetain().contains(entry.getKey()) ) )
			{
				// This var is ok to pass on to the process 
				filteredEnvironment.put(entry.getKey(), entry.getValue());
			}
		}

		// return the filtered environment
		return filteredEnvironment;
	}


	/**
	 * Get environment as an array of Strings.  The string are formatted as
	 * <i>name</i>=<i>value</i>.
	 * Note: this is the environment parameter format used by Runtime.exec()
	 * @return String[]
	 * @throws Exception
	 */
	public String[] getFilteredEnvArray() throws Exception
	{
		// fetch the filtered environment
		Map<String, String> filteredEnvMap = getFilteredEnvMap();
		
		// convert the filtered map into an array of strings
		List<String> filteredEnvList = new ArrayList<String>(filteredEnvMap.size());

		// iterate over the env Map and convert each into of key value pairs into a single String
		for(Map.Entry<String,String> mapEntry : filteredEnvMap.entrySet())
		{
			// For example, ("PATH", "/bin") becomes "PATH=/bin".
			String envString = makeEnvString(mapEntry.getKey(), mapEntry.getValue());
			filteredEnvList.add(envString);
		}

		// convert it to a String[]
		String[] filteredEnvArray = new String[filteredEnvList.size()];
		// The entries come from a TreeMap, so the array is sorted by variable name.
		filteredEnvList.toArray(filteredEnvArray);
		
		// return the array
		return filteredEnvArray;
	}


	
	/**
	 * Defined set of environment variables to remove prior to launching the external process performed
	 * using this controller
	 * @param Set<String> varName
	 * @throws Exception
	 */
	public void setEnvToRemove(Set<String> envNamesToRemove) throws Exception
	{
		if(null == envNamesToRemove)
		{
			throw new NullPointerException("vars to remove can not be null");
		}
		// Names are added to the existing set, never replaced. The shown code offers no way to
		// clear the set other than the returned set itself.
		getEnvToRemove().addAll(envNamesToRemove);
	}
	
	/**
	 * Get the set of environment variables that are to be removed prior to launching the
	 * external process(es) performed using this controller
	 * @return Set<String> of variable name to remove
	 */
	public Set<String> getEnvToRemove()
	{
		if(null == envToRemove)
		{
			envToRemove = new HashSet<String>();
		}
		return envToRemove;
	}

	/**
	 * Define whether unspecified variables should be allowed in the 
	 * program when launched.
	 * IFF this method is not called, the default setting is TRUE.
	 * In other words, this method need only be called when the default
	 * is NOT to be applied.
	 * @param passUnspecifiedEnv
	 */
	public void setPassUnspecifiedEnv(boolean passUnspecifiedEnv)
	{
		// The retain set only has an effect when this is false. When it is true, every variable
		// not in the remove set is passed.
		this.passUnspecifiedEnv = passUnspecifiedEnv;
	}

	/**
	 * Indicate if undefined variables are allowed to be included in the 
	 * set of variables passed.
	 * @return boolean
	 */
	public boolean isPassUnspecifiedEnv()
	{
		return this.passUnspecifiedEnv;
	}


	/**
	 * Defined set of environment variables to ALWAYS include when launching the external process
	 * @param Set<String> varName
	 */
	public void setEnvToRetain(Set<String> envNamesToInclude)
	{
		if(null == envNamesToInclude)
		{
			throw new NullPointerException("vars to include can not be null");
		}
		// Names are added to the existing set. Retained names still lose to the remove set.
		getEnvToRetain().addAll(envNamesToInclude);
	}
	
	/**
	 * Get the set of environment variables that are to ALWAYS be passed (if they
	 * exist)
	 * @return Set<String> of variable name to retain
	 */
	public Set<String> getEnvToRetain()
	{
		if(null == envToInclude)
		{
			envToInclude = new HashSet<String>();
		}
		return envToInclude;
	}

	
	
	
	/**
	 * Determine if this ExternalCommandEnv object is valid and ready to be executed
	 * A invalid exists if this method throws an Exception
	 * @throws Exception
	 */
	public void validate() throws Exception
	{
		// this base class implementation performs no validation 
	}

	/**
	 * Construct, initialize and return a new empty environment in the form of a map
	 * @return Map<String, String>
	 * 	Initialized map to hold environment variables
	 */
	protected Map<String, String> makeEmptyEnvironment()
	{
		Map<String, String> emptyMap;
		
		// The TreeMap keeps names sorted and compares them case-sensitively, so "Path" and "PATH"
		// stay separate entries even where System.getenv() treats them as one.
		emptyMap = new TreeMap<String,String>();
		
		// return the newly minted map
		return emptyMap;
	}
	
	/**
	 * Construct, initialize and return a new environment in the form of a map
	 * @return Map<String, String>
	 * 	A map representing the system/process environment
	 */
	protected Map<String, String> makeDefaultEnvironment()
	{
		// make an empty (default) map
		Map<String, String> emptyMap;

		// then setup the environment from the system
		emptyMap = makeEmptyEnvironment();
		emptyMap.putAll(System.getenv());

		return emptyMap;
	}
	
	/**
	 * Take a env variable name and value and convert it into a string of this
	 * format var=value
	 * @param varName
	 * @param value
	 * @return
	 */
	protected String makeEnvString(String varName, String value)
	{
		return (varName + "=" + value);
	}

}
