/*
 * Represents set membership lazily. contains asks the two member sets and combines their answers
 * with || for a union or && for an intersection. getInverse, getIntersection and getUnion build
 * new sets rather than enumerate members.
 */
package com.lorlevik.core.meta.container.common;

import java.io.Serializable;

import wt.util.WTException;

/**
 * The union or the intersection of two attribute container sets.
 */
public class CompositeAttributeContainerSet implements AttributeContainerSet, Serializable {

    private static final long serialVersionUID = 1L;

    private final AttributeContainerSet set1;
    private final AttributeContainerSet set2;
    private final boolean isUnion;

    /**
     * @exception WTException when a set is null
     */
    public CompositeAttributeContainerSet(AttributeContainerSet set1, AttributeContainerSet set2, boolean isUnion) throws WTException {
        if (set1 == null || set2 == null) {
            throw new WTException("Composite of a null attribute container set");
        }
        this.set1 = set1;
        this.set2 = set2;
        this.isUnion = isUnion;
    }

    public boolean contains(AttributeContainer container) {
        // Short-circuits: a union stops at the first set that contains the container, and an
        // intersection stops at the first set that does not.
        return isUnion ? set1.contains(container) || set2.contains(container) : set1.contains(container) && set2.contains(container);
    }

    /** De Morgan: the inverse of a union is the intersection of the inverses, and the other way round. */
    public AttributeContainerSet getInverse() {
        AttributeContainerSet inverse1 = set1.getInverse();
        AttributeContainerSet inverse2 = set2.getInverse();
        // For A ∪ B this returns not-A ∩ not-B, built by the inverses' own getIntersection.
        return isUnion ? inverse1.getIntersection(inverse2) : inverse1.getUnion(inverse2);
    }

    public AttributeContainerSet getIntersection(AttributeContainerSet set) {
        if (set instanceof EmptyAttributeContainerSet) {
            // When the other side is an empty set, that set builds the result itself. A null
            // argument makes the constructor throw, and the result is then null.
            return set.getIntersection(this);
        }
        try {
            return new CompositeAttributeContainerSet(this, set, false);
        } catch (WTException e) {
            return null;
        }
    }

    public AttributeContainerSet getUnion(AttributeContainerSet set) {
        if (set instanceof EmptyAttributeContainerSet) {
            return set.getUnion(this);
        }
        try {
            // Same as getIntersection with isUnion true: an empty set builds the result itself,
            // and a null argument gives null.
            return new CompositeAttributeContainerSet(this, set, true);
        } catch (WTException e) {
            return null;
        }
    }
}
