package com.lorlevik.core.meta.common;

import com.lorlevik.windchill.annotations.FrozenSerializable;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * String-based pattern matching data set.
 **/
@FrozenSerializable
public class WildcardSet implements DataSet, Serializable {
    
    private static final Logger logger = LogR.getLogger(WildcardSet.class.getName());

    public int getMode() {
        return mode;
    }

    public boolean isNegated() {
        return negated;
    }

    public String getValue() {
        return value;
    }
    public static final int EQUALS = 1;
    public static final int STARTS_WITH = 2;
    public static final int ENDS_WITH = 3;
    public static final int CONTAINS = 4;
    private int mode;
    private boolean negated;
    private String value;

    public WildcardSet(String value, int mode, boolean negated) {
	if (value == null) {
	    this.value = "";
	} else {
	    this.value = value;
	}
	this.mode = mode;
	this.negated = negated;
    }

    @Override
    public boolean contains(Object object) {
	if ((object == null) || !(object instanceof String)) {
	    return false;
	}
	boolean result = false;
	String objectVal = (String) object;
	String localValue = value;
	int localMode = mode;
	// Both sides are upper-cased before the base-mode comparison. The stored value is not changed.
	if (localMode > SQL_PATTERN) {
	    objectVal = objectVal.toUpperCase();
	    localValue = localValue.toUpperCase();
	    localMode = getModMode();
	}
	if (localMode == EQUALS) {
	    result = objectVal.equals(localValue);
	} else if (localMode == STARTS_WITH) {
	    result = objectVal.startsWith(localValue);
	} else if (localMode == ENDS_WITH) {
	    result = objectVal.endsWith(localValue);
	} else if (localMode == CONTAINS) {
	    result = objectVal.indexOf(localValue) != -1;
	} else if (localMode == SQL_PATTERN) {
	    result = matchesSQLPattern(objectVal, localValue);
	} else {
	    // An unknown mode (below 1) returns false before negation, so such a set is empty even
	    // when negated.
	    return false;
	}
	return (negated) ? !result : result;
    }

    @Override
    public DataSet getInverse() {
	return new WildcardSet(value, mode, !negated);
    }

    @Override
    public DataSet getIntersection(DataSet set) {
	if (set instanceof WildcardSet) {
	    return getCombined(this, (WildcardSet) set, false);
	} else if (set instanceof EmptySet) {
	    return (((EmptySet) set).isNegated()) ? this : new EmptySet(false);
	} else if (set instanceof DiscreteSet) {
	    return ((DiscreteSet) set).getIntersection(this);
	}
	return new CompositeSet(this, set, false);
    }

    @Override
    public DataSet getUnion(DataSet set) {
	if (set instanceof WildcardSet) {
	    return getCombined(this, (WildcardSet) set, true);
	} else if (set instanceof EmptySet) {
	    return (((EmptySet) set).isNegated()) ? set : this;
	}
	return new CompositeSet(this, set, true);
    }

    @Override
    public int size() {
	return 1;
    }

    @Override
    public boolean equals(final Object object) {
	if (object == this) {
	    return true;
	}
	if (!(object instanceof WildcardSet)) {
	    return false;
	}
	WildcardSet that = (WildcardSet) object;
	// Raw modes must be equal, so EQUALS and EQUALS_IGNORE_CASE sets are never equal.
	// isCaseInsensitive can use this.mode alone because the modes already match.
	return (this.negated == that.negated) && (this.mode == that.mode) &&
		((this.isCaseInsensitive())
		? this.value.equalsIgnoreCase(that.value)
		: this.value.equals(that.value));
    }

    @Override
    public int hashCode() {
	// Ignore-case values are upper-cased so that sets equal by equalsIgnoreCase hash alike.
	return (negated ? 2099 : 827) + (2473 * mode) + (13 * ((isCaseInsensitive()) ? value.toUpperCase().hashCode() : value.hashCode()));
    }


    @Override
    public String toExternalForm() {
	StringWriter out = new StringWriter(128);

	try {
	    this.writeExternalForm(out);
	} catch (IOException e) {
	    logger.trace(e.getLocalizedMessage(), e);
	}

	return out.toString();
    }

    @Override
    public DataType fromExternalForm(String value) {
	String[] tokens = DataTypesUtility.split(value);
	boolean neg = (Boolean) DataTypesExternalizer.fromExternalForm(tokens[0]);
	// The mode travels as a Long and is narrowed here. The token order must match
	// writeExternalForm.
	int mod = ((Long) DataTypesExternalizer.fromExternalForm(tokens[1])).intValue();
	String myValue = (String) DataTypesExternalizer.fromExternalForm(tokens[2]);
	return new WildcardSet(myValue, mod, neg);
    }

    @Override
    public void writeExternalForm(Writer out) throws IOException {
	String neg = DataTypesExternalizer.toExternalForm(negated);
	String mod = DataTypesExternalizer.toExternalForm((long) mode);
	String myValue = DataTypesExternalizer.toExternalForm(value);
	out.write(DataTypesUtility.combine(new String[] { neg, mod, myValue }));
    }

    /**
     * Modes 6 to 10 are the ignore-case forms of modes 1 to 5, in the same order. A mode greater
     * than SQL_PATTERN therefore means case-insensitive.
     */
    public static final int SQL_PATTERN = 5;
    public static final int EQUALS_IGNORE_CASE = 6;
    public static final int STARTS_WITH_IGNORE_CASE = 7;
    public static final int ENDS_WITH_IGNORE_CASE = 8;
    public static final int CONTAINS_IGNORE_CASE = 9;
    public static final int SQL_PATTERN_IGNORE_CASE = 10;

    /**
     * @return whether or not this set will ignore case when used in {@code contains()}.
     **/
    public boolean isCaseInsensitive() {
	return (mode > SQL_PATTERN);
    }

    /**
     * @return a SQL-92 pattern representation of this set as it would be used in SQL.
     **/
    public String getSQLPattern() {
	// Ignore-case modes share their base mode's pattern, so case is not encoded here.
	final int mmode = getModMode();
	if (mmode == EQUALS) {
	    return value;
	} else if (mmode == SQL_PATTERN) {
	    return value;
	} else {
	    // Backslash, % and _ in the value are escaped, then % is added as the mode requires.
	    // CONTAINS "a_b" gives "%a\_b%", and STARTS_WITH "ab" gives "ab%".
	    final String escape = "\\";
	    final String wildcards = escape + "%_";
	    StringBuffer out = new StringBuffer();
	    StringTokenizer toks = new StringTokenizer(value, wildcards, true);
	    if (hasInitialWildcard()) {
		out.append("%");
	    }

	    while (toks.hasMoreTokens()) {
		String tok = toks.nextToken();
		if (wildcards.indexOf(tok) >= 0) {
		    out.append(escape);
		}
		out.append(tok);
	    }
	    if (hasFinalWildcard()) {
		out.append("%");
	    }
	    return out.toString();
	}
    }
    private static final char ESCAPE_CHAR = '\\';

    private boolean hasInitialWildcard() {
	final int mmode = getModMode();
	return ((mmode == CONTAINS) || (mmode == ENDS_WITH));
    }

    private boolean hasFinalWildcard() {
	final int mmode = getModMode();
	return ((mmode == CONTAINS) || (mmode == STARTS_WITH));
    }

    @Override
    public String toString() {
	final int mmode = getModMode();
	StringBuffer sb = new StringBuffer();
	if (negated) {
	    sb.append("-");
	}
	if (isCaseInsensitive()) {
	    sb.append("IGNORE_CASE(");
	}
	// Example: negated mode 7 with value "ab" prints "-IGNORE_CASE(ab*)".
	if (getModMode() == SQL_PATTERN) {
	    sb.append("SQL_PATTERN(");
	    sb.append(getSQLPattern());
	    sb.append(')');
	} else {
	    if (mmode == EQUALS) {
		sb.append("= ");
	    } else if (hasInitialWildcard()) {
		sb.append("*");
	    }
	    sb.append(value);
	    if (hasFinalWildcard()) {
		sb.append("*");
	    }
	}
	if (isCaseInsensitive()) {
	    sb.append(')');
	}
	return sb.toString();
    }

    private int getModMode() {
	// Maps a mode to its case-sensitive base, modulo 5. Mode 7 gives 2 (STARTS_WITH). Mode 10 and
	// mode 5 give 0, which is read as SQL_PATTERN. Modes 1 to 4 are unchanged.
	int m = mode % (SQL_PATTERN_IGNORE_CASE - EQUALS_IGNORE_CASE + 1);
	return (m == 0) ? SQL_PATTERN : m;
    }

    /**
     * @return the set that combines {@code a} and {@code b} with
     *         the specified operation, {@code "&&"} or {@code "||"}.
     **/
    private static DataSet getCombined(WildcardSet a, WildcardSet b, boolean disjunctive) {
	// If any is SQL PATTERN, we won't attempt lossless simplification. This is an easy way to avoid:
	// "foo%bar" AND "%bar" == "foo%bar".
	if ((a.getModMode() == SQL_PATTERN) || (b.getModMode() == SQL_PATTERN)) {
	    return new CompositeSet(a, b, disjunctive);
	}

	final boolean aAcceptsB = contains(a, b);
	final boolean bAcceptsA = contains(b, a);
	if (aAcceptsB) {
	    // Each set accepts the other. Equal flags mean the same set. Opposite flags mean
	    // complements, giving an EmptySet flagged by the operation.
	    if (bAcceptsA) { // same
		return ((a.negated == b.negated))
			? a
			: new EmptySet(disjunctive);
	    } else {
		return getCombinedSub(a, b, disjunctive);
	    }
	} else if (bAcceptsA) {
	    return getCombinedSub(b, a, disjunctive);
	} else if ((a.mode != b.mode) && (a.mode != EQUALS) && (b.mode != EQUALS)) {
	    return new CompositeSet(a, b, disjunctive);
	} else if (a.negated) {
	    if (b.negated) {
		return (disjunctive)
			? new EmptySet(true)
			: new CompositeSet(a, b, false);
	    } else {
		return (disjunctive)
			? a
			: b;
	    }
	} else if (b.negated) {
	    return (disjunctive)
		    ? b
		    : a;
	} else if (disjunctive) {
	    return new CompositeSet(a, b, true);
	} else {
	    return new EmptySet(false);
	}
    }

    /**
     * Some trivial cases where the sets are trivially subsets of each other.
     *
     * @return whether or not {@code a} shares all elements represented by the
     *         {@code b} set. This is a trivial comparison of instance properties.
     **/
    private static boolean contains(WildcardSet a, WildcardSet b) {
	boolean result = false;
	// Only attempted when a's raw mode is at least b's. b's value is tried as a string against a.
	// Because a.contains already applied a's negation, flipping again tests a's plain pattern.
	// Example: STARTS_WITH "ab" accepts EQUALS "abc".
	if (a.mode >= b.mode) { // would require a full string comparison.
	    // may be trivial comparison if modes similar or one mode is "contains".
	    final int amode = a.getModMode();
	    final int bmode = b.getModMode();
	    result = (a.mode == b.mode) ||
		    (amode == CONTAINS) || (bmode == EQUALS) ||
		    (amode == b.mode);
	    if (result) {
		result = a.contains(b.value);
		if (a.negated) {
		    result = !result;
		}
	    }
	}
	return result;
    }

    /**
     * A subsequent short cut assuming one of the instances is a subset of the other.
     **/
    private static DataSet getCombinedSub(WildcardSet a, WildcardSet b, boolean disjunctive) {
	if (a.negated) {
	    if (b.negated) {
		return (disjunctive)
			? b
			: a;
	    } else {
		return (disjunctive)
			? new CompositeSet(a, b, true)
			: new EmptySet(false);
	    }
	} else {
	    if (b.negated) {
		return (disjunctive)
			? new EmptySet(true)
			: new CompositeSet(a, b, false);
	    } else {
		return (disjunctive)
			? a
			: b;
	    }
	}
    }

    /**
     * @return whether or not the string satisfies a valid SQL-92 pattern
     *         specification.
     **/
    private static boolean matchesSQLPattern(String data, String pattern) {
	return matchesRegularExpression(data, SQLPatternToRegularExpression(pattern));
    }

    /**
     * @return a valid SQL-92 pattern specification converted into a
     *         valid regular expression that is the logical equivalent
     *         (assuming proper handling of a logical exponentiation).
     **/
    private static String SQLPatternToRegularExpression(String pattern) {
	final String escape = "\\";
	final String syntax = escape + "%_^.[$()|*+?{\\";
	// Always true here, as the syntax string also ends with a backslash. An escaped backslash then
	// becomes a two-backslash literal in the regex.
	final boolean doubleEscapingRequired = (syntax.indexOf(escape, 2) >= 0);
	StringBuffer regex = new StringBuffer();
	StringTokenizer toks = new StringTokenizer(pattern, syntax, true);
	while (toks.hasMoreTokens()) {
	    String tok = toks.nextToken();
	    // After an escape, % and _ are copied as is, since neither is special in a regex.
	    if (tok.equals(escape) && toks.hasMoreTokens()) {
		String lit = toks.nextToken();
		if ("%".equals(lit)) {
		    regex.append(lit);
		} else if ("_".equals(lit)) {
		    regex.append(lit);
		} else if (lit.equals(escape)) {
		    if (doubleEscapingRequired) {
			regex.append(escape);
		    }
		    regex.append(escape);
		}
	    } else if ("%".equals(tok)) {
		// Example: "1.5%" becomes "1\.5.*" and "a_" becomes "a.".
		regex.append(".*");
	    } else if ("_".equals(tok)) {
		regex.append(".");
	    } else if (syntax.indexOf(tok) >= 2) { // regex metacharacters, escaped to match literally
		regex.append(escape);
		regex.append(tok);
	    } else {
		regex.append(tok);
	    }
	}
	return regex.toString();
    }

    /**
     * If a runtime exception is encountered while matching, it is logged at trace level and the
     * comparison returns false.
     *
     * @return whether or not the string satisfies a valid regular expression specification.
     **/
    private static boolean matchesRegularExpression(String data, String pattern) {
	try {
	    // Pattern.matches compiles on every call and must match the whole input.
	    return Pattern.matches(pattern, data);
	} catch (Exception e) {
	    logger.trace(e.getLocalizedMessage(), e);
	}
	return false;
    }

    public WildcardSet() {
	// The no-argument form is negated, unlike RegularExpressionSet's.
	this("", EQUALS, true);
    }

	private static final long serialVersionUID = 6661453171405417703L;
}
