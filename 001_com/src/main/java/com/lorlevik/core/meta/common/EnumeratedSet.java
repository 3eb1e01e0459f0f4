package com.lorlevik.core.meta.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

@com.lorlevik.windchill.annotations.FrozenSerializable
public class EnumeratedSet
	extends DiscreteSet
	implements java.io.Serializable {

    private static final long serialVersionUID = 6196429263273387004L;

    private static final Logger logger = LogR.getLogger(EnumeratedSet.class
	    .getName());

    public EnumeratedSet(EnumerationEntryIdentifier enumerationEntryKeys[]) {
	super(enumerationEntryKeys);
    }

    public EnumeratedSet(EnumerationEntryIdentifier enumerationEntryKeys[],
	    boolean negated) {
	super(enumerationEntryKeys, negated);
    }

    public EnumerationEntryIdentifier getElementByKey(Object key) {
	if (logger.isTraceEnabled()) {
	    logger.trace("getElementByKey( " + key + " )");
	}
	if (key == null) {
	    return null;
	}

	Object elements[] = getList();
	int len = elements.length;
	for (int i = 0; i < len; i++) {
	    EnumerationEntryIdentifier entry = (EnumerationEntryIdentifier) elements[i];
	    // Any key type is accepted and compared by its string form.
	    String internalValue = key.toString();

	    if (entry.getKey().equals(internalValue)) {
		return entry;
	    }

	    // Try using an unscoped search if this element has a context (in
	    // which case probably more than one element will have same local
	    // key value)
	    if (entry
		    .getClass()
		    .getName()
		    .equals("com.lorlevik.core.meta.common.impl.ModeledEnumerationEntryIdentifier")) {
		String context = entry.getContext().getName();
		if (context != null && internalValue.startsWith((context + "."))) {
		    String localKey = (internalValue.substring(context.length() + 1));
		    if (entry.getKey().equals(localKey)) {
			return entry;
		    }
		}
	    }
	}

	return null;
    }

    public boolean contains(Object object) {
	if (object == null) {
	    return false;
	}

	EnumerationEntryIdentifier entry = getElementByKey(object);

	// Negation inverts the lookup result. A null key is never contained, even when negated.
	return isNegated() ? (entry == null) : (entry != null);
    }

    /**
     * Takes Object[] so lists obtained from getList() can be rewrapped by getInverse and getUnion.
     */
    protected EnumeratedSet(Object[] objects, boolean negated) {
	super(objects, negated);
    }

    @Override
    public DataSet getInverse() {
	return new EnumeratedSet(getList(), !isNegated());
    }

    @Override
    public DataSet getIntersection(DataSet dataSet) {

	DataSet intersection = super.getIntersection(dataSet);
	// No further processing is necessary if we already got an enumerated set
	if (intersection instanceof EnumeratedSet) {
	    return intersection;
	}
	if (intersection instanceof DiscreteSet) {

	    Object[] list = ((DiscreteSet) intersection).getList();
	    boolean allEnumerated = true;

	    for (Object obj : list) {
		// Only sets made entirely of EnumerationEntryIdentifier
		// instances are converted
		if (!(obj instanceof EnumerationEntryIdentifier)) {
		    allEnumerated = false;
		    break;
		}
	    }

	    // An all-enumerated intersection is rewrapped together with the union values it left out.
	    if (allEnumerated) {
		Object[] nonIntersectingValues = getNonIntersectingValues(
			intersection, dataSet);
		intersection = new PartialEnumeratedSet(
			list,
			nonIntersectingValues,
			((DiscreteSet) intersection)
				.isNegated());
	    }
	    return intersection;
	}

	if (intersection instanceof EmptySet) {

	    Object[] nonIntersectingValues = getNonIntersectingValues(
		    intersection, dataSet);
	    // An empty intersection is replaced only when some values fall outside it.
	    if (nonIntersectingValues.length != 0) {
		// the partial enumerated set gets an empty list of values
		intersection = new PartialEnumeratedSet(new Object[0],
			nonIntersectingValues, false);

	    }
	}

	return intersection;
    }

    /**
     * Union of this enumerated set with another data set
     */
    @Override
    public DataSet getUnion(DataSet dataSet) {

	DataSet union = super.getUnion(dataSet);
	if (union instanceof EnumeratedSet) {
	    return union;
	}
	if (union instanceof DiscreteSet) {
	    Object[] list = ((DiscreteSet) union).getList();
	    boolean allEnumerated = true;

	    for (Object obj : list) {
		// Only sets made entirely of EnumerationEntryIdentifier
		// instances are converted
		if (!(obj instanceof EnumerationEntryIdentifier)) {
		    allEnumerated = false;
		    break;
		}
	    }

	    if (allEnumerated) {
		union = new EnumeratedSet(list,
			((DiscreteSet) union).isNegated());

	    }
	    return union;
	}

	return union;
    }

    /**
     * Return values that are not included in intersection
     * 
     * @param intersection -
     *            the intersection of two datasets
     * @param other -
     *            the other data set
     * @return the values of the union that are not in the intersection
     */
    private Object[] getNonIntersectingValues(DataSet intersection,
	    DataSet other) {
	// If the union is not a DiscreteSet, this set's own list stands in for the union values.
	DataSet union = getUnion(other);
	Object[] unionVals = null;
	if (union instanceof DiscreteSet) {
	    unionVals = ((DiscreteSet) union).getList();
	} else {
	    unionVals = getList();
	}
	if (intersection instanceof EmptySet) {
	    return unionVals;
	}
	Object[] intersectionVals = ((DiscreteSet) intersection).getList();
	List<?> list = new ArrayList<Object>(Arrays.asList(unionVals));
	// removeAll matches by equals, not by key string.
	list.removeAll(Arrays.asList(intersectionVals));
	return list.toArray();
    }

}
