package com.lorvitec.au;

/**
 * Notified by <code>IEProperties</code> when the properties have been reloaded.
 */
public interface PropertyListener {

    /**
     * Called after the properties of the environment were reset.
     */
    void refreshProperties();
}
