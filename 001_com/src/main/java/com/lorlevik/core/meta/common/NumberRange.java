/*
 * Holds a numeric interval with inclusive or exclusive ends, an optional step and a number class,
 * and parses it from text such as "[1..10)2". The endpoints and their inclusion live in a wrapped
 * Range, which stays null until a range is first set. Every setter rebuilds that Range from the
 * current values plus the changed one through updateRange. A null limit stands for an open end,
 * which parsing produces for an empty bound or "inf". equals and hashCode use only the step and
 * the Range, so two ranges that differ only in number class are equal.
 */
package com.lorlevik.core.meta.common;

import java.io.Serializable;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.range.Range;
import wt.util.range.RangeException;

public class NumberRange extends Number implements Cloneable, Serializable {

    private static final long                   serialVersionUID       = -2103379681303334725L;

    private static final Logger logger                 = LogR
	.getLogger(NumberRange.class.getName());

    public enum OPERATORS {
	LOW_INCLUSIVE, LOW_EXCLUSIVE, HIGH_INCLUSIVE, HIGH_EXCLUSIVE,
    }

    public static final String LOW_INCLUSIVE_DELIM   = "[";                //$NON-NLS-1$
    public static final String LOW_EXCLUSIVE_DELIM   = "(";                //$NON-NLS-1$
    public static final String HIGH_INCLUSIVE_DELIM  = "]";                //$NON-NLS-1$
    public static final String HIGH_EXCLUSIVE_DELIM  = ")";                //$NON-NLS-1$
    public static final String NUMBER_SEPERATOR      = "..";               //$NON-NLS-1$

    /**
     * Null means no range has been set yet, and the getters then return null limits and report
     * both ends as inclusive.
     */
    Range wtRangeSupport = null;

    private Number step;

    // Class of the numbers in this range
    private Class numberClass;

    public Number getUpperLimit() {
	if (wtRangeSupport == null) {
	    return null;
	}
	return (Number) wtRangeSupport.getUpperBoundValue();
    }

    /**
     * Keeps the current lower limit and both inclusion flags, which default to inclusive when no
     * range exists yet.
     */
    public void setUpperLimit(Number upperLimit) throws RangeException {
	updateRangeEndpoints(getLowerLimit(), upperLimit);
    }

    public Number getLowerLimit() {
	if (wtRangeSupport == null) {
	    return null;
	}
	return (Number) wtRangeSupport.getLowerBoundValue();
    }

    public void setLowerLimit(Number lowerLimit) throws RangeException {
	updateRangeEndpoints(lowerLimit, getUpperLimit());
    }

    /**
     * Needs an existing range, since the upper end's inclusion is read from wtRangeSupport
     * directly. The same holds for setUpperBoundInclusive.
     */
    public void setLowerBoundInclusive(boolean lowerBoundInclusive)
	    throws RangeException {
	updateRangeEndpointInclusion(lowerBoundInclusive, wtRangeSupport
		.isUpperBoundInclusive());

    }

    public void setUpperBoundInclusive(boolean upperBoundInclusive)
	    throws RangeException {
	updateRangeEndpointInclusion(wtRangeSupport.isLowerBoundInclusive(),
		upperBoundInclusive);
    }

    public boolean isLowerBoundInclusive() {
	if (wtRangeSupport == null) {
	    return true;
	}
	return wtRangeSupport.isLowerBoundInclusive();
    }

    public boolean isUpperBoundInclusive() {
	if (wtRangeSupport == null) {
	    return true;
	}
	return wtRangeSupport.isUpperBoundInclusive();
    }

    public Number getStep() {
	return step;
    }

    public void setStep(Number step) {
	this.step = step;
    }

    public Class getNumberClass() {
	return numberClass;
    }

    public void setNumberClass(Class numberClass) {
	this.numberClass = numberClass;
    }

    @Override
    public NumberRange clone() {
	try {
	    return (NumberRange) super.clone();
	} catch (CloneNotSupportedException e) {
	    logger.trace(e.getLocalizedMessage(), e);
	    return null;
	}
    }

    /**
     * Returns the range text followed by the step, if any.
     * 
     * @return String
     */
    @Override
    public String toString() {
	if (wtRangeSupport == null) {
	    return "";
	}
	String s = wtRangeSupport.toString();
	// The step is appended straight after the range text with no separator.
	if (step != null) {
	    s += step;
	}
	return s;
    }

    private void updateRangeEndpoints(Number lower, Number higher)
	    throws RangeException {
	boolean lowerInc = true, higherInc = true;
	if (wtRangeSupport != null) {
	    lowerInc = wtRangeSupport.isLowerBoundInclusive();
	    higherInc = wtRangeSupport.isUpperBoundInclusive();
	}
	updateRange(lower, lowerInc, higher, higherInc);
    }

    private void updateRangeEndpointInclusion(boolean lowerInclusion,
	    boolean higherInclusion) throws RangeException {
	updateRange(getLowerLimit(), lowerInclusion, getUpperLimit(),
		higherInclusion);
    }

    /**
     * Builds a new Range rather than altering the old one. If Range.newParameterized throws, the
     * assignment never happens and the previous range stays in place.
     */
    private void updateRange(Number lowerLimit, boolean lowerInclusion,
	    Number upperLimit, boolean higherInclusion) throws RangeException {
	wtRangeSupport = Range.newParameterized(number2comparable(lowerLimit),
		lowerInclusion, number2comparable(upperLimit), higherInclusion);
    }

    @Override
    public boolean equals(Object obj) {
	if (obj == this)
	    return true;
	if (!(obj instanceof NumberRange))
	    return false;
	NumberRange n = (NumberRange) obj;
	return ((step == null) ? (n.step == null) : step.equals(n.step))
		&& ((wtRangeSupport == null) ? (n.wtRangeSupport == null)
			: wtRangeSupport.equals(n.wtRangeSupport));

    }

    @Override
    public int hashCode() {
	return 3671 + 17 * ((step == null) ? 2251 : step.hashCode())
		+ 23 * ((wtRangeSupport == null) ? 3023 : wtRangeSupport.hashCode());
    }

    /**
     * Uses the standard delimiters "[", "(", "..", "]" and ")".
     */
    public static NumberRange parseNumberRange(String range,
	    Class<? extends Number> ofType) throws ParseException,
	    RangeException {
	return parseNumberRange(range, ofType, LOW_INCLUSIVE_DELIM,
		LOW_EXCLUSIVE_DELIM, NUMBER_SEPERATOR, HIGH_INCLUSIVE_DELIM,
		HIGH_EXCLUSIVE_DELIM);
    }

    public static NumberRange parseNumberRange(String range,
	    Class<? extends Number> ofType, String startInc, String startExc,
	    String ellipsis, String endInc, String endExc)
	    throws ParseException, RangeException {
	NumberRange numberRange = new NumberRange();
	boolean lowerInclusivity = true, higherInclusivity = true;
	Number lowerLimit = null, higherLimit = null;
	int offset = 0;
	// Check for valid range
	if (!range
		.matches("(\\" + startInc + "|\\" + startExc + ")\\s*(-inf|[.\\-0-9]*)\\s*(" + ellipsis + ")\\s*(inf|[.\\-0-9]*)\\s*(\\" + endInc + "|\\" + endExc + ")\\s*([.0-9]*)")) {
	    // Reached when the text doesn't fit the pattern, which requires an opening delimiter,
	    // optional bounds made of digits, dots and minus signs or -inf/inf around the separator, a
	    // closing delimiter and only an unsigned decimal step after it. The reported error offset
	    // is the string length.
	    throw new ParseException(range, range.length());
	}
	// The pattern guarantees the first character is the opening delimiter, so lower inclusivity is
	// just whether it equals startInc.
	lowerInclusivity = range.substring(offset, offset + 1).trim().equals(
		startInc);
	offset++;
	int index = range.indexOf(ellipsis);
	// For "[1..10)2" the separator is at 2, so the lower text is "1". An empty lower part, as in
	// "[..5]", leaves lowerLimit null.
	if (offset != index) {
	    lowerLimit = parseNumber(range.substring(offset, index).trim(),
		    ofType);
	}
	offset = index + ellipsis.length();
	Matcher upperBoundIndicator = Pattern.compile(
		"(\\" + endInc + "|\\" + endExc + ")").matcher(range);
	// The pattern guarantees a closing delimiter after the separator, so this search succeeds. In
	// "[1..10)2" it lands at 6, giving an upper text of "10".
	upperBoundIndicator.find(offset);
	index = upperBoundIndicator.start();
	if (offset != index) {
	    higherLimit = parseNumber(range.substring(offset, index).trim(),
		    ofType);
	    // offset must end on the closing delimiter either way: here by moving it, and otherwise
	    // because an empty upper part already left it there.
	    offset = index;
	}
	index = offset;
	offset++;
	// A ")" at 6 means an exclusive upper end. offset then moves to 7, and since 7 is below the
	// length 8, the step text "2" follows.
	higherInclusivity = range.substring(index, offset).trim().equals(endInc);
	index = offset;
	// Any text after the closing delimiter is the step, parsed as ofType. A limit or step that
	// fits the pattern but not the type, such as "1.5" for Integer, throws an unchecked
	// NumberFormatException rather than ParseException, which isValidNumberRange also catches.
	if (index < range.length()) {
	    index = range.length();
	    numberRange.setStep(parseNumber(range.substring(offset, index)
		    .trim(), ofType));
	}
	numberRange.updateRange(lowerLimit, lowerInclusivity, higherLimit,
		higherInclusivity);
	numberRange.setNumberClass(ofType);

	return numberRange;
    }

    public static boolean isValidNumberRange(String range,
	    Class<? extends Number> ofType) {
	try {
	    // The three exception kinds cover a pattern mismatch, a Range that refuses the limits, and
	    // a limit or step that doesn't fit ofType; each gives false.
	    parseNumberRange(range, ofType);
	} catch (ParseException e) {
	    logger.trace(e.getLocalizedMessage(), e);
	    return false;
	} catch (RangeException e) {
	    logger.trace(e.getLocalizedMessage(), e);
	    return false;
	} catch (NumberFormatException e) {
	    logger.trace(e.getLocalizedMessage(), e);
	    return false;
	}
	return true;
    }

    public static Number parseNumber(String doubleTxt,
	    Class<? extends Number> ofType) throws NumberFormatException {
	// Empty text and signed or unsigned "inf" give null, which the Range receives as an open end.
	if (doubleTxt == null || doubleTxt.equals("")   //$NON-NLS-1$
		|| doubleTxt.matches("[+-]?inf")) { //$NON-NLS-1$
	    return null;
	}
	Number value = null;
	// Only Integer, Long, Float and Double are handled, and any other ofType returns null without
	// an exception. Text like "1.5" throws NumberFormatException for Integer or Long.
	if (Integer.class.isAssignableFrom(ofType)) {
	    value = Integer.valueOf(doubleTxt);
	} else if (Long.class.isAssignableFrom(ofType)) {
	    value = Long.valueOf(doubleTxt);
	} else if (Float.class.isAssignableFrom(ofType)) {
	    value = Float.valueOf(doubleTxt);
	} else if (Double.class.isAssignableFrom(ofType)) {
	    value = Double.valueOf(doubleTxt);
	}
	return value;
    }

    public static boolean isValidAsNumber(String value,
	    Class<? extends Number> ofType) {
	if (value == null || ofType == null) {
	    return false;
	}
	try {
	    // Since an unhandled ofType yields null rather than an exception, such a value counts as
	    // valid here.
	    parseNumber(value, ofType);
	} catch (NumberFormatException e) {
	    logger.trace(e.getLocalizedMessage(), e);
	    return false;
	}
	return true;
    }

    @SuppressWarnings("unchecked")
    private static Comparable<Number> number2comparable(Number value)
	    throws RangeException {
	try {
	    // The cast lets Range.newParameterized order the limits, and a null limit passes through
	    // unchanged as an open end.
	    return (Comparable<Number>) value;
	} catch (ClassCastException e) {
	    throw new RangeException(e);
	}
    }

    @Override
    public double doubleValue() {
	// These numeric conversions ignore the range, and each returns its type's maximum value.
	return Double.MAX_VALUE;
    }

    @Override
    public float floatValue() {
	return Float.MAX_VALUE;
    }

    @Override
    public int intValue() {
	return Integer.MAX_VALUE;
    }

    @Override
    public long longValue() {
	return Long.MAX_VALUE;
    }

}
