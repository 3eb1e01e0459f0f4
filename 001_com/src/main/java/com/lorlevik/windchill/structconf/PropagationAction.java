package com.lorlevik.windchill.structconf;

import org.apache.log4j.Logger;

/**
 * Represents an action which must be performed as part of propagation.
 */
public abstract class PropagationAction {

    /**
     * Subclasses need a public no-argument constructor. PropagationActionInstantiator creates them
     * with Class.newInstance.
     */
    static final Logger log = Logger.getLogger(PropagationAction.class);

    /**
     * Create a new propagation action object.
     */
    protected PropagationAction() throws PropagationActionException {
    }

    /**
     * This method declares what derived files this propagation action is responsible for
     *事先知道每个Action可能产生的derivedfiles
     * @return an array of derived files.
     */
    public abstract DerivedFile[] getDerivedFiles();

    /**
     * Allow this propagation action to evaluate itself, and with the properties collected from the xconf files,
     * already merged with the local property value cache.
     * 每个派生的propagation action可以查到所有的property values
     * @param props
     *            the xconf property values and their source location.
     * @throws PropagationActionException
     *             this is thrown when there is a serious error during propagation or during an action.
     */
    public abstract void evaluate(CollectedProperties props) throws PropagationActionException;

    /**
     * This method allows propagation actions to create a properly initialized exception
     */
    protected static final PropagationActionException newPropgationActionException(String msg) {
        // The exception's constructors are package-private, so subclasses in other packages obtain
        // instances only through these two factories.
        return new PropagationActionException(msg);
    }

    /**
     * This method allows propagation actions to create a properly initialized exception
     */
    protected static final PropagationActionException newPropagationActionException(String msg, Throwable t) {
        return new PropagationActionException(msg, t);
    }

}
