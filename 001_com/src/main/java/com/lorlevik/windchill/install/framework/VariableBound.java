package com.lorlevik.windchill.install.framework;

/**
 * Implementors of this interface know how to persist information to and
 * initially construct themselves from the persistent state accessed via the
 * {@link VariableAccess} api.
 *
 */
public interface VariableBound {

	/**
	 * Initialize this instance using values from the <code>variableAccess</code>
	 * object.
	 * 
	 * @param variableAccess
	 */
	public void initializeFromVariables (VariableAccess variableAccess);
	
	/**
	 * Store this instance's values to the <code>variableAccess</code> object.
	 *  
	 * @param variableAccess
	 */
	public void storeToVariables(VariableAccess variableAccess);
}
