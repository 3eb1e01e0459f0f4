package com.lorlevik.windchill.install.framework;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 *	Class Responsibility:
 * 		<p>
 *		{@link PropertiesVariableStore} extends {@link AbstractVariableAccess} and keeps its variables in a Properties object.
 *      One key feature of this class is the variable key may have the format $name$; the enclosing $ are removed.
 *      Variable key names are case sensitive.
 * 		<p>
**/
public class PropertiesVariableStore extends AbstractVariableAccess {
	static final Logger log = Logger.getLogger(PropertiesVariableStore.class);
	protected Properties variables_;

	public PropertiesVariableStore () {
		super();
		variables_ = new Properties();
	}

	/**
	 * Keys are copied as given, not normalized, so a "$A$" entry here is not found by
	 * getVariable("$A$"), which looks up "A". Properties rejects null keys and values.
	 */
	public PropertiesVariableStore (Map map) {
		super();
		variables_ = new Properties();
		variables_.putAll(map);
	}

	
	@Override
	public String setVariable (String key, String value ) {
		return setVariable(key,value,true);
	}

/** @see VariableAccess#setVariable */
	@Override
	public String setVariable (String key, String value, boolean logChange ) {
		String preVal = null;
		String vKey = normalizedVariableName(key);
		
		if (logChange) {
			logSetVariable (vKey,value);
		}
		preVal = (String) variables_.setProperty(vKey,value);

		return preVal;
	}

	/**
	 * @return the value for the variable name and null if none.
	 **/
	@Override
	public String getVariable (String key) {
		// "$X$" and "X" resolve to the same entry.
		return variables_.getProperty(normalizedVariableName(key));
	} // getVariable()

	/**
	 * Strips only when both ends are "$": "$X" stays as is and "$$" becomes "". A lone "$" gives
	 * substring(1,0) and throws StringIndexOutOfBoundsException.
	 */
	protected String normalizedVariableName(String key) {
		String vKey = key;
		if (key.startsWith("$") && key.endsWith("$")) {
			vKey = 
				key.substring(1,key.length() - 1);
		}
		
		return vKey;
	} //String normalizedVariableName(String key) 

	@Override
	public Hashtable getVariables() {
		// Shallow copy: adding or removing entries in the returned table does not change this
		// store.
		return (Hashtable)variables_.clone();
	} // getvariables()
	
	@Override
	public String substituteVariable(String key) {
		return getVariable(key);
	}


/**
 * Constructs a {@link PropertiesVariableStore} from an
 * array of command-line arguments. It is expected that the key-value pairs in the arguments will be
 * of the format symb1=value1, that is, a $ won't be required at the beginning and end of each 
 * symbol name. But, if it is provided, then it will be removed. A "-load" or "--load" option followed
 * by a file name loads the properties from that file first; the remaining arguments are then
 * parsed as key pairs and added on top of them.
 * 
 * @param arguments
 */
	public PropertiesVariableStore (String[] arguments ) throws IOException {
		ArrayList cmdSymbols = new ArrayList(10);
		Properties variables = new Properties();
 		String arg;
		String option;

		// A trailing "-load" with no file name fails the bounds check and is kept as an ordinary
		// key pair. Several -load files fill the same Properties, so later files overwrite earlier
		// keys.
		for (int i=0; i<arguments.length; i++) {
			arg = arguments[i];

			if ((("-load".equals(arg)) || ("--load".equals(arg))) && (i+1 < arguments.length)) {
				option = arguments[i+1];
				i++;
				log.debug("Found -l/--load option: '" + option + "'");
				try {
					FileInputStream in = new FileInputStream(option);
					try {
						variables.load(in);
					} finally {
						in.close();
					}
					log.debug("loaded properties="+variables);
				}
				catch (FileNotFoundException fnfex) {
					// Only a missing file is reworded; other IOExceptions propagate as they are.
					throw new FileNotFoundException("Specified properties file \""+option+"\" was not found.");
				}
			}
			// Add the current argument to arrayList of classPairs
			else {
				cmdSymbols.add(arg);
			} 
				
		}

		// Now actually form the properties object out of cmdSymbols.
		variables_ = parseKeyValuePairsFromArguments (cmdSymbols, variables);
		
	} // PropertiesVariableStore()


	private Properties parseKeyValuePairsFromArguments(ArrayList keyValuePairs, Properties initialProperties) throws IOException {
		
		
		String symbolName;
		Object symbolValue;
		Properties props = initialProperties;

		if (initialProperties == null) {
			props = new Properties();
		}
		
		
		//First look at the command-line symbols; these take precedence
		Iterator keys = keyValuePairs.iterator();
		while (keys.hasNext()) {
			String token = (String) keys.next();
			// Each argument is parsed as a one-line properties file in ISO-8859-1, so "a=b", "a:b"
			// and "a b" all work, and it overrides a value loaded from a file.
			props.load(new ByteArrayInputStream(token.getBytes("8859_1")));
		}


		log.debug("Initial Property Set:");
		Properties propset = new Properties();

		// Rebuilt so that keys are normalized, e.g. "$HOME$=/opt" ends up as HOME=/opt. If both
		// "X" and "$X$" are present, Hashtable iteration order decides which one survives.
		Set keySet = props.keySet();
		for (Iterator keysIter = keySet.iterator(); keysIter.hasNext(); ) {
			symbolName = (String) keysIter.next();
			symbolValue = props.get(symbolName);
			symbolName = normalizedVariableName(symbolName);
			propset.put(symbolName, symbolValue);
			log.debug(symbolName + "=" + symbolValue);
		}



		return propset;

	} // parseKeyValuePairsFromArguments()


}
