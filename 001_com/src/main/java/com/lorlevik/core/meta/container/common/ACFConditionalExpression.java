/*
 * Picks one of two values by a condition: the first argument is resolved against an attribute
 * container and, only if it yields a Boolean, the resolved second or third argument is returned.
 * Serialization uses a version long, then superclass data, then the three argument objects, and
 * readVersion falls back either to an old three-object layout or to reading the long as a
 * superclass version. The three fields drive the other methods, from the comma-separated text form
 * shared by toString and valueOf to the recursive argument list that expands nested functions and
 * arrays.
 */
package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class ACFConditionalExpression extends AbstractAttributeContainerFunction implements Externalizable {
	/**
	 * These are the condition, the value when true and the value when false, in that order. Each
	 * may be a nested function, an array or another value that resolveArgument turns into a
	 * result.
	 */
	private Object first_argument;
	private Object second_argument;
	private Object third_argument;
	static final long serialVersionUID = 1;
	private static final String CLASSNAME = ACFConditionalExpression.class.getName();
	/**
	 * writeExternal writes this as the leading long, and a match selects the current layout:
	 * superclass data followed by three objects.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 257273065373127805L;
	/**
	 * Marks the layout of three objects with no superclass data before them.
	 */
	protected static final long OLD_FORMAT_VERSION_UID = -2592874488529538491L;

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		super.writeExternal(output);
		output.writeObject(first_argument);
		output.writeObject(second_argument);
		output.writeObject(third_argument);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		// Both flags start false, so an unrecognised leading long gets one retry as a superclass
		// version.
		readVersion(this, input, input.readLong(), false, false);
	}

	protected boolean readVersion(ACFConditionalExpression parent, ObjectInput input, long version, boolean subCall, boolean errorPass) throws IOException, ClassNotFoundException {
		boolean result = false;
		if (version == EXTERNALIZATION_VERSION_UID) {
			// errorPass becomes the reader's subCall, because on the retry path the superclass
			// data is already read and only the three arguments remain.
			result = readVersion257273065373127805L(input, version, errorPass);
		} else {
			result = readOldVersion(input, version, subCall, errorPass);
		}
		return result;
	}

	private boolean readOldVersion(ObjectInput input, long version, boolean subCall, boolean errorPass) throws IOException, ClassNotFoundException {
		boolean result = false;
		if (version == OLD_FORMAT_VERSION_UID) {
			result = true;
			first_argument = input.readObject();
			second_argument = input.readObject();
			third_argument = input.readObject();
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

	public Object getFirst_argument() {
		return first_argument;
	}

	public Object getSecond_argument() {
		return second_argument;
	}

	public Object getThird_argument() {
		return third_argument;
	}

	/**
	 * Leaves all three arguments null for readExternal or valueOf to fill, and calculate returns
	 * null until then.
	 */
	public ACFConditionalExpression() {
	}

	public ACFConditionalExpression(Object first_argument, Object second_argument, Object third_argument) {
		this.first_argument = first_argument;
		this.second_argument = second_argument;
		this.third_argument = third_argument;
	}

	public Object calculate(AttributeContainer attribute_container) throws InvalidFunctionArgumentException {
		return calculate(attribute_container, null);
	}

	public Object calculate(AttributeContainer attribute_container, AssociationIdentifier associated_association_type) throws InvalidFunctionArgumentException {
		// Returns null without a condition, or when neither branch is set. A single null branch is
		// allowed and simply yields null when it is chosen.
		if (first_argument == null || (second_argument == null && third_argument == null)) return null;
		if (attribute_container == null) return null;
		Object conditionArgument = null;
		if (first_argument != null) conditionArgument = AttributeContainerFunctionUtility.resolveArgument(attribute_container, associated_association_type, first_argument);
		// A condition that resolves to anything other than a Boolean, null included, yields null
		// rather than an exception.
		if (!(conditionArgument instanceof Boolean)) return null;
		Object trueArgument = null;
		// Both branches are resolved before the condition is applied, so an exception raised while
		// resolving the branch that is not chosen still propagates.
		if (second_argument != null) trueArgument = AttributeContainerFunctionUtility.resolveArgument(attribute_container, associated_association_type, second_argument);
		Object falseArgument = null;
		if (third_argument != null) falseArgument = AttributeContainerFunctionUtility.resolveArgument(attribute_container, associated_association_type, third_argument);
		// For example, a condition resolving to true with branches "yes" and "no" gives "yes", and
		// false gives "no".
		return (((Boolean) conditionArgument).booleanValue()) ? trueArgument : falseArgument;
	}

	public Object[] getArguments() {
		Object[] result = new Object[3];
		result[0] = first_argument;
		result[1] = second_argument;
		result[2] = third_argument;
		return result;
	}

	public Object getPrimaryArgument() {
		return first_argument;
	}

	public Object[] getArgumentsRecursive() {
		// Arguments are visited first, second, then third. A nested function adds its own
		// recursive arguments, an array is flattened by flattenArray with each element expanded
		// the same way, and anything else, null included, is added as is. For example, first a
		// function with recursive arguments {p}, second {"x", g} where g gives {q}, and third null
		// produce {p, "x", q, null}.
		ArrayList results = new ArrayList();
		if (first_argument instanceof AttributeContainerFunction) {
			results.addAll(Arrays.asList(((AttributeContainerFunction) first_argument).getArgumentsRecursive()));
		} else if (first_argument instanceof Object[]) {
			Object[] firstArguments = AttributeContainerFunctionUtility.flattenArray((Object[]) first_argument);
			for (int i = 0; i < firstArguments.length; i++) {
				if (firstArguments[i] instanceof AttributeContainerFunction) {
					results.addAll(Arrays.asList(((AttributeContainerFunction) firstArguments[i]).getArgumentsRecursive()));
				} else {
					results.add(firstArguments[i]);
				}
			}
		} else {
			results.add(first_argument);
		}
		if (second_argument instanceof AttributeContainerFunction) {
			results.addAll(Arrays.asList(((AttributeContainerFunction) second_argument).getArgumentsRecursive()));
		} else if (second_argument instanceof Object[]) {
			Object[] secondArguments = AttributeContainerFunctionUtility.flattenArray((Object[]) second_argument);
			for (int i = 0; i < secondArguments.length; i++) {
				if (secondArguments[i] instanceof AttributeContainerFunction) {
					results.addAll(Arrays.asList(((AttributeContainerFunction) secondArguments[i]).getArgumentsRecursive()));
				} else {
					results.add(secondArguments[i]);
				}
			}
		} else {
			results.add(second_argument);
		}
		if (third_argument instanceof AttributeContainerFunction) {
			results.addAll(Arrays.asList(((AttributeContainerFunction) third_argument).getArgumentsRecursive()));
		} else if (third_argument instanceof Object[]) {
			Object[] thirdArguments = AttributeContainerFunctionUtility.flattenArray((Object[]) third_argument);
			for (int i = 0; i < thirdArguments.length; i++) {
				if (thirdArguments[i] instanceof AttributeContainerFunction) {
					results.addAll(Arrays.asList(((AttributeContainerFunction) thirdArguments[i]).getArgumentsRecursive()));
				} else {
					results.add(thirdArguments[i]);
				}
			}
		} else {
			results.add(third_argument);
		}
		return results.toArray();
	}

	public boolean equals(Object object) {
		if (object == this) {
			return true;
		} else if (object instanceof ACFConditionalExpression) {
			ACFConditionalExpression comparisonInstance = (ACFConditionalExpression) object;
			// All three arguments are compared by position through objectEquals, so the branches
			// are not interchangeable.
			return AttributeContainerFunctionUtility.objectEquals(first_argument, comparisonInstance.first_argument) && AttributeContainerFunctionUtility.objectEquals(second_argument, comparisonInstance.second_argument) && AttributeContainerFunctionUtility.objectEquals(third_argument, comparisonInstance.third_argument);
		} else {
			return false;
		}
	}

	public int hashCode() {
		// Distinct weights 17, 23 and 31 keep argument positions apart in the hash, and a separate
		// constant replaces each null argument.
		return 1663 + 17 * (first_argument == null ? 2789 : first_argument.hashCode()) + 23 * (second_argument == null ? 2791 : second_argument.hashCode()) + 31 * (third_argument == null ? 2797 : third_argument.hashCode());
	}

	public AttributeContainerFunction cloneWithNewArguments(HashMap arguments) throws InvalidFunctionArgumentException {
		// Maps all three arguments through cloneAndMapArgument with the same map into a new
		// instance, leaving this one unchanged.
		return new ACFConditionalExpression(AttributeContainerFunctionUtility.cloneAndMapArgument(arguments, first_argument), AttributeContainerFunctionUtility.cloneAndMapArgument(arguments, second_argument), AttributeContainerFunctionUtility.cloneAndMapArgument(arguments, third_argument));
	}

	public AttributeContainerFunction valueOf(String argument_string) throws InvalidFunctionArgumentException {
		AttributeContainerFunction result;
		if (argument_string.startsWith(CLASSNAME + "(") && argument_string.endsWith(")")) {
			// The text inside the parentheses is split at its first comma, then the rest at its
			// next comma, so only the third argument text may contain commas; "(a,b,c,d)" yields
			// third text "c,d". A missing comma, or a comma at index 0 (an empty first or second
			// text), throws.
			String arguments = argument_string.substring(CLASSNAME.length() + 1, argument_string.length() - 1);
			int firstCommaPosition = arguments.indexOf(",");
			if (firstCommaPosition > 0) {
				String firstArgumentString = arguments.substring(0, firstCommaPosition);
				String remainingArgumentsString = arguments.substring(firstCommaPosition + 1);
				int secondCommaPosition = remainingArgumentsString.indexOf(",");
				if (secondCommaPosition > 0) {
					String secondArgumentString = remainingArgumentsString.substring(0, secondCommaPosition);
					String thirdArgumentString = remainingArgumentsString.substring(secondCommaPosition + 1);
					first_argument = AttributeContainerFunctionUtility.argValueOf(firstArgumentString);
					second_argument = AttributeContainerFunctionUtility.argValueOf(secondArgumentString);
					third_argument = AttributeContainerFunctionUtility.argValueOf(thirdArgumentString);
					// Overwrites the fields of this instance and returns it, rather than building
					// a new object.
					result = this;
				} else {
					throw new InvalidFunctionArgumentException();
				}
			} else {
				throw new InvalidFunctionArgumentException();
			}
		} else {
			throw new InvalidFunctionArgumentException();
		}
		return result;
	}

	public String toString() {
		// Produces the comma-separated form that valueOf parses back.
		return CLASSNAME + "(" + AttributeContainerFunctionUtility.getArgumentString(first_argument) + "," + AttributeContainerFunctionUtility.getArgumentString(second_argument) + "," + AttributeContainerFunctionUtility.getArgumentString(third_argument) + ")";
	}

	/**
	 * Reads the current layout. subCall true skips the superclass data that the caller has already
	 * consumed.
	 */
	private boolean readVersion257273065373127805L(ObjectInput input, long version, boolean subCall) throws IOException, ClassNotFoundException {
		boolean result = true;
		if (!subCall) super.readExternal(input);
		first_argument = input.readObject();
		second_argument = input.readObject();
		third_argument = input.readObject();
		return result;
	}
}
