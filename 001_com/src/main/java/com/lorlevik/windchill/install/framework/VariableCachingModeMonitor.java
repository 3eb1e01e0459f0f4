package com.lorlevik.windchill.install.framework;

import org.apache.log4j.Logger;

/**
 * A <code>VariableCachingModeMonitor</code> is an agent that monitors variable
 * caching mode control variables and manages <CODE>Install</CODE> related class
 * instances' interaction with the Install engine when variable caching is
 * enabled.
 * <p>
 * If the invoking <CODE>Install</CODE> class instance supports variable caching
 * mode, it is sent "setVariableCachingMode" and "reloadCachedVariables" commands
 * through variables whose names are derived from the fully-qualified
 * classname of the invoking class:<p>
 *
 * &lt;installVar>.&lt;Install_phase_full_classname>.setVariableCachingMode <br>
 * &lt;installVar>.&lt;Install_phase_full_classname>.reloadCachedVariables
 * <p>
 */
class VariableCachingModeMonitor implements VariableCachingMode
{
    static final Logger log = Logger.getLogger(VariableCachingModeMonitor.class);

    private static final String SET_VARIABLE_CACHING_MODE_VAR_EXTENSION = ".setVariableCachingMode";
    private static final String RELOAD_CACHED_VARIABLES_VAR_EXTENSION   = ".reloadCachedVariables";

    private VariableAccess varAccess_          = null;
    private LogAccess      logger_             = null;
    private Object         invokingClass_      = null;

    private String setVariableCachingModeVarName_  = null;
    private String setVariableCachingModeVarValue_ = null;
    private String reloadCachedVariablesVarName_   = null;
    private String reloadCachedVariablesVarValue_  = null;

    private boolean           variableCachingSupported_               = false;
    private boolean           variableCachingEnabled_                 = false;
    /**
     * Never reset. Begin and end keep the two counts equal between spans.
     */
    private int               enterCount_                             = 0;
    private int               exitCount_                              = 0;
    /**
     * Starts true so the control variables are read on the first query.
     */
    private boolean           checkVariableCachingControlVarsAgain_   = true;
    /**
     * Starts true, so queries after the first begin report that the cache must be loaded until an
     * end call with caching on.
     */
    private boolean           updateCachedVariables_                  = true;
    private boolean           firstAccessReloadCachedVariablesVar_    = true;
    private boolean           firstAccessVariableCachingModeVar_      = true;


    /**
     * Constructs a new <CODE>VariableCachingModeMonitor</CODE> instance.
     */
    VariableCachingModeMonitor(InstallAction action,
                               boolean       variableCachingSupported,
                               boolean       enableVariableCaching)
    {
        this((Object)action, variableCachingSupported, enableVariableCaching);
    }



    /**
     * Constructs a new <CODE>VariableCachingModeMonitor</CODE> instance.
     */
    VariableCachingModeMonitor(InstallPanel panel,
                               boolean      variableCachingSupported,
                               boolean      enableVariableCaching)
    {
        this((Object)panel, variableCachingSupported, enableVariableCaching);
    }



    /**
     * Constructs a new <CODE>VariableCachingModeMonitor</CODE> instance.
     */
    VariableCachingModeMonitor(InstallRule rule,
                               boolean     variableCachingSupported,
                               boolean     enableVariableCaching)
    {
        this((Object)rule, variableCachingSupported, enableVariableCaching);
    }



    private VariableCachingModeMonitor(Object  invokingClass,
                                       boolean variableCachingSupported,
                                       boolean enableVariableCaching)
    {
        invokingClass_  = invokingClass;

        // The invoking action, panel or rule must also implement LogAccess, or this cast throws
        // ClassCastException. All debug output of the monitor goes through that object.
        logger_ = (LogAccess)invokingClass;
        // Support must be recorded before the mode is set, because setEnableVariableCaching
        // refuses to enable caching when support is false. With support false, passing true for
        // enableVariableCaching makes construction fail.
        setVariableCachingSupported(variableCachingSupported);
        setEnableVariableCaching(enableVariableCaching);
    }



    /**
     * <p>
     * Informs the monitor agent that it needs to monitor
     * variable caching mode control variables.
     * <p>
     *
     * Each call must be matched by a call to
     * <a href="V.html#endCachedVariablesModeMonitoring">
     * <code>endCachedVariablesModeMonitoring</code></a>&#160;.
     *
     * @param varAccess The instance of a <code>VariableAccess</code> class
     *                  from which cached variable values are retrieved. <p>
     *
     * @exception InstallFrameworkException
     *            Thrown if the begin and end calls are not matched up.
     */
    @Override
    public void beginCachedVariablesModeMonitoring(VariableAccess varAccess)
    throws InstallFrameworkException
    {
        // Only the first call stores varAccess. The argument of later calls is ignored, and the
        // support notes are logged only once.
        if (varAccess_ == null)
        {
            varAccess_ = varAccess;

            if (isVariableCachingSupported() == true)
            {
                logNonLocalizedDebugMessage("This instance of the class " + invokingClass_.getClass().getName() +
                        " @ " + invokingClass_.hashCode() + " supports variable caching.");
            }
            else
            {
                if ((varAccess_ != null) &&
                    (varAccess_.getVariableAsStringWithNullAsNullRef(getVariableCachingModeVarName()) != null))
                {
                    logNonLocalizedDebugMessage("NOTE: This instance of the " + invokingClass_.getClass().getName() +
                                                " class does not support variable caching." +
                                                "  Ignoring: " + getVariableCachingModeVarName());
                }
                if ((varAccess_ != null) &&
                    (varAccess_.getVariableAsStringWithNullAsNullRef(getReloadCachedVariablesVarName()) != null))
                {
                    logNonLocalizedDebugMessage("NOTE: This instance of the " + invokingClass_.getClass().getName() +
                                                " class does not support variable caching." +
                                                "  Ignoring: " + getReloadCachedVariablesVarName());
                }
            }
        }

        // Without support no counting takes place; end and cachedVariablesNeedUpdating skip it the
        // same way.
        if (isVariableCachingSupported() == false)
        {
            return;
        }

        logNonLocalizedDebugMessage("--Begin cached variables mode monitoring.");

        //**********************************************************************
        // Cached variables will be reloaded from the "variable server" the first
        // time cachedVariablesNeedUpdating() is called any time after
        // beginCachedVariablesModeMonitoring() and pairs are matched up
        //**********************************************************************
        if (enterCount_ != exitCount_)
        {
            throw new InstallFrameworkException(frameworkResource.class,
                                                "32",
                                                new Object[] { varAccess_.getClass().getName(),
                                                               new Integer(enterCount_),
                                                               new Integer(exitCount_) });
        }
        enterCount_++;
        // Marks the control variables for re-reading on the next cachedVariablesNeedUpdating call.
        setCheckVariableCachingControlVarsAgain(true);
    }


    /**
     * <p>
     * Informs the monitor agent that it can stop monitoring
     * variable caching mode control variables.  Typically,
     * this method will be called at the end of method calls
     * that encompass a span of activity requiring access to
     * <code>VariableAccess.getVariable</code> calls.
     * <p>
     *
     * It is okay to call this method so long as the matching calls to
     * <a href="V.html#beginCachedVariablesModeMonitoring">
     * <code>beginCachedVariablesModeMonitoring</code></a>&#160;
     * did not throw <code>InstallFrameworkException</code>.
     *
     * @exception InstallFrameworkException
     *            Thrown if the number of
     *            <a href="V.html#beginCachedVariablesModeMonitoring">
     *            <code>beginCachedVariablesModeMonitoring</code></a>&#160;
     *            calls does not equal the number of
     *            <a href="V.html#endCachedVariablesModeMonitoring">
     *            <code>endCachedVariablesModeMonitoring</code></a>&#160;
     *            calls.
     */
    @Override
    public void endCachedVariablesModeMonitoring() throws InstallFrameworkException
    {
        if (isVariableCachingSupported() == false)
        {
            return;
        }

        // The exit count is advanced before the check. An unmatched end therefore leaves the
        // counters unequal, and every later begin and end throws as well.
        exitCount_++;
        if (enterCount_ != exitCount_)
        {
            throw new InstallFrameworkException(frameworkResource.class,
                                                "32",
                                                new Object[] { varAccessClassName(),
                                                               new Integer(enterCount_),
                                                               new Integer(exitCount_) });
        }

        // With caching on, a completed span marks the cache as current. Later queries then return
        // false until caching is switched off or a reload is requested.
        if (isVariableCachingModeEnabled() == true)
        {
            setUpdateCachedVariables(false);
        }
        logNonLocalizedDebugMessage("----End cached variables mode monitoring.");
    }


    /**
     * Returns <CODE>true</CODE> if the cached <CODE>Install</CODE> variables
     * need to be reloaded.  The variable caching mode control variables are
     * evaluated (and then cleared) once after each call to
     * <code>beginCachedVariablesModeMonitoring</code>.
     *
     * @return <CODE>true</CODE> if the cached variables need updating; always
     *         <CODE>true</CODE> if variable caching is not supported.
     *
     * @exception InstallFrameworkException
     *            Thrown if cached variables are not being monitored.
     */
    @Override
    public boolean cachedVariablesNeedUpdating()
    throws InstallFrameworkException
    {
        // Without support there is no cache to rely on, so callers always reload.
        if (isVariableCachingSupported() == false)
        {
            return true;
        }

        // This only checks that begin was called at least once, not that a span is currently open.
        if (enterCount_ == 0)
        {
            throw new InstallFrameworkException(frameworkResource.class,
                                                "32",
                                                new Object[] { varAccessClassName() } );
        }

        if (checkVariableCachingControlVarsAgain() == true)    // If dirty...
        {
            // Get variable caching mode control variables
            String variableCachingModeVar    = getVariableCachingModeVarValue();
            String reloadCachedVariablesVar  = getReloadCachedVariablesVarValue();

            if ((variableCachingModeVar != null) || (reloadCachedVariablesVar != null))
            {
                boolean setEnableCaching   = false;
                boolean setReloadCache     = false;

                // An absent mode variable keeps the current mode. A present one, already trimmed,
                // is interpreted by VariableNaming.isTrue.
                if (variableCachingModeVar != null)
                {
                    setEnableCaching = true;
                }
                if (setEnableCaching == true)
                {
                    setEnableCaching = VariableNaming.isTrue(variableCachingModeVar);
                }
                else
                {
                    setEnableCaching = isVariableCachingModeEnabled();
                }

                if (reloadCachedVariablesVar != null)
                {
                    setReloadCache = VariableNaming.isTrue(reloadCachedVariablesVar);
                }

                if ((setReloadCache == true) && (setEnableCaching == false))
                {
                    logNonLocalizedDebugMessage("Variable caching mode is not enabled for " +
                                         varAccess_.getClass().getName() +
                                         " class.  The " +
                                         getReloadCachedVariablesVarName() +
                                         " variable is redundant.");
                }

                // Switching from enabled to disabled also forces a reload through
                // setVariableCachingModeEnabled.
                if (isVariableCachingModeEnabled() != setEnableCaching)
                {
                    setVariableCachingModeEnabled(setEnableCaching);
                }

                // A reload request is honoured only when the mode variable is absent in this round
                // and caching is enabled. For example, with no mode variable, caching already on
                // and the reload variable "true", the result is true. If the mode variable was
                // also set, the reload variable is not applied here.
                if (   ( variableCachingModeVar   == null )
                    && ( setEnableCaching         == true )
                    && ( setReloadCache           == true )
                   )
                {
                    setUpdateCachedVariables(true);
                }
                logNonLocalizedDebugMessage("Cached variables need updating=" +
                                     updateCachedVariables() + ".");
            }
            // The control variables are evaluated at most once per begin call. The dirty flag is
            // cleared, then the variables are set to null in the store, so each command takes
            // effect once. Clearing works from the values already read, since with the flag off
            // the getters no longer re-read the store.
            setCheckVariableCachingControlVarsAgain(false);
            clearVariableCachingModeControlVars();
        }
        // When neither control variable is set, the answer is what the last begin, end or mode
        // change left. It is true initially, false after a matched end while caching is on, and
        // true again after caching is switched off.
        return updateCachedVariables();
    }


    /**
     *
     * Sets the caching mode for the class that implements
     * <a href="V.html"><CODE>VariableCachingModeMonitor</CODE></a>.
     *
     * @param enableVariableCaching <code>true</code> is used to
     *                              enabled caching mode.  <code>false</code>
     *                              is used to disable caching mode.  <p>
     *
     * @return  The value of the variable caching mode enable/disable flag
     *          prior to this method's execution. <p>
     *
     * @exception InstallFrameworkException Variable caching is enabled for the
     *                                      class which implements the
     *                                      <a href="V.html"><CODE>VariableCachingModeMonitor</CODE></a>
     *                                      interface when
     *                                      <a href="V.html#isVariableCachingSupported">
     *                                      <CODE>isVariableCachingSupported()</CODE></a> returns <code>false</code>.
     */
    @Override
    public boolean setEnableVariableCaching(boolean enableVariableCaching)
    throws InstallFrameworkException
    {
        // Without support, disabling is a no-op that returns false, and enabling throws.
        if (isVariableCachingSupported() == false)
        {
            if (enableVariableCaching == false)
            {
                return false;
            }
            else
            {
                throw new InstallFrameworkException(frameworkResource.class,
                                                    "33",
                                                    new Object[] { varAccessClassName() });
            }
        }

        // Returns the previous mode. The change goes through setVariableCachingModeEnabled so that
        // turning caching off forces a reload.
        boolean oldVariableCachingMode = isVariableCachingModeEnabled();
        setVariableCachingModeEnabled(enableVariableCaching);

        return oldVariableCachingMode;
    }


    /**
     *
     * Returns <code>true</code> if the implementing class
     * supports variable caching.
     *
     * @return  <code>true</code> if the implementing class
     *                supports variable caching.  <p>
     *                <code>false</code> if the implementing
     *                class does not support variable caching.
     */
    @Override
    public boolean isVariableCachingSupported()
    {
        return variableCachingSupported_;
    }


    private void setVariableCachingSupported(boolean variableCachingSupported)
    {
        // Clears the mode first so that an unsupported monitor never reports caching as enabled.
        if (variableCachingSupported == false)
        {
            setVariableCachingModeEnabled(false);
        }
        variableCachingSupported_ = variableCachingSupported;
    }


    /**
     * Indicates if cached variable value retrieval is enabled.
     *
     * @return The state of the variable caching mode.
     *          <code>true</code> means that cached variable value
     *          retrieval is enabed.
     *          <code>false</code> means that cached variable value
     *          retrieval is disabed.  <p>
     */
    @Override
    public boolean isVariableCachingModeEnabled()
    {
        return variableCachingEnabled_;
    }


    /**
     * <p>
     * Sets whether cached variable value retrieval is enabed.
     * <p>
     *
     * Note: Shutting off cached variable reading mode will cause the next
     * <code>cachedVariablesNeedUpdating</code> to return <code>true</code>.
     *
     * @param variableCachingEnabled <code>true</code> means that cached variable
     *                               value retrieval is enabed.
     *                               <code>false</code> means that cached variable
     *                               value retrieval is disabed.
     */
    public void setVariableCachingModeEnabled(boolean variableCachingEnabled)
    {
        // wasEnabled holds the mode before the change. Only an enabled-to-disabled transition
        // forces a reload; enabling leaves the update flag unchanged.
        boolean wasEnabled = variableCachingEnabled_;
        variableCachingEnabled_ = variableCachingEnabled;
        if (variableCachingEnabled == false)
        {
            if (wasEnabled == true)
            {
                setUpdateCachedVariables(true);
            }
        }
    }


    /**
     * Clears variables used to manage cached variable value retrieval.
     */
    @Override
    public void clearVariableCachingModeControlVars()
    {
        clearVariableCachingModeVar();
        clearReloadCachedVariablesVar();
    }



    /**
     * Returns the <CODE>Install</CODE> variable name of the variable that
     * instructs the <CODE>VariableCachingModeMonitor</CODE> instance to
     * enable or disable <CODE>Install</CODE> variable caching mode.
     * <p>
     * The <CODE>Install</CODE> variable is constructed using
     * the <CODE>Install</CODE> variable prefix and the fully-qualified
     * classname of the class that implements the
     * <CODE>VariableCachingModeMonitor</CODE> behavior.
     *
     * @return  the <CODE>Install</CODE> variable name of the variable that
     *          instructs the <CODE>VariableCachingModeMonitor</CODE> instance
     *          to enable or disable <CODE>Install</CODE> variable caching mode.
     */
    @Override
    public String getVariableCachingModeVarName()
    {
        if (setVariableCachingModeVarName_ == null)
        {
            // Built once, lazily, from the runtime class of the invoking object, so a subclass
            // gets its own variable. For an instance of a.b.MyPanel the argument is
            // "a.b.MyPanel.setVariableCachingMode".
            setVariableCachingModeVarName_ = VariableNaming.getWcVariableName(invokingClass_.getClass().getName() +
                                                                              SET_VARIABLE_CACHING_MODE_VAR_EXTENSION);
        }
        return setVariableCachingModeVarName_;
    }


    /**
     * Returns the value of the <CODE>Install</CODE> variable that
     * instructs the <CODE>VariableCachingModeMonitor</CODE> instance to
     * enable or disable Install variable caching mode.
     * <p>
     * The <CODE>Install</CODE> variable is constructed using
     * the <CODE>Install</CODE> prefix and the fully-qualified
     * classname of the class that implements the
     * <CODE>VariableCachingModeMonitor</CODE> behavior.
     *
     * @return The value of the <CODE>Install</CODE> variable that is used to
     *         instruct the <CODE>VariableCachingModeMonitor</CODE> instance
     *         to enable or disable <CODE>Install</CODE> variable caching mode.
     */
    @Override
    public String getVariableCachingModeVarValue()
    {
        // Returns null until begin has supplied a VariableAccess, and always when caching is
        // unsupported.
        if   (   (isVariableCachingSupported() == true)
              && (varAccess_ != null)
             )
        {
            // Reports only on the first access whether the variable is defined, so the debug log
            // is not repeated on every query.
            if (firstAccessVariableCachingModeVar_ == true)
            {
                if (varAccess_.getVariable(getVariableCachingModeVarName()) == null)
                {
                    logNonLocalizedDebugMessage("Variable " +
                                                getVariableCachingModeVarName() +
                                                " is not defined.");
                }
                else
                {
                    logNonLocalizedDebugMessage("Found variable " +
                                                getVariableCachingModeVarName() +
                                                "=\"" +
                                                varAccess_.getVariable(getVariableCachingModeVarName()) +
                                                "\"");
                }
                firstAccessVariableCachingModeVar_ = false;
            }
            // The store is read only while the dirty flag is set. Otherwise the last value read is
            // returned, even if the variable has changed since.
            if (checkVariableCachingControlVarsAgain() == true)    // If dirty...
            {
                setVariableCachingModeVarValue_ = varAccess_.getVariableAsStringWithNullAsNullRef(getVariableCachingModeVarName());
                if (setVariableCachingModeVarValue_ != null)
                {
                    setVariableCachingModeVarValue_ = setVariableCachingModeVarValue_.trim();
                }
            }
            return setVariableCachingModeVarValue_;
        }
        return null;
    }


    /**
     * Clears the variable that is used to control the variable caching mode.
     */
    @Override
    public void clearVariableCachingModeVar()
    {
        if   (   (isVariableCachingSupported() == false)
              || (varAccess_ == null)
             )
        {
            return;
        }

        // Writes null only when a value was seen. While the dirty flag is clear, this check uses
        // the last value read, not the store.
        if (getVariableCachingModeVarValue() != null)
        {
            varAccess_.setVariable(getVariableCachingModeVarName(), null);
        }
    }


    /**
     * Returns the <CODE>Install</CODE> variable name of the variable that
     * instructs the <CODE>VariableCachingModeMonitor</CODE> instance to
     * reload all the cached variables.
     *
     * The <CODE>Install</CODE> variable is constructed using
     * the <CODE>Install</CODE> prefix and the fully-qualified
     * classname of the class that implements the
     * <CODE>VariableCachingModeMonitor</CODE> behavior.
     *
     * @return  the <CODE>Install</CODE> variable name of the variable that
     *          instructs the <CODE>VariableCachingModeMonitor</CODE> instance
     *          to reload all the cached variables.
     */
    @Override
    public String getReloadCachedVariablesVarName()
    {
        if (reloadCachedVariablesVarName_ == null)
        {
            // Same scheme as the mode variable name. For an instance of a.b.MyPanel the argument
            // is "a.b.MyPanel.reloadCachedVariables".
            reloadCachedVariablesVarName_ = VariableNaming.getWcVariableName(invokingClass_.getClass().getName() +
                                                                              RELOAD_CACHED_VARIABLES_VAR_EXTENSION);
        }
        return reloadCachedVariablesVarName_;
    }


    /**
     * Returns the value of the <CODE>Install</CODE> variable that
     * instructs the <CODE>VariableCachingModeMonitor</CODE> instance to
     * reload all the cached variables.
     *
     * The <CODE>Install</CODE> variable is constructed using
     * the <CODE>Install</CODE> prefix and the fully-qualified
     * classname of the class that implements the
     * <CODE>VariableCachingModeMonitor</CODE> behavior.
     *
     * @return  the value of the <CODE>Install</CODE> variable that is used
     *          to instruct the <CODE>VariableCachingModeMonitor</CODE> instance
     *          to reload variables used by this class during variable caching
     *          mode.
     */
    @Override
    public String getReloadCachedVariablesVarValue()
    {
        // Returns null until begin has supplied a VariableAccess, and always when caching is
        // unsupported.
        if   (   (isVariableCachingSupported() == true)
              && (varAccess_ != null)
             )
        {
            if (firstAccessReloadCachedVariablesVar_ == true)
            {
                if (varAccess_.getVariable(getReloadCachedVariablesVarName()) == null)
                {
                    logNonLocalizedDebugMessage("Variable " +
                                                getReloadCachedVariablesVarName() +
                                                " is not defined.");
                }
                else
                {
                    logNonLocalizedDebugMessage("Found variable " +
                                                getReloadCachedVariablesVarName() +
                                                "=\"" +
                                                varAccess_.getVariable(getReloadCachedVariablesVarName()) +
                                                "\"");
                }
                firstAccessReloadCachedVariablesVar_ = false;

            }
            // The store is read only while the dirty flag is set. Otherwise the last value read is
            // returned until the next begin call.
            if (checkVariableCachingControlVarsAgain() == true)    // If dirty...
            {
                reloadCachedVariablesVarValue_ = varAccess_.getVariableAsStringWithNullAsNullRef(getReloadCachedVariablesVarName());
                if (reloadCachedVariablesVarValue_ != null)
                {
                    reloadCachedVariablesVarValue_ = reloadCachedVariablesVarValue_.trim();
                }
            }
            return reloadCachedVariablesVarValue_;
        }
        return null;
    }


    /**
     * Clears the variable that is used by the containing <CODE>Install</CODE>
     * class implementation to determine that it should retrieve the list of
     * variables to cache during variable caching mode now.
     */
    @Override
    public void clearReloadCachedVariablesVar()
    {
        if   (   (isVariableCachingSupported() == false)
              || (varAccess_ == null)
             )
        {
            return;
        }

        // Writes null only when a value was seen. While the dirty flag is clear, this check uses
        // the last value read, not the store.
        if (getReloadCachedVariablesVarValue() != null)
        {
            varAccess_.setVariable(getReloadCachedVariablesVarName(), null);
        }
    }


    private void setUpdateCachedVariables(boolean updateCachedVariables)
    {
        updateCachedVariables_ = updateCachedVariables;
    }


    private boolean updateCachedVariables()
    {
        return updateCachedVariables_;
    }


    private String varAccessClassName()
    {
        return (varAccess_ != null) ? varAccess_.getClass().getName()
                                    : invokingClass_.getClass().getName();
    }


    /**
     * true means the control variables will be re-read from the store by the next query.
     */
    private void setCheckVariableCachingControlVarsAgain(boolean checkAgain)
    {
        checkVariableCachingControlVarsAgain_ = checkAgain;
    }


    private boolean checkVariableCachingControlVarsAgain()
    {
        return checkVariableCachingControlVarsAgain_;
    }


    /**
     * Delegates to the invoking object's LogAccess implementation.
     */
    public void logNonLocalizedDebugMessage(String message)
    {
        logger_.logNonLocalizedDebugMessage(message);

    }

}
