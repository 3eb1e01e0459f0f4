/*
 * Selects the attribute type identifiers of an attribute container that are descended from one
 * stored identifier, and returns them as an AttributeTypeIdentifier array. That single identifier
 * field is written after a version long and the superclass data. It is read back through
 * readVersion's current, old (identifier only) or superclass-version paths, and is rendered to and
 * parsed from a class-name-and-parentheses text form.
 */
package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

public final class ACFDescendantsOf extends AbstractAttributeContainerFunction implements Serializable {
	private AttributeTypeIdentifier attributeTypeIdentifier;
	static final long serialVersionUID = 1;
	private static final String CLASSNAME = ACFDescendantsOf.class.getName();
	public static final long EXTERNALIZATION_VERSION_UID = -7469400865442662364L;
	/**
	 * Marks a layout holding only the identifier object, with no superclass data before it.
	 */
	protected static final long OLD_FORMAT_VERSION_UID = 4392525184389727924L;

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		output.writeObject(attributeTypeIdentifier);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		// Both flags start false, so an unrecognised leading long gets one retry as a superclass
		// version.
		readVersion(this, input, input.readLong(), false, false);
	}

	protected boolean readVersion(ACFDescendantsOf parent, ObjectInput input, long version, boolean subCall, boolean errorPass) throws IOException, ClassNotFoundException {
		boolean result = false;
		if (version == EXTERNALIZATION_VERSION_UID) {
			// errorPass becomes the reader's subCall, because on the retry path the superclass
			// data has already been consumed.
			result = readVersion_7469400865442662364L(input, version, errorPass);
		} else {
			result = readOldVersion(input, version, subCall, errorPass);
		}
		return result;
	}

	private boolean readOldVersion(ObjectInput input, long version, boolean subCall, boolean errorPass) throws IOException, ClassNotFoundException {
		boolean result = false;
		if (version == OLD_FORMAT_VERSION_UID) {
			result = true;
			attributeTypeIdentifier = (AttributeTypeIdentifier) input.readObject();
		} else {
			// On the second version long there is no further fallback, so an unknown value throws
			// InvalidClassException.
			if (errorPass) throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
			// The long is tried as a superclass version. If that is accepted but is not the
			// superclass's current version, this class's own version long follows and is read with
			// errorPass set.
			result = super.readVersion(this, input, version, false, false);
			if (result && !subCall) if (version != AbstractAttributeContainerFunction.EXTERNALIZATION_VERSION_UID) readVersion(this, input, input.readLong(), false, true);
		}
		return result;
	}

	public AttributeTypeIdentifier getAttributeTypeIdentifier() {
		return attributeTypeIdentifier;
	}

	public ACFDescendantsOf(AttributeTypeIdentifier attributeTypeIdentifier) throws InvalidFunctionArgumentException {
		this.attributeTypeIdentifier = attributeTypeIdentifier;
	}

	/**
	 * Leaves the identifier null, and the single-argument calculate then returns an empty array.
	 */
	public ACFDescendantsOf() {
	}

	@Override
	public Object calculate(AttributeContainer attribute_container) throws InvalidFunctionArgumentException {
		// An absent identifier, an absent container, a null identifier list and no matches all
		// give an empty array, never null.
		if (attributeTypeIdentifier == null || attribute_container == null) return new AttributeTypeIdentifier[0];
		AttributeTypeIdentifier[] containerIndentifiers = attribute_container.getAttributeTypeIdentifiers();
		if (containerIndentifiers == null) return new AttributeTypeIdentifier[0];
		Vector result = new Vector();
		for (int i = 0; i < containerIndentifiers.length; i++) {
			// isDescendedFrom decides membership, and matches keep the container's order. For
			// example, a container {A, B, C} where only A and C descend from the stored type gives
			// {A, C}.
			if (containerIndentifiers[i].isDescendedFrom(attributeTypeIdentifier)) result.add(containerIndentifiers[i]);
		}
		if (result.size() == 0) return new AttributeTypeIdentifier[0];
		AttributeTypeIdentifier[] results = new AttributeTypeIdentifier[result.size()];
		// Copying into an array of the exact size gives callers a typed AttributeTypeIdentifier
		// array rather than an Object array.
		result.copyInto(results);
		return results;
	}

	@Override
	public Object calculate(AttributeContainer attribute_container, AssociationIdentifier associated_association_type) throws InvalidFunctionArgumentException {
		return null;
	}

	@Override
	public Object[] getArguments() {
		Object[] result = new Object[1];
		result[0] = attributeTypeIdentifier;
		return result;
	}

	@Override
	public Object getPrimaryArgument() {
		return attributeTypeIdentifier;
	}

	@Override
	public Object[] getArgumentsRecursive() {
		return getArguments();
	}

	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		} else if (object instanceof ACFDescendantsOf) {
			ACFDescendantsOf comparisonInstance = (ACFDescendantsOf) object;
			// Two instances whose identifiers are both null are equal, and otherwise the stored
			// identifier's own equals decides.
			if (attributeTypeIdentifier == null) {
				return comparisonInstance.attributeTypeIdentifier == null;
			}
			return attributeTypeIdentifier.equals(comparisonInstance.attributeTypeIdentifier);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// A fixed constant replaces the hash when the identifier is null, which matches the null
		// case in equals.
		return 3449 + (attributeTypeIdentifier == null ? 1303 : attributeTypeIdentifier.hashCode());
	}

	@Override
	public AttributeContainerFunction cloneWithNewArguments(HashMap arguments) throws InvalidFunctionArgumentException {
		// If cloneAndMapArgument returns something other than an AttributeTypeIdentifier, the cast
		// throws ClassCastException instead of InvalidFunctionArgumentException.
		return new ACFDescendantsOf((AttributeTypeIdentifier) AttributeContainerFunctionUtility.cloneAndMapArgument(arguments, attributeTypeIdentifier));
	}

	@Override
	public AttributeContainerFunction valueOf(String argument_string) throws InvalidFunctionArgumentException {
		if (argument_string.startsWith(CLASSNAME + "(") && argument_string.endsWith(")")) {
			// The whole text between the parentheses is one argument, and it goes through the same
			// cast. This instance is overwritten and returned.
			attributeTypeIdentifier = (AttributeTypeIdentifier) AttributeContainerFunctionUtility.argValueOf(argument_string.substring(CLASSNAME.length() + 1, argument_string.length() - 1));
			return this;
		} else {
			throw new InvalidFunctionArgumentException();
		}
	}

	@Override
	public String toString() {
		return CLASSNAME + "(" + AttributeContainerFunctionUtility.getArgumentString(attributeTypeIdentifier) + ")";
	}

	/**
	 * Reads the current layout. subCall true skips the superclass data that the caller has already
	 * consumed.
	 */
	private boolean readVersion_7469400865442662364L(ObjectInput input, long version, boolean subCall) throws IOException, ClassNotFoundException {
		boolean result = true;
		if (!subCall) super.readExternal(input);
		attributeTypeIdentifier = (AttributeTypeIdentifier) input.readObject();
		return result;
	}
}
