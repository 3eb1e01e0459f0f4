package com.lorlevik.core.meta.common;

/**
 * An identifier of a definition or an element of the type model. Every identifier has an external
 * (String) form that the identifier factories turn back into an equal identifier.
 */
public interface Identifier extends java.io.Serializable {

    /**
     * @return the external form, e.g. "WCTYPE|wt.part.WTPart~IBA|weight"
     */
    public String toExternalForm();
}
