package com.lorlevik.core.meta.common;

/**
 * An enumerated set that also carries the values of another set that are not enumeration entries
 * (e.g. what an intersection with an enumerated set left out).
 */
public class PartialEnumeratedSet extends EnumeratedSet {

    private static final long serialVersionUID = 1L;

    private Object[] otherElements;

    public PartialEnumeratedSet(Object[] enumerated, Object[] other, boolean negated) {
        super(enumerated, negated);
        this.otherElements = other;
    }

    public Object[] getOtherElements() {
        return otherElements;
    }
}
