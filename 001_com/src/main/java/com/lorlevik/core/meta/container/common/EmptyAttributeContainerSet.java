package com.lorlevik.core.meta.container.common;

import java.io.Serializable;

/**
 * The empty set of attribute containers, or (negated) the set of all of them.
 */
public class EmptyAttributeContainerSet implements AttributeContainerSet, Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean universe;

    public EmptyAttributeContainerSet() {
        this(false);
    }

    /**
     * @param universe true for the set of all containers
     */
    public EmptyAttributeContainerSet(boolean universe) {
        this.universe = universe;
    }

    public boolean contains(AttributeContainer container) {
        return universe;
    }

    public AttributeContainerSet getInverse() {
        return new EmptyAttributeContainerSet(!universe);
    }

    public AttributeContainerSet getIntersection(AttributeContainerSet set) {
        return universe ? set : this;
    }

    public AttributeContainerSet getUnion(AttributeContainerSet set) {
        return universe ? this : set;
    }
}
