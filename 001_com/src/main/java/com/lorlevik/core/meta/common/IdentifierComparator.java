package com.lorlevik.core.meta.common;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders identifiers by their external form, so that sorted collections of identifiers are stable.
 */
public class IdentifierComparator implements Comparator, Serializable {

    public int compare(Object o1, Object o2) {
        return ((Identifier)o1).toExternalForm().compareTo(((Identifier)o2).toExternalForm());
    }
}
