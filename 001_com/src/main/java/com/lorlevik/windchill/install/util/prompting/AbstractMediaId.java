/*
 * Identifies a distribution disc by set name, internal label value and index; the prompt accepts a
 * path only when the id built from it equals the expected one.
 */
package com.lorlevik.windchill.install.util.prompting;

import org.apache.log4j.Logger;

/**
 * Internal name and external label for the media.
 * 
 * 
 */
public abstract class AbstractMediaId {

    static final Logger log = Logger.getLogger(AbstractMediaId.class);
    
    public abstract boolean equals(AbstractMediaId other);

    public abstract String toString();

    public abstract String getMediaInternalLabelValue();

    public abstract int getMediaIndex();

    public abstract String getMediaSetName();
}
