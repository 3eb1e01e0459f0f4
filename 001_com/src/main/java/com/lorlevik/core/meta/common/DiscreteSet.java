/*
 * Represents a finite set of values, or its complement when the negation flag is set, and combines
 * it with other data sets by union, intersection and inversion. Construction removes duplicates
 * from the input and stores them twice: as an ordered element array and as a hash set of lookup
 * keys, where enumeration identifiers are keyed by their string form. Operations return new sets
 * rather than changing these fields. Union and intersection share one private method. It hands off
 * to an enumerated operand, short-circuits on empty or universal sets, resolves the four negation
 * cases for two discrete sets, and otherwise builds a composite or filters by the other set's
 * contains. Sets convert to and from a delimited text form whose first token is the negation flag,
 * and custom deserialization rebuilds whichever structure the stream lacks.
 */
package com.lorlevik.core.meta.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

@com.lorlevik.windchill.annotations.FrozenSerializable
public class DiscreteSet implements DataSet, java.io.Serializable {
    public static final long serialVersionUID = -6531621411425516444L;
    private final static Logger logger = LogR
	    .getLogger(DiscreteSet.class.getName());
    /**
     * Lookup keys for the elements: an EnumerationEntryIdentifier is stored by its toString()
     * value and anything else as itself, so membership tests go by these keys.
     */
    private HashSet set = new HashSet();

    /**
     * Distinct elements in first-seen order, holding the original objects; equals, hashCode, the
     * external form and every set operation read this array, so it must stay in step with the key
     * set.
     */
    private Object[] list;

    /**
     * When true the instance stands for every value except the listed ones.
     */
    private boolean negated;

    /**
     * Returns the live field, not a copy, unlike getElements.
     */
    protected HashSet getSet() {
	return set;
    }

    protected Object[] getList() {
	return list;
    }

    public boolean isNegated() {
	return negated;
    }

    /**
     * Keeps the first object seen for each key and drops later duplicates, e.g. [a, b, a] gives
     * list [a, b] and key set {a, b}; a null array throws NullPointerException when its length is
     * read.
     */
    public DiscreteSet(Object[] objects) {
	// initialize the set
	ArrayList uniqueValues = new ArrayList();

	for (int i = 0; i < objects.length; i++) {
	    Object key;
	    // check for EnumerationEntryIdentifier
	    if (objects[i] instanceof EnumerationEntryIdentifier) {
		key = objects[i].toString();
	    } else {
		key = objects[i];
	    }
	    if (!set.contains(key)) {
		uniqueValues.add(objects[i]);
		set.add(key);
	    }
	}
	this.list = uniqueValues.toArray(new Object[uniqueValues.size()]);
    }

    /**
     * Builds the element list exactly as the one-argument constructor does, then marks it as a
     * complement.
     */
    public DiscreteSet(Object[] objects, boolean negated) {
	this(objects);
	this.negated = negated;
    }

    /**
     * Copies the array so callers cannot reorder or replace the elements that the key set mirrors.
     */
    public Object[] getElements() {
	Object newObjects[] = new Object[list.length];
	System.arraycopy(list, 0, newObjects, 0, list.length);

	return newObjects;
    }

    public boolean contains(Object object) {
	if (object == null) {
	    return false;
	}

	// Raw key lookup combined with the flag by XOR: for NOT[x], contains(x) is true != true =
	// false and contains(y) is true != false = true; null is rejected first, so even a negated set
	// does not contain it.
	return negated != set.contains(object);
    }

    /**
     * Reuses the same element list with the flag flipped; the constructor derives the keys again.
     */
    public DataSet getInverse() {
	return new DiscreteSet(list, !negated);
    }

    public DataSet getIntersection(DataSet dataSet) {
	return getUnionOrIntersection(dataSet, false);
    }

    public DataSet getUnion(DataSet dataSet) {
	return getUnionOrIntersection(dataSet, true);
    }

    /**
     * Counts distinct listed keys and ignores negation, so NOT[a] also reports 1.
     */
    public int size() {
	return set.size();
    }

    public boolean equals(Object object) {
	if (object == this) {
	    return true;
	}

	if (!(object instanceof DiscreteSet)) {
	    return false;
	}

	// Equality is order-sensitive: [a, b] and [b, a] differ because Arrays.equals compares
	// position by position.
	DiscreteSet thatSet = (DiscreteSet) object;

	// compare the lists, but negated, too
	return (negated == thatSet.negated && Arrays.equals(list, thatSet.list));
    }

    public int hashCode() {

	// Adds a different constant per flag to the list hash, matching equals, which checks both flag
	// and list order.
	return (negated ? 2203 : 1999) + java.util.Arrays.hashCode(list);
    }

    public String toExternalForm() {
	StringWriter externalFormWriter = new StringWriter(64 * list.length);
	try {
	    writeExternalForm(externalFormWriter);
	} catch (IOException ioException) {
	    // An IOException from the writer is only logged at trace level, and whatever had been
	    // written so far is returned.
	    logger.trace(ioException
		    .getLocalizedMessage(), ioException);
	}
	return externalFormWriter.toString();
    }

    /**
     * Reads the layout written by writeExternalForm: token 0 is the negation flag and the
     * remaining tokens are elements, so three tokens give a two-element set; a new set is returned
     * and this one is unchanged.
     */
    public DataType fromExternalForm(String externalFormData) {
	String converted[] = DataTypesUtility.split(externalFormData);

	Object converter[] = new Object[converted.length - 1];

	boolean negated = ((Boolean) DataTypesExternalizer
		.fromExternalForm(converted[0])).booleanValue();

	for (int i = 0; i < converter.length; i++) {
	    converter[i] = DataTypesExternalizer.fromExternalForm(converted[i
		    + 1]);
	}

	return new DiscreteSet(converter, negated);
    }

    public void writeExternalForm(Writer externalFormWriter) throws IOException {
	// Slot 0 holds the flag and each element moves up one slot, so a two-element set writes three
	// tokens.
	String converter[] = new String[list.length + 1];

	converter[0] = DataTypesExternalizer.toExternalForm(Boolean
		.valueOf(negated));
	for (int i = 1; i < converter.length; i++) {
	    converter[i] = DataTypesExternalizer.toExternalForm(list[i - 1]);
	}
	externalFormWriter.write(DataTypesUtility.combine(converter));
    }

    /**
     * Merges two element lists into one duplicate-free array, set1's elements first, using the
     * constructor's key rule; both flags are ignored and the caller decides what the merged list
     * means.
     */
    Object[] getAllElements(DiscreteSet set1, DiscreteSet set2) {
	// initialize new set
	HashSet newSet = new HashSet();
	ArrayList uniqueValues = new ArrayList();
	Object key;
	for (int i = 0; i < set1.list.length; i++) {
	    // check for EnumerationEntryIdentifier
	    if (set1.list[i] instanceof EnumerationEntryIdentifier) {
		key = set1.list[i].toString();
	    } else {
		key = set1.list[i];
	    }
	    if (!newSet.contains(key)) {
		// uniqueValues contains first instance
		uniqueValues.add(set1.list[i]);
		newSet.add(key);
	    }
	}
	// find uniques in set2
	for (int i = 0; i < set2.list.length; i++) {
	    // check for EnumerationEntryIdentifier
	    if (set2.list[i] instanceof EnumerationEntryIdentifier) {
		key = set2.list[i].toString();
	    } else {
		key = set2.list[i];
	    }
	    if (!newSet.contains(key)) {
		uniqueValues.add(set2.list[i]);
		newSet.add(key);
	    }
	}
	return uniqueValues.toArray(new Object[uniqueValues.size()]);
    }

    // Accepts serialized forms carrying either the 'list' or the 'set' field

    private void readObject(ObjectInputStream in) throws IOException,
	    ClassNotFoundException {
	final ObjectInputStream.GetField fields = in.readFields();
	// If both fields are present, list wins and the lookup set is rebuilt from the keys of the
	// list elements.
	if (!fields.defaulted("list")) {
	    list = (Object[]) fields.get("list", null);
	    HashSet newSet = new HashSet((list.length + 1) * 2);
	    for (int i = 0; i < list.length; i++) {
		newSet.add(list[i] instanceof EnumerationEntryIdentifier ? list[i]
			.toString() : list[i]);
	    }
	    set = newSet;
	} else if (!fields.defaulted("set")) {
	    set = (HashSet) fields.get("set", null);
	    // Element order here follows the hash set's iteration order, since no list was stored.
	    list = set.toArray(new Object[set.size()]);
	} else {
	    throw new RuntimeException("Serialized instance of "
		    + getClass().getName()
		    + " does not contain a 'list' or 'set' field."
		    + "  Expected to find at least one."
		    + "  Contact support for assistance.");
	}

	// A stream without the flag yields a non-negated set.
	negated = fields.get("negated", false);
    }

    /**
     * The flip by set2's flag cancels the negation inside set2.contains, so the test is plain
     * lookup in set2's listed keys. With intersector true an element of set1 is kept when set2
     * does not list it (set1 minus set2); with false, when it does (plain intersection). Output
     * keeps set1's order.
     */
    Object[] getCommonElements(DiscreteSet set1, DiscreteSet set2,
	    boolean intersector) {
	// if intersection(true) then look for elements contained in both set;
	// if intersection(false) then loop for elements duplicated in both set;
	ArrayList commonItems = new ArrayList();
	Object key;
	for (int i = 0; i < set1.list.length; i++) {
	    // check for EnumerationEntryIdentifier
	    if (set1.list[i] instanceof EnumerationEntryIdentifier) {
		key = set1.list[i].toString();
	    } else {
		key = set1.list[i];
	    }
	    boolean internalRelationship = set2.contains(key);
	    if (set2.negated) {
		internalRelationship = !internalRelationship;
	    }
	    if (intersector != internalRelationship) {
		commonItems.add(set1.list[i]);
	    }
	}
	return commonItems.toArray(new Object[commonItems.size()]);
    }

    /**
     * Filters set1's elements by the other set's own contains, negation included, keeping set1's
     * order.
     */
    Object[] getCommonElements(DiscreteSet set1, DataSet dataSet) {
	// initialize new set
	ArrayList commonItems = new ArrayList();

	Object key;
	// loop for common items
	for (int i = 0; i < set1.list.length; i++) {
	    // check for EnumerationEntryIdentifier
	    if (set1.list[i] instanceof EnumerationEntryIdentifier) {
		key = set1.list[i].toString();
	    } else {
		key = set1.list[i];
	    }
	    // if the data set contains the object it is a common item
	    if (dataSet.contains(key)) {
		commonItems.add(set1.list[i]);
	    }
	}

	return commonItems.toArray(new Object[commonItems.size()]);
    }

    private DataSet getUnionOrIntersection(DataSet dataSet, boolean isUnion) {
	// let the enumerated set handle the operation
	if (dataSet instanceof EnumeratedSet && !(this instanceof EnumeratedSet)) {
	    if (isUnion) {
		return ((EnumeratedSet) dataSet).getUnion(this);
	    } else {
		return ((EnumeratedSet) dataSet).getIntersection(this);
	    }
	}

	if (dataSet instanceof EmptySet) {
	    // Union with the universal set or intersection with the empty set returns that operand;
	    // union with the empty set or intersection with the universal set returns this unchanged.
	    return ((EmptySet) dataSet).isNegated() == isUnion ? dataSet : this;
	}

	if (dataSet instanceof DiscreteSet) {
	    if (this == dataSet) {
		return this;
	    }
	    DiscreteSet discreteSet = (DiscreteSet) dataSet;
	    Object[] newObject = null;
	    boolean newNegated = isUnion;
	    // With A and B as the listed elements: when this flag equals isUnion (plain A in an
	    // intersection, NOT A in a union) A is filtered against B, e.g. [a,b] ∩ NOT[b] gives [a]
	    // and NOT[a,b] ∪ [b] gives NOT[a].
	    if (this.negated == isUnion) {
		newObject = getCommonElements(this, discreteSet,
			discreteSet.negated != isUnion);
	    } else if (discreteSet.negated == isUnion) {
		newObject = getCommonElements(discreteSet, this, true);
	    } else {
		newObject = getAllElements(this, discreteSet);
		newNegated = !isUnion;
	    }

	    // check if we need to return the EmptySet
	    if (newObject.length == 0) {
		return EmptySet.getEmptySet(newNegated);
	    }
	    return new DiscreteSet(newObject, newNegated);
	}
	// Against any other kind of set only a plain intersection is computed here; unions and negated
	// operands are wrapped in a CompositeSet built from both operands and the operation flag.
	if (isUnion || this.negated) {
	    return new CompositeSet(this, dataSet, isUnion);
	}

	// create intersection
	Object[] newObject = getCommonElements(this, dataSet);
	// An empty filtered result becomes the shared empty set rather than an empty discrete set.
	if (newObject.length == 0) {
	    return EmptySet.getEmptySet();
	} else {
	    return new DiscreteSet(newObject, false);
	}
    }

    /**
     * Prints, e.g., NOT[a,b] for a negated set and [] for no elements.
     */
    public String toString() {
	StringBuilder buffer = new StringBuilder();
	if (negated) {
	    buffer.append("NOT");
	}
	buffer.append("[");
	for (int i = 0; i < list.length; i++) {
	    buffer.append(list[i]);
	    if (i + 1 < list.length) {
		buffer.append(",");
	    }
	}
	buffer.append("]");
	return buffer.toString();
    }

    public DiscreteSet() {
	this(new Object[0]);
    }

}
