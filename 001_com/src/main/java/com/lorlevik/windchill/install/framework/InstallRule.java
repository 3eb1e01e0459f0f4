package com.lorlevik.windchill.install.framework;

import com.lorlevik.windchill.install.util.WCInstallUtilities;
import com.zerog.ia.api.pub.CustomCodeRule;

import java.util.Hashtable;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * <p>
 * Wrapper for InstallAnywhere (IA) CustomCodeRule to communicate with InstallFramework.
 * 
 */
public abstract class InstallRule extends CustomCodeRule implements WCInstallConstants, VariableAccess, LogAccess,
		VariableCachingMode {

	static final Logger log = Logger.getLogger(InstallRule.class);

	private AbstractVariableAccess variableAccess_ = null;

	private Aborter aborter_ = null;

	private ClassLoader classLoader=null;
	
	/** Not null if this instance was constructed with variable caching parameters. */
	VariableCachingModeMonitor varCachingModeMonitor_ = null;

	/**
	 * Constructs a rule without a variable caching monitor. A subclass may create one itself
	 * with the code snippet below in its constructor:
	 * <code>varCachingModeMonitor_ = new VariableCachingModeMonitor(this,<boolean>, <boolean>)</code>
	 */
	protected InstallRule() {}
	/**
	 * Constructs a rule with a variable caching monitor.
	 *
	 * @param cachingSupported
	 *            if the subclass wants to participate in variable value caching
	 * @param cachingEnabled
	 *            if variable value caching is currently enabled for this subclass.
	 */
	public InstallRule(boolean cachingSupported, boolean cachingEnabled) {
		super();
		// Only this constructor creates the monitor, with this rule as its owner. With the no-arg
		// constructor every caching method below is a no-op unless a subclass assigns the field
		// itself.
		varCachingModeMonitor_ = new VariableCachingModeMonitor(this,
				cachingSupported, cachingEnabled);
	}

	public void logMessage(String key, Object[] args) {
		Log.logMessage(this, key, args);
	}

	public void logMessage(Class localContext, String key, Object[] args) {
		Log.logMessage(localContext, key, args);
	}
	
	public void logDebugMessage(String key, Object[] args) {
		Log.logDebugMessage(this, key, args);
	}

	public void logDebugMessage(Class localContext, String key, Object[] args) {
		Log.logDebugMessage(localContext, key, args);
	}
	
	public void logException(Throwable t) {
		Log.logException(t);
	}

	public void logNonLocalizedDebugMessage(String msg) {
		Log.logNonLocalizedDebugMessage(msg);
	}

	public Locale getLocale() {
	    return getVariableAccess().getLocale();
	}

	public java.io.File getTempDir() {
		return getVariableAccess().getTempDir();
	}

	public java.io.File getCdRootDir() {
		return getVariableAccess().getCdRootDir();
	}
	
	public java.io.File getInstallerDataDir() {
		return getVariableAccess().getInstallerDataDir();
	}
	
	public java.io.File getInstallerDataDir(java.io.File subdir) {
		return getVariableAccess().getInstallerDataDir(subdir);
	}

	public java.io.File getLoadPoint() {
		return getVariableAccess().getLoadPoint();
	}

	public String getProductName() {
        return getVariableAccess().getProductName();
	}
	
	public String getSanitizedProductName() {
        return getVariableAccess().getSanitizedProductName();
	}
	
	public String getInstallerShortTitle() {
		return getVariableAccess().getInstallerShortTitle();
	}

	public final String getInstallerTitle() {
		// When the variable is unset, the title falls back to "UNKNOWNINSTALLER", so this never
		// returns null. The method is final, so subclasses cannot change that.
		String title = getVariable("$INSTALLER_TITLE$");
		if (title == null) {
			title = "UNKNOWNINSTALLER";
		}
		return title;
	}
	
	private AbstractVariableAccess getVariableAccess() {
		// Every delegate in this class passes through here. Calling any of them before
		// evaluateRule has built the store fails with IllegalStateException instead of a null
		// pointer.
		if (this.variableAccess_ == null) {
			throw new IllegalStateException("VariableAccess has not been initialized for " + this);
		}
		return this.variableAccess_;
	}
	
	/* -------------------------------- VariableAccess Interface Methods --------------------------- */
	
    /*
     *  These methods delegate to the same methods of getVariableAccess().
     */
	public String[] getVariableArray(String varName) {
		return getVariableAccess().getVariableArray(varName);
	}

	public String getVariableArrayAsString(String varName) {
		return getVariableAccess().getVariableArrayAsString(varName);
	}

	public String getVariableArrayAsStringWithNullAsNullRef(String varName) {
		return getVariableAccess().getVariableArrayAsStringWithNullAsNullRef(varName);
	}

	public void setVariableArray(String varName, String[] stringvalue) {
		getVariableAccess().setVariableArray(varName, stringvalue);
	}

	public void addToVariableArray(String varName, String value, boolean allowDups) {
		getVariableAccess().addToVariableArray(varName, value, allowDups);
	}

	public boolean variableArrayContains(String varName, String value, boolean caseSensitve) {
		return getVariableAccess().variableArrayContains(varName, value, caseSensitve);
	}


	public String getVariable(String varName) {
		return getVariableAccess().getVariable(varName);
	}

	public String getVariableAsStringWithNullAsNullRef(String varName) {
		return getVariableAccess().getVariableAsStringWithNullAsNullRef(varName);
	}
	
	public boolean isVariableNullOrNullRef(String varName) {
		return getVariableAccess().isVariableNullOrNullRef(varName);
	}

	public boolean isVariableArrayNullOrNullRef(String varName) {
		return getVariableAccess().isVariableArrayNullOrNullRef(varName);
	}

	public String setVariable(String varName, String value) {
		return getVariableAccess().setVariable(varName, value);
	}

	public String setVariable(String varName, String value, boolean logChange) {
		return getVariableAccess().setVariable(varName, value, logChange);
	}

	public Hashtable getVariables() {
		return getVariableAccess().getVariables();
	}

	public String substituteVariable(String template) {
		return getVariableAccess().substituteVariable(template);
	}
	
	public String substituteVariableWithNullAsNullRef(String template) {
		return getVariableAccess().substituteVariableWithNullAsNullRef(template);
	}

	/* ---------------------------------------------------------------------------------------------- */

	public boolean isSilentInstall() {
		return getVariableAccess().isSilentInstall();
	}
	
	/**
	 * Evaluates this installer rule.
	 * 
	 * @return the result of {@link #evaluate()}, or <code>false</code> if it failed. On failure the installation is
	 * aborted through the {@link #abortInstallation(Object, String, Object[], Throwable, int) abortInstallation method}.
	 */
	public final boolean evaluateRule() {
		try {
			// A fresh variable store and aborter are built from the current rule proxy on every
			// evaluation. They must exist before the logging and locale steps, which read through
			// them.
			this.variableAccess_ = new com.lorlevik.windchill.install.framework.IAVariableStore(this.ruleProxy);
			this.aborter_ = new GUIAborter(this, null); 

			InitializeToTemp.init(this.variableAccess_);

			WCInstallUtilities.setParser();
			// Log initialisation takes the variable store, so it cannot move above the store's
			// construction.
			Log.init(this.variableAccess_);
			Log.logHeaderFor(this);
			this.getVariableAccess().init();
			// The locale is read only after the store is initialised. A non-null value replaces
			// the JVM-wide default locale, which stays in effect after this rule returns.
			Locale l=getLocale();
			if(l!=null){
				Locale.setDefault(l);
			}
			// Monitoring starts only for rules built with caching parameters. The finally block
			// ends it under the same condition, on success and on failure.
			if (this.varCachingModeMonitor_!=null){
				this.beginCachedVariablesModeMonitoring(this.variableAccess_);
			}
			boolean result = this.evaluate();
			
			
			// The class name and result are logged only on normal completion; an exception from
			// evaluate skips this and goes to the catch block.
			Log.logMessage(InstallRule.class,"9",new Object[] {this.getClass().getName(),new Boolean(result)});
			return result;
		} catch (ThreadDeath t) {
			throw t;
		} catch (Throwable t) {
			t.printStackTrace();
			// A failure while logging the exception is only printed, and the log is flushed either
			// way. The cause is written out before the abort below runs.
			try {
				logException(t);
			} catch (InstallFrameworkException t2) {
				t2.printStackTrace();
			} finally {
				flushLog();
			}
			// Failures abort with message key "26" and exit code -1. False is returned only if the
			// aborter gives control back.
			abortInstallation(frameworkResource.class, /* directAccessKey_anytime */"26", null, t, -1);
			return false;
		} finally {
			// This runs on every exit path, including a rethrown ThreadDeath. The footer is always
			// written, and after a failure the log is flushed a second time.
			if (this.varCachingModeMonitor_!=null){
				this.endCachedVariablesModeMonitoring();
			}
			Log.logFooterFor(this);
			flushLog();
		}
	}

	/**
	 * Method to be implemented by actual rule implementations.
	 * 
	 * @return <code>true</code> if completed without errors, otherwise <code>false</code>
	 * @throws Exception
	 */
	public abstract boolean evaluate() throws Exception;

	protected ClassLoader getClassLoader() {
		// The loader is looked up once on first use and reused for every later resource lookup.
		if(classLoader==null){
			classLoader=WCInstallUtilities.getClassLoader(this);
		}
		return classLoader;
	}

	public java.net.URL getResource(String resourcePath) {
		// This returns null when the loader finds no resource at the given path.
		return getClassLoader().getResource(resourcePath);
	}
	
    //
    // internally used methods 
    //

    /**
     * Aborts the installation through the underlying aborter.
     * @param directAccessKey_anytime direct access key of the abort message.
     * @param messageArgs Can be used to customize the message with additional information.
	 * @param exitCode Exit code passed to the aborter.
	 */
    public final void abortInstallation(Object ignoredByAborter, String directAccessKey_anytime, Object[] messageArgs, int exitCode) {
		// The aborter exists only once evaluateRule has started, so this can be used only from
		// within an evaluation.
		this.aborter_.abortInstallation(ignoredByAborter, directAccessKey_anytime, messageArgs, exitCode);
    }
    
    /**
     * Aborts the installation through the underlying aborter.
     * @param directAccessKey_anytime direct access key of the abort message.
     * @param messageArgs Can be used to customize the message with additional information.
     * @param e Root cause of the abort.
	 * @param exitCode Exit code passed to the aborter.
	 */
	public final void abortInstallation(Object ignoredByAborter, String directAccessKey_anytime, Object[] messageArgs, Throwable e, int exitCode) {
		this.aborter_.abortInstallation(ignoredByAborter, directAccessKey_anytime, messageArgs, e, exitCode);
	}
	
	private void flushLog() {
		try {
			Log.flush();
		} catch (ThreadDeath t) {
			throw t;
		} catch (Throwable t2) {
			// Locking System.err keeps the printed stack trace from interleaving with other
			// writers that lock it.
			synchronized (System.err) {
				log.debug("Error while closing log file.");
				t2.printStackTrace();
			}
		}
	}
	
    /**
     * Call {@link VariableCachingModeMonitor#beginCachedVariablesModeMonitoring(VariableAccess) beginCachedVariablesModeMonitoring(VariableAccess)}
     * for the underlying instance of VariableCachingModeMonitor.
     * 
     * @param varAccess
     *            The VariableAccess object used by this class
     * @see VariableCachingModeMonitor#beginCachedVariablesModeMonitoring(VariableAccess)
     */
    public void beginCachedVariablesModeMonitoring(VariableAccess varAccess) {
        if (varCachingModeMonitor_ != null)
            varCachingModeMonitor_.beginCachedVariablesModeMonitoring(varAccess);
    }

    /**
     * Call {@link VariableCachingModeMonitor#endCachedVariablesModeMonitoring endCachedVariablesModeMonitoring()}
     * for the underlying instance of VariableCachingModeMonitor.
     * 
     * @see VariableCachingModeMonitor#endCachedVariablesModeMonitoring
     */
    public void endCachedVariablesModeMonitoring() {
        if (varCachingModeMonitor_ != null)
            varCachingModeMonitor_.endCachedVariablesModeMonitoring();
    }

    /**
     * Call {@link VariableCachingModeMonitor#cachedVariablesNeedUpdating cachedVariablesNeedUpdating()}
     * for the underlying instance of VariableCachingModeMonitor.
     * 
     * @return <CODE>true</CODE> if the class has not implemented this caching mode.
     * @see VariableCachingModeMonitor#cachedVariablesNeedUpdating
     */
    public boolean cachedVariablesNeedUpdating() {
        // Without a monitor, callers are told to refresh every time, so a rule without caching
        // parameters never relies on cached values.
        if (varCachingModeMonitor_ == null)
            return true;
        else
            return varCachingModeMonitor_.cachedVariablesNeedUpdating();
    }

    /**
     * Call {@link VariableCachingModeMonitor#isVariableCachingSupported isVariableCachingSupported()}
     * for the underlying instance of VariableCachingModeMonitor.
     * 
     * @return <CODE>false</CODE> if the class has not implemented this caching mode.
     * @see VariableCachingModeMonitor#isVariableCachingSupported
     */
    public boolean isVariableCachingSupported() {
        if (varCachingModeMonitor_ == null)
            return false;
        else
            return varCachingModeMonitor_.isVariableCachingSupported();
    }

    /**
     * Call {@link VariableCachingModeMonitor#isVariableCachingModeEnabled isVariableCachingModeEnabled()}
     * for the underlying instance of VariableCachingModeMonitor.
     * 
     * @return <CODE>false</CODE> if the class has not implemented this caching mode.
     * @see VariableCachingModeMonitor#isVariableCachingModeEnabled
     */
    public boolean isVariableCachingModeEnabled() {
        if (varCachingModeMonitor_ == null)
            return false;
        else
            return varCachingModeMonitor_.isVariableCachingModeEnabled();
    }
	
    /**
     * Call {@link VariableCachingModeMonitor#setEnableVariableCaching setEnableVariableCaching(boolean)}
     * for the underlying instance of VariableCachingModeMonitor.
     * 
     * @return <CODE>false</CODE> if the class has not implemented this caching mode.
     * @see VariableCachingModeMonitor#setEnableVariableCaching
     */
    public boolean setEnableVariableCaching(boolean set) {
        if (varCachingModeMonitor_ == null)
            return false;
        else
            return varCachingModeMonitor_.setEnableVariableCaching(set);
    }

    /**
     * Call {@link VariableCachingModeMonitor#clearVariableCachingModeControlVars clearVariableCachingModeControlVars()}
     * for the underlying instance of VariableCachingModeMonitor.
     * 
     * @see VariableCachingModeMonitor#clearVariableCachingModeControlVars
     */
    public void clearVariableCachingModeControlVars() {
        if (varCachingModeMonitor_ != null)
            varCachingModeMonitor_.clearVariableCachingModeControlVars();
    }

    /**
     * Call {@link VariableCachingModeMonitor#getVariableCachingModeVarName getVariableCachingModeVarName()}
     * for the underlying instance of VariableCachingModeMonitor.
     * 
     * @return <CODE>null</CODE> if the class has not implemented this caching mode.
     * @see VariableCachingModeMonitor#getVariableCachingModeVarName
     */
    public String getVariableCachingModeVarName() {
        if (varCachingModeMonitor_ == null)
            return null;
        else
            return varCachingModeMonitor_.getVariableCachingModeVarName();
    }

    /**
     * Call {@link VariableCachingModeMonitor#getVariableCachingModeVarValue getVariableCachingModeVarValue()}
     * for the underlying instance of VariableCachingModeMonitor.
     * 
     * @return <CODE>null</CODE> if the class has not implemented this caching mode.
     * @see VariableCachingModeMonitor#getVariableCachingModeVarValue
     */
    public String getVariableCachingModeVarValue() {
        if (varCachingModeMonitor_ == null)
            return null;
        else
            return varCachingModeMonitor_.getVariableCachingModeVarValue();
    }

    /**
     * Call {@link VariableCachingModeMonitor#clearVariableCachingModeVar clearVariableCachingModeVar()}
     * for the underlying instance of VariableCachingModeMonitor.
     * 
     * @see VariableCachingModeMonitor#clearVariableCachingModeVar
     */
    public void clearVariableCachingModeVar() {
        if (varCachingModeMonitor_ != null)
            varCachingModeMonitor_.clearVariableCachingModeVar();
    }
    
    /**
     * Call {@link VariableCachingModeMonitor#getReloadCachedVariablesVarName getReloadCachedVariablesVarName()}
     * for the underlying instance of VariableCachingModeMonitor.
     * 
     * @return <CODE>null</CODE> if the class has not implemented this caching mode.
     * @see VariableCachingModeMonitor#getReloadCachedVariablesVarName
     */
    public String getReloadCachedVariablesVarName() {
        if (varCachingModeMonitor_ == null)
            return null;
        else
            return varCachingModeMonitor_.getReloadCachedVariablesVarName();
    }

    /**
     * Call {@link VariableCachingModeMonitor#getReloadCachedVariablesVarValue getReloadCachedVariablesVarValue()}
     * for the underlying instance of VariableCachingModeMonitor.
     * 
     * @return <CODE>null</CODE> if the class has not implemented this caching mode.
     * @see VariableCachingModeMonitor#getReloadCachedVariablesVarValue
     */
    public String getReloadCachedVariablesVarValue() {
        if (varCachingModeMonitor_ == null)
            return null;
        else
            return varCachingModeMonitor_.getReloadCachedVariablesVarValue();
    }
    
    /**
     * Call {@link VariableCachingModeMonitor#clearReloadCachedVariablesVar clearReloadCachedVariablesVar()}
     * for the underlying instance of VariableCachingModeMonitor.
     * 
     * @see VariableCachingModeMonitor#clearReloadCachedVariablesVar
     */
    public void clearReloadCachedVariablesVar() {
        if (varCachingModeMonitor_ != null)
            varCachingModeMonitor_.clearReloadCachedVariablesVar();
    }
}
