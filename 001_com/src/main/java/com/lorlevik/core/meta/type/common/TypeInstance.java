package com.lorlevik.core.meta.type.common;

import com.lorlevik.core.meta.container.common.AttributeContainer;

/**
 * An instance of a type: its attribute values as an attribute container, identified by its type
 * instance identifier.
 */
public interface TypeInstance extends AttributeContainer {

    /**
     * @return the identifier under which the instance is stored, or null when it is not stored
     */
    public String getPersistenceIdentifier();
}
