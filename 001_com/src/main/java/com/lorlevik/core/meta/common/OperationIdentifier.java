package com.lorlevik.core.meta.common;

import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.ClassCache;
import wt.util.WTProperties;

/**
 * Standard operation identifier extension for runtime business operations.
 * 
 * The implementation class for an operation is looked up in the local
 * WTProperties under the operation name.
 */
public class OperationIdentifier implements DefinitionIdentifier, Serializable {

    private static final long             serialVersionUID = -6745759523112009056L;

    private static final Logger           LOGGER           = LogR.getLogger(OperationIdentifier.class
                                                                   .getName());

    private String                        operationName;

    /**
     * standard operation protocol
     */
    public static final String            PROTOCOL         = "STDOP";           //$NON-NLS-1$

    /**
     * Get the name of the operation.
     * 
     * @see com.lorlevik.core.meta.common.DefinitionIdentifier#getName()
     */
    public String getName() {
	return operationName;
    }

    /**
     * Factory method to obtain a new OperationIdentifier. The implementation
     * class is loaded based upon whether the property is set.
     * 
     * It is recomended that {@link OperationIdentifierConstants} instances be
     * used instead of the literal string referenced in the method parameter.
     */
    public static OperationIdentifier newOperationIdentifier(
	    String operationName) {
	// The assert runs only with assertions enabled. Otherwise a null name throws
	// NullPointerException at startsWith, which is not caught.
	assert (operationName != null);
	OperationIdentifier oid = null;
	try {
	    WTProperties wtp = WTProperties.getLocalProperties();

	    // strip out the prefix from the operation name to convert for
	    // property file accessor
	    if (operationName.startsWith(PROTOCOL)) {
		// This strips the protocol plus "|", so "STDOP|com.lorlevik.windchill.view" looks up
		// "com.lorlevik.windchill.view". Names without the prefix are used as given.
		operationName = operationName.substring(PROTOCOL.length()
			+ "|".length(),
			operationName.length());
	    }

	    // The property value must name an OperationIdentifier subclass with an accessible no-arg
	    // constructor. Otherwise the cast throws ClassCastException, which is not caught here.
	    String classname = wtp.getProperty(operationName); 
	    if (classname == null) {
		throw new IllegalArgumentException(
			"Could not find operation ["   //$NON-NLS-1$
				+ operationName + "] in WTProperties."); //$NON-NLS-1$
	    }

	    Class<?> clss = ClassCache
		    .getClass(classname);
	    oid = (OperationIdentifier) clss.newInstance();
	    oid.setName(operationName);

	} catch (IOException e) {
	    LOGGER.error(e.getLocalizedMessage(), e);
	} catch (ClassNotFoundException e) {
	    LOGGER.error(e.getLocalizedMessage(), e);
	} catch (InstantiationException e) {
	    LOGGER.error(e.getLocalizedMessage(), e);
	} catch (IllegalAccessException e) {
	    LOGGER.error(e.getLocalizedMessage(), e);
	} catch (IllegalArgumentException e) {
	    LOGGER.error(e.getLocalizedMessage(), e);
	}

	return oid;
    }

    /**
     * Protect the object creation, only the newOperationIdentifier method will
     * be able to create an object.
     */
    protected OperationIdentifier() {
    }

    private void setName(String operationName) {
	this.operationName = operationName;
    }

    /**
     * Always returns false.
     * 
     * @see com.lorlevik.core.meta.common.DefinitionIdentifier#isDescendedFrom(com.lorlevik.core.meta.common.DefinitionIdentifier)
     */
    public boolean isDescendedFrom(DefinitionIdentifier definitionIdentifier) {
	return false;
    }

    /**
     * Gets the external form of the definition identifier.
     * 
     * @return external form of the definition identifier.
     */
    public String toExternalForm() {
	return PROTOCOL + "|" + operationName;
    }

    @Override
    public boolean equals(Object obj) {
	if (obj == this)
	    return true;
	if (!(obj instanceof OperationIdentifier))
	    return false;
	OperationIdentifier oi = (OperationIdentifier) obj;
	// Equality uses the name only, so instances of different implementation classes with the same
	// name are equal.
	return (operationName == null) ? (oi.operationName == null)
		: operationName.equals(oi.operationName);
    }

    /**
     * Returns a hash code for this OperationIdentifier object.
     * 
     * @return a hash code value for this object.
     */
    @Override
    public int hashCode() {
	return (operationName == null) ? 1433 : operationName.hashCode();
    }

}
