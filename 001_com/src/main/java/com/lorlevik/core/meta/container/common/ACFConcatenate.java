/*
 * Concatenates two arguments after resolving each against an attribute container, giving a string,
 * or a string array built element by element when the left side resolves to an array. Serialized
 * state is a version long, then the superclass data, then the two argument objects. readExternal
 * reads the long and readVersion uses it to pick a reader: the current layout, an old layout
 * holding only the two objects, or a fallback that treats the long as a superclass version.
 * toString and valueOf share one class-name-and-parentheses text form, and equals, hashCode,
 * getArguments and cloneWithNewArguments all work over the same two fields.
 */
package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.HashMap;

public final class ACFConcatenate extends AbstractAttributeContainerFunction implements Serializable {
	/**
	 * Either side may hold a nested AttributeContainerFunction, which getArgumentsRecursive
	 * expands, or any other value handed to resolveArgument. In calculate, null marks the side as
	 * absent.
	 */
	private Object left_argument;
	private Object right_argument;
	static final long serialVersionUID = 1;
	private static final String CLASSNAME = ACFConcatenate.class.getName();
	/**
	 * writeExternal writes this first, and readVersion treats a matching leading long as the
	 * current layout: superclass data, then left, then right.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = -7795923127829511002L;
	/**
	 * Marks a layout holding only the left and right objects, with no superclass data before them.
	 */
	protected static final long OLD_FORMAT_VERSION_UID = -4709111108526390607L;

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		output.writeObject(left_argument);
		output.writeObject(right_argument);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		// Both flags start false, so a leading long that matches neither version of this class is
		// retried once as a superclass version.
		readVersion(this, input, input.readLong(), false, false);
	}

	protected boolean readVersion(ACFConcatenate parent, ObjectInput input, long version, boolean subCall, boolean errorPass) throws IOException, ClassNotFoundException {
		boolean result = false;
		if (version == EXTERNALIZATION_VERSION_UID) {
			// errorPass is passed on as the reader's subCall flag, because on the retry path the
			// superclass data has already been consumed and the reader must skip
			// super.readExternal and read only the two arguments.
			result = readVersion_7795923127829511002L(input, version, errorPass);
		} else {
			result = readOldVersion(input, version, subCall, errorPass);
		}
		return result;
	}

	private boolean readOldVersion(ObjectInput input, long version, boolean subCall, boolean errorPass) throws IOException, ClassNotFoundException {
		boolean result = false;
		if (version == OLD_FORMAT_VERSION_UID) {
			result = true;
			left_argument = input.readObject();
			right_argument = input.readObject();
		} else {
			// errorPass is set only for the second version long, read after superclass data, so an
			// unknown value there has no further fallback and fails.
			if (errorPass) throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
			// The long is offered to the superclass as its own version. If the superclass accepts
			// it and it is not the superclass's current version, this class's version long is
			// expected next and is read with errorPass set.
			result = super.readVersion(this, input, version, false, false);
			if (result && !subCall) if (version != AbstractAttributeContainerFunction.EXTERNALIZATION_VERSION_UID) readVersion(this, input, input.readLong(), false, true);
		}
		return result;
	}

	public Object getLeft_argument() {
		return left_argument;
	}

	public Object getRight_argument() {
		return right_argument;
	}

	public ACFConcatenate(Object left_argument, Object right_argument) {
		this.left_argument = left_argument;
		this.right_argument = right_argument;
	}

	public ACFConcatenate() {
	}

	@Override
	public Object calculate(AttributeContainer attribute_container) throws InvalidFunctionArgumentException {
		return calculate(attribute_container, null);
	}

	@Override
	public Object calculate(AttributeContainer attribute_container, AssociationIdentifier associated_association_type) throws InvalidFunctionArgumentException {
		// Returns null when both sides are absent or when there is no container to resolve
		// against.
		if (left_argument == null && right_argument == null) return null;
		if (attribute_container == null) return null;
		// An absent side defaults to the empty string, so a lone right argument still yields a
		// string.
		Object leftArgument = "";
		Object rightArgument = "";
		if (left_argument != null) {
			leftArgument = AttributeContainerFunctionUtility.resolveArgument(attribute_container, associated_association_type, left_argument);
			// A left side that resolves to null makes the whole result null, while a right side
			// that resolves to null is treated as empty.
			if (leftArgument == null) return null;
		}
		if (right_argument != null) {
			rightArgument = AttributeContainerFunctionUtility.resolveArgument(attribute_container, associated_association_type, right_argument);
			if (rightArgument == null) rightArgument = "";
		}
		// With an array on the left, the result has the left array's length. For example, left
		// {"a","b","c"} and right {"x","y"} give {"ax","by","c"}, and extra right elements are
		// ignored.
		if (leftArgument instanceof Object[]) {
			String[] result = new String[((Object[]) leftArgument).length];
			if (rightArgument instanceof Object[]) {
				for (int i = 0; i < ((Object[]) leftArgument).length; i++)
					if (i < ((Object[]) rightArgument).length)
						result[i] = ((Object[]) leftArgument)[i].toString() + ((Object[]) rightArgument)[i].toString();
					else
						result[i] = ((Object[]) leftArgument)[i].toString();
			} else {
				// A scalar right value is appended to each element, so left {"a","b"} and right
				// "-" give {"a-","b-"}.
				for (int i = 0; i < ((Object[]) leftArgument).length; i++)
					result[i] = ((Object[]) leftArgument)[i].toString() + rightArgument.toString();
			}
			return result;
		} else {
			// A scalar left value with an array on the right uses only the first right element, so
			// "id" and {"1","2"} give "id1".
			if (rightArgument instanceof Object[] && ((Object[]) rightArgument).length > 0)
				return leftArgument.toString() + ((Object[]) rightArgument)[0].toString();
			else
				return leftArgument.toString() + rightArgument.toString();
		}
	}

	@Override
	public Object[] getArguments() {
		// Left comes first and right second, in the same order as the constructor and toString.
		Object[] result = new Object[2];
		result[0] = left_argument;
		result[1] = right_argument;
		return result;
	}

	@Override
	public Object getPrimaryArgument() {
		return left_argument;
	}

	@Override
	public Object[] getArgumentsRecursive() {
		// Nested functions are expanded recursively, and any other argument, null included, adds
		// itself as one element. For example, a left function whose recursive arguments are {p, q}
		// and a right argument "s" give {p, q, "s"}.
		Object[] leftArgs;
		if (left_argument instanceof AttributeContainerFunction) {
			leftArgs = ((AttributeContainerFunction) left_argument).getArgumentsRecursive();
		} else {
			leftArgs = new Object[1];
			leftArgs[0] = left_argument;
		}
		Object[] rightArgs;
		if (right_argument instanceof AttributeContainerFunction) {
			rightArgs = ((AttributeContainerFunction) right_argument).getArgumentsRecursive();
		} else {
			rightArgs = new Object[1];
			rightArgs[0] = right_argument;
		}

		Object[] result = new Object[leftArgs.length + rightArgs.length];
		for (int i = 0; i < leftArgs.length; i++) {
			result[i] = leftArgs[i];
		}
		// Right arguments follow the left ones, so the source index is shifted back by
		// leftArgs.length.
		for (int i = leftArgs.length; i < leftArgs.length + rightArgs.length; i++) {
			result[i] = rightArgs[i - leftArgs.length];
		}
		return result;
	}

	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		} else if (object instanceof ACFConcatenate) {
			ACFConcatenate comparisonInstance = (ACFConcatenate) object;
			// Arguments are compared by position through objectEquals, so the left side is
			// compared only with the other instance's left side.
			return AttributeContainerFunctionUtility.objectEquals(left_argument, comparisonInstance.left_argument) && AttributeContainerFunctionUtility.objectEquals(right_argument, comparisonInstance.right_argument);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Using different weights for the two sides means swapping the arguments generally changes
		// the hash, and fixed constants replace the hash of a null side.
		return 3947 + 17 * (left_argument == null ? 3433 : left_argument.hashCode()) + 23 * (right_argument == null ? 3931 : right_argument.hashCode());
	}

	@Override
	public AttributeContainerFunction cloneWithNewArguments(HashMap arguments) throws InvalidFunctionArgumentException {
		// Each argument goes through cloneAndMapArgument with the same map, and a new instance is
		// returned while this one is left untouched.
		return new ACFConcatenate(AttributeContainerFunctionUtility.cloneAndMapArgument(arguments, left_argument), AttributeContainerFunctionUtility.cloneAndMapArgument(arguments, right_argument));
	}

	@Override
	public AttributeContainerFunction valueOf(String argument_string) throws InvalidFunctionArgumentException {
		AttributeContainerFunction result;
		// Expects the toString form: class name, "(", left, ",", right, ")"; other text is
		// rejected. The split is at the first comma, so only the right argument text may contain
		// commas. Fills this instance and returns it.
		if (argument_string.startsWith(CLASSNAME + "(") && argument_string.endsWith(")")) {
			// Strips the class-name prefix with its "(" and the trailing ")". A missing comma, or
			// a comma at index 0 (an empty left text), throws.
			String arguments = argument_string.substring(CLASSNAME.length() + 1, argument_string.length() - 1);
			int commaPosition = arguments.indexOf(",");
			if (commaPosition > 0) {
				String firstArgumentString = arguments.substring(0, commaPosition);
				String secondArgumentString = arguments.substring(commaPosition + 1);
				left_argument = AttributeContainerFunctionUtility.argValueOf(firstArgumentString);
				right_argument = AttributeContainerFunctionUtility.argValueOf(secondArgumentString);
				result = this;
			} else {
				throw new InvalidFunctionArgumentException();
			}
		} else {
			throw new InvalidFunctionArgumentException();
		}
		return result;
	}

	@Override
	public String toString() {
		// Produces the text that valueOf parses, with getArgumentString rendering each side.
		return CLASSNAME + "(" + AttributeContainerFunctionUtility.getArgumentString(left_argument) + "," + AttributeContainerFunctionUtility.getArgumentString(right_argument) + ")";
	}

	/**
	 * Reads the current layout. subCall true means the caller has already consumed the superclass
	 * data.
	 */
	private boolean readVersion_7795923127829511002L(ObjectInput input, long version, boolean subCall) throws IOException, ClassNotFoundException {
		boolean result = true;
		if (!subCall) super.readExternal(input);
		left_argument = input.readObject();
		right_argument = input.readObject();
		return result;
	}
}
