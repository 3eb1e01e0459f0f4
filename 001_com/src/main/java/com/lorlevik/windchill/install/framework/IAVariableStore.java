package com.lorlevik.windchill.install.framework;

import com.zerog.ia.installer.util.VariableManager;

import java.util.Hashtable;

import org.apache.log4j.Logger;

import wt.util.InstallAnywhereContext;

/**
 * Implementation of the VariablesAccess interface that uses InstallAnywhere classes to support the variable access
 * operations.
 */

public final class IAVariableStore extends AbstractVariableAccess {

    /** Logger */
    static final Logger LOGGER = Logger.getLogger(IAVariableStore.class);

    /** This is the InstallAnywhere VariableAccess object that will be used to access variables */
    private com.zerog.ia.api.pub.VariableAccess variableAccess_;

    /**
     * Creates a new VariableStore object referencing the passed in VariableAccess.
     * 
     * @param variableAccess
     *            - object from which variable values should be accessed.
     */
    public IAVariableStore(com.zerog.ia.api.pub.VariableAccess variableAccess) {
        variableAccess_ = variableAccess;
    }

    /**
     * Static block executed when class is loaded. Fails if not running inside an InstallAnywhere context.
     */
    static {
        // Loading this class outside an InstallAnywhere context fails with
        // ExceptionInInitializerError on first use, and the class stays unusable afterwards.
        if (!InstallAnywhereContext.isTrue()) {
            throw new RuntimeException("Looks like Zero G changed the com.zerog.ia.api.pub.NonfatalInstallException class.");
        }
    }

    /**
     * Returns the current value of the provided variable.
     * 
     * @param variableName
     * @return simpleVariable String value stored for the variable, if it exists. Otherwise, returns null.
     * @see AbstractVariableAccess#getVariable(String)
     */
    public String getVariable(String variableName) {
        // Non-string values are converted with toString. A missing variable stays null, so callers
        // can tell it is unset.
        Object rawValue = variableAccess_.getVariable(variableName);

        if (rawValue == null) {
            return null;
        } else {
            return rawValue.toString();
        }
    }

    /**
     * Set the value of a variable, to the specified new value, and logs the action.
     * 
     * @param variableName
     *            Variable name
     * @param newValue
     *            new value of the variable
     * @return value Returns the value which was passed in to the variable.
     */
    public String setVariable(String variableName, String newValue) {
        return setVariable(variableName, newValue, true);
    }

    /**
     * Sets the value of a variable to the specified new value, and logs the action if the flag is set.
     * 
     * @param variableName
     *            Name of the variable to set
     * @param newValue
     *            New value of the variable
     * @param logging
     *            if true, logging will be performed
     * @return newValue
     */
    public String setVariable(String variableName, String newValue, boolean logging) {

        if (logging) {
            // The log entry is written before the value is stored, so a set that then throws is
            // still logged.
            logSetVariable(variableName, newValue);
        }

        variableAccess_.setVariable(variableName, newValue);

        // Returns the argument, not a re-read of the stored value.
        return newValue;
    }

    /**
     * Returns the list of all current variable/value pairs.
     * 
     * @return Hashtable containing all the current variable & value pairs.
     * @see AbstractVariableAccess#getVariables()
     */
    public Hashtable getVariables() {
        try {
            // Reads from the VariableManager singleton rather than variableAccess_. The result is
            // copied into a new Hashtable, so caller edits do not reach the store.
            return new Hashtable(VariableManager.getInstance().getSortedVariables());
        } catch (StackOverflowError e) {
            // This catch must precede the general Error catch because StackOverflowError is a
            // subclass. Only the error's text is kept; it is not attached as cause.
            throw new RuntimeException(
                    "Looks like there is a InstallAnywhere variable circular reference problem in the class com.zerog.ia.installer.util.VariableManager:"
                            + e);
        } catch (java.lang.Error e) {
            throw new RuntimeException(
                    "Looks like ZeroG may have changed the class com.zerog.ia.installer.util.VariableManager:" + e);
        }
    }

    /**
     * Replaces any variable symbols in the provided String
     * 
     * @param valueStr
     *            String containing variables to be processed
     * @return Same string with variables evaluated and substituted
     * @see AbstractVariableAccess#substituteVariable(String)
     * @see com.zerog.ia.api.pub.VariableAccess#substitute(String)
     */
    public String substituteVariable(String valueStr) {
        // Substitution is delegated entirely to the installer's VariableAccess.
        return variableAccess_.substitute(valueStr);
    }
}
