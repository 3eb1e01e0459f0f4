package com.lorlevik.core.meta.common;

import com.lorlevik.windchill.annotations.FrozenSerializable;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * A set of values defined by an expression expressed using regular
 * expression syntax.
 * <br><br>
 * This is not the same as {@code WildcardSet}. Note that "*" means
 * nothing in a regular expression, and is a syntax error.
 * <br><br>
 * For example, a regular expression ".*" will allow any value, while
 * "ABC" will only allow "ABC". (The latter example is a trivial
 * case-sensitive comparison, which would allow the String.equals()
 * method to be used, eliminating the need for regular expression
 * matching.)
 **/
@FrozenSerializable
public class RegularExpressionSet implements DataSet, Serializable {

	private static final long serialVersionUID = 2167904859682706879L;

	private static final Logger logger = LogR.getLogger(RegularExpressionSet.class.getName());
	
	private boolean negated;
	private String value;

	public RegularExpressionSet(String value, boolean negated) {
		// A null pattern is kept as an empty string, so equals, hashCode and matching never
		// dereference null.
		this.value = (value==null) ? "" : value;
		this.negated = negated;
	}
	
	public RegularExpressionSet() {
		this("", false);
	}

	/**
	 * @param value a valid java.lang.String regular expression
	 **/
	public RegularExpressionSet(String value) {
		this(value, false);
	}
	
	public boolean isNegated() { return negated; }
	public String getValue() { return value; }
	
	public Pattern getPattern() {
		// Compiled anew on every call. Unlike contains, invalid syntax throws
		// PatternSyntaxException to the caller.
		return Pattern.compile(value);
	}

	public boolean contains(Object object) {
		// Null and non-String objects are never members, even of a negated set, because this check
		// runs before negation.
		if ((object == null) || !(object instanceof String)) {
			return false;
		}
		boolean result = matchesRegularExpression((String)object);
		// A pattern that fails to compile matches nothing, so a negated set with such a pattern
		// accepts every String.
		return (negated) ? !result : result;
	}
	
	/**
	 * This set is for specifying how to match values. As such, the mathematical intersection
	 * object of this set with another cannot be represented as an instance of this type.
	 * 
	 * @param set
	 * @return a composite set of this set and the given set
	 **/
	public DataSet getIntersection(DataSet set) {
		if (set instanceof EmptySet) {
			return (((EmptySet)set).isNegated()) ? this : new EmptySet(false);
		} else if (set instanceof DiscreteSet) {
			// The DiscreteSet computes the result, with this set as the argument.
			return set.getIntersection(this);
		}
		return new CompositeSet(this, set, false);
	}

	/**
	 * @return a set with the negation flag opposite to this set
	 */
	public DataSet getInverse() {
		return new RegularExpressionSet(value, !negated);
	}

	/**
	 * This set is for specifying how to match values. As such, the mathematical union
	 * object of this set with another cannot be represented as an instance of this type.
	 * 
	 * @param set
	 * @return a composite set of this set and the given set
	 **/
	public DataSet getUnion(DataSet set) {
		if (set instanceof EmptySet) {
			return (((EmptySet)set).isNegated()) ? set : this;
		} 
		return new CompositeSet(this, set, true);
	}
	
	/**
	 * @return 1
	 **/
	public int size() {
		return 1;
	}
	
	public DataType fromExternalForm(String value) {
		String[] tokens = DataTypesUtility.split(value);
		// The token order, negation flag then pattern, must match writeExternalForm.
		boolean negation = (Boolean)DataTypesExternalizer.fromExternalForm(tokens[0]);
		String regex = (String)DataTypesExternalizer.fromExternalForm(tokens[1]);
		return new RegularExpressionSet(regex, negation);
	}

	public String toExternalForm()  {
		StringWriter out = new StringWriter(128);
		try {
			this.writeExternalForm(out);
		} catch (IOException e) {
			// StringWriter itself never throws. Any failure is logged at trace, and whatever was
			// written is returned.
			logger.trace(e.getLocalizedMessage(), e);
		}
		return out.toString();
	}

	public void writeExternalForm(Writer out) throws IOException {
		String negation = DataTypesExternalizer.toExternalForm(negated);
		String regex = DataTypesExternalizer.toExternalForm(value);
		out.write(DataTypesUtility.combine(new String[] { negation, regex }));
	}
	
	public boolean equals(final Object object) {
		if (object == this) {
			return true;
		} else if (object instanceof RegularExpressionSet) {
			RegularExpressionSet that = (RegularExpressionSet)object;
			// Compares pattern text, so ".*" and "(.*)" are unequal even though they accept the
			// same strings.
			return (this.negated == that.negated) &&
				this.value.equals(that.value);
		}
		return false;
	}	
	
	public int hashCode() {
		return (negated ? 2939 : 1753)+
			value.hashCode();
	}
	
	public String toString() {
		return getValue();
	}

	/**
	 * If a runtime exception is encountered while matching, it is logged at trace level and the
	 * comparison returns false.
	 **/
	private boolean matchesRegularExpression(String d) {
		try {
			// String.matches must match the whole input, so "AB" is not in the set "A".
			return d.matches(value);
		} catch (Exception e) {
			logger.trace(e.getLocalizedMessage(), e);
			return false;
		}
	}
}
