package com.lorlevik.core.meta.common;

/**
 * A set of values (e.g. the legal values of an attribute) with membership and set algebra.
 */
public interface DataSet extends DataType {

    public boolean contains(Object value);

    public DataSet getInverse();

    public DataSet getIntersection(DataSet set);

    public DataSet getUnion(DataSet set);

    /**
     * @return the number of members, or -1 when the set is not countable
     */
    public int size();
}
