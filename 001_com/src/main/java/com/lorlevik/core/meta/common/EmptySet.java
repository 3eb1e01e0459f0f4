/*
 * Represents the two boundary sets: with the flag false it holds nothing, and with it true it
 * holds everything. Two shared instances come from the static factories, and union, intersection
 * and inversion reduce to returning this, the other operand, or the opposite shared instance.
 */
package com.lorlevik.core.meta.common;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

@com.lorlevik.windchill.annotations.FrozenSerializable
public class EmptySet implements DataSet, java.io.Serializable {
    private final static Logger logger = LogR.getLogger(EmptySet.class.getName());

    /**
     * Shared instances returned by getEmptySet and fromExternalForm; separately constructed ones
     * still compare equal by flag.
     */
    private final static EmptySet NEGATED_SET = new EmptySet(true);

    private final static EmptySet NON_NEGATED_SET = new EmptySet(false);

    private boolean negated;

    public boolean isNegated() {
	return negated;
    }

    public EmptySet(boolean negated) {
	this.negated = negated;
    }

    static final long serialVersionUID = 583749048154040579L;

    /**
     * Answers by flag alone, so the universal set contains even null.
     */
    public boolean contains(Object object) {
	return negated;
    }

    public DataSet getInverse() {
	return getEmptySet(!negated);
    }

    /**
     * Intersection with the universal set yields the other operand and with the empty set yields
     * the empty set; union below is the mirror case.
     */
    public DataSet getIntersection(DataSet dataSet) {
	if (negated) {
	    return dataSet;
	} else {
	    return this;
	}
    }

    public DataSet getUnion(DataSet dataSet) {
	if (negated) {
	    return this;
	} else {
	    return dataSet;
	}
    }

    public int size() {
	// Returns -1 for the universal set, which has no finite count.
	return negated ? -1 : 0;
    }

    public boolean equals(Object object) {
	if (object == this) {
	    return true;
	}

	if (object instanceof EmptySet) {
	    return (negated == ((EmptySet) object).negated);

	}

	// Comparison with an AnalogSet is left to that object's equals.
	if (object instanceof AnalogSet) {
	    return object.equals(this);
	}

	return false;
    }

    public int hashCode() {
	return negated ? 7919 : 7907;
    }

    public String toExternalForm() {

	StringWriter externalFormWriter = new StringWriter(32);
	try {
	    writeExternalForm(externalFormWriter);
	} catch (IOException ioException) {
	    logger.trace(ioException
		    .getLocalizedMessage(), ioException);
	}
	return externalFormWriter.toString();
    }

    public DataType fromExternalForm(String externalFormData) {
	return getEmptySet(((Boolean) DataTypesExternalizer
		.fromExternalForm(externalFormData)).booleanValue());
    }

    public void writeExternalForm(Writer externalFormWriter) throws IOException {
	externalFormWriter
		.write(DataTypesExternalizer.toExternalForm(Boolean
			.valueOf(negated)));
    }

    public String toString() {
	// Prints "-[ ]" for the universal set and "[ ]" for the empty one.
	return (negated ? "-" : "") + "[ ]";
    }

    public EmptySet() {
	this(false);
    }

    public static EmptySet getEmptySet() {
	return getEmptySet(false);
    }

    public static EmptySet getUniverseSet() {
	return getEmptySet(true);
    }

    public static EmptySet getEmptySet(boolean negated) {
	return negated ? NEGATED_SET : NON_NEGATED_SET;
    }

}
