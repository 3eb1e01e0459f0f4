package com.lorlevik.windchill.structconf;

import org.apache.log4j.Logger;

public class Propagate extends StructConfManagerCommand {

    static final Logger log = Logger.getLogger(Propagate.class);
    private boolean targetUnix_;
    private boolean forcePropagate_;
    private boolean forceXconfScan_;

    // the result of this command execution
    private XconfAnalysis resultXconfAnalysis_;

    /**
     * Creates a structconf manager propagate command with the
     * forcePropagate and forceXconfScan set to false.
     */
    public Propagate() {
        this(false, false);
    }

    /**
     * Creates a structconf manager command with the specified
     * propagation flags.
     * 
     * @param forcePropagation if true, then the target files will be
     * re-propagated even if the xconfs have not changed.
     * 
     * @param forceXconfAnalysis if true, then the xconf
     * files will be analyzed and the cache regenerated even
     * if the cache files appear to be up to date.
     */
    public Propagate(boolean forcePropagation, boolean forceXconfAnalysis) {
        // Flags may be changed through the package setters between runs. All three methods lock
        // this instance, so a change waits until a running execute finishes.
        super();
        forcePropagate_ = forcePropagation;
        forceXconfScan_ = forceXconfAnalysis;
        resultXconfAnalysis_ = null;
    }

    /**
     * Propagate the xconf values to the target files.
     * 
     * @throws InvalidXconfException
     *         if the xconf files are not consistent
     *
     * @throws StructConfManagerException
     *         if a fatal error occurs during propagation
     */
    synchronized void execute() throws InvalidXconfException, StructConfManagerException {
        // Cleared first so that if propagate throws, hasXconfAnalysis reports false instead of
        // keeping the previous run's analysis.
        resultXconfAnalysis_ = null;
        resultXconfAnalysis_ = getManager().propagate(forcePropagate_, forceXconfScan_);
    }

    /**
     * Sets the propagation flag to do a full propagation if true
     */
    synchronized void setForcePropagate(boolean forcePropagateVal) {
        forcePropagate_ = forcePropagateVal;
    }

    /**
     * Sets the full xconf rescan flag to rescan the xconfs if true
     */
    synchronized void setForceXconfScan(boolean forceXconfScanVal) {
        forceXconfScan_ = forceXconfScanVal;
    }

    /**
     * Checks for the presence of an xconf analysis.
     * 
     * @return true if an xconf analysis is stored
     */
    public boolean hasXconfAnalysis() {
        // Also false when propagate itself returned null.
        return resultXconfAnalysis_ != null;
    }

    /**
     * This returns the xconf analysis produced by the last propagation.
     * 
     * @return the last generated xconf analysis or null.
     */
    public XconfAnalysis getXconfAnalysis() {
        return resultXconfAnalysis_;
    }

}
