package com.lorlevik.windchill.install.framework;

/**
 * This interface defines an API for controlling whether variable values are read/written to a cache rather than to the variable store.
 * When the cached values are written to the underlying variable store, this is known as "flushing" the cache or "flushing" the cached variables.
 */
public interface VariableCachingMode {
	
	/**
	 * Begin monitoring and recording access to the cached variables mode.
	 * If access to the cached variables mode is not supported, then this method 
	 * is a no-op.
	 * @param varAccess
	 */
	void beginCachedVariablesModeMonitoring (VariableAccess varAccess);


	/**
	 * Stop monitoring and recording access to the cached variables mode.
	 * If access to the cached variables mode is not supported, then this method 
	 * is a no-op.
	 */
	void endCachedVariablesModeMonitoring();


	/**
	 * @return true if the cached variables need to be updated since the last call to
	 * beginCachedVariablesModeMonitoring();
	 */
	boolean cachedVariablesNeedUpdating();
	
	/**
	 * When this is false, beginCachedVariablesModeMonitoring and endCachedVariablesModeMonitoring
	 * are documented to be no-ops.
	 */
	boolean isVariableCachingSupported();
	
	/**
	 * If cached variables mode is enabled, variable values will be written to a cache rather 
	 * than to the underlying variable store.  
	 * If cached variables mode is not enabled, then variable values will be written immediately
	 * to the underlying variable store.  
	 * @return
	 */
	boolean isVariableCachingModeEnabled();
	
	
	/**
	 * Enables or disables the cached variables mode.
	 * @param enable
	 */
	boolean setEnableVariableCaching(boolean enable);

	/**
	 * Cleans out the caching mode control variables
	 */
	void clearVariableCachingModeControlVars();


	String getVariableCachingModeVarName();
	
	String getVariableCachingModeVarValue();

	void clearVariableCachingModeVar();

	String getReloadCachedVariablesVarName();
	String getReloadCachedVariablesVarValue();
	
	void clearReloadCachedVariablesVar();

}
