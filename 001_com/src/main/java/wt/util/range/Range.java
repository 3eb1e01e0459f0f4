/*
 * Holds an immutable interval whose bounds are compared through Comparable; instances come only
 * from newParameterized, which checks the bound order before calling the private constructor. A
 * null bound stands for an open side, and equals, hashCode and toString each treat a null bound
 * apart from a non-null one. The inclusive flags are kept even for a null bound, so two ranges
 * unbounded on the same side still differ when their flags differ.
 */
package wt.util.range;

import java.io.Serializable;

/**
 * An interval of comparable values. A null bound means the range is unbounded on that side.
 * The text form is "[lo..hi)": "[" or "]" for an inclusive bound, "(" or ")" for an exclusive
 * one, and nothing for an unbounded end, e.g. "(..5]".
 */
public class Range implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Comparable lowerBound;
    private final boolean lowerInclusive;
    private final Comparable upperBound;
    private final boolean upperInclusive;

    private Range(Comparable lowerBound, boolean lowerInclusive, Comparable upperBound, boolean upperInclusive) {
        this.lowerBound = lowerBound;
        this.lowerInclusive = lowerInclusive;
        this.upperBound = upperBound;
        this.upperInclusive = upperInclusive;
    }

    /**
     * @exception RangeException when the lower bound lies above the upper bound
     */
    public static Range newParameterized(Comparable lowerBound, boolean lowerInclusive, Comparable upperBound, boolean upperInclusive) throws RangeException {
        try {
            // Equal bounds pass, so [5..5) is accepted though it holds no value; only compareTo
            // above zero, such as 7 against 5, is refused.
            if (lowerBound != null && upperBound != null && lowerBound.compareTo(upperBound) > 0) {
                throw new RangeException("Lower bound " + lowerBound + " lies above upper bound " + upperBound);
            }
        } catch (ClassCastException e) {
            // Bounds of unlike types, such as an Integer against a String, make compareTo throw
            // ClassCastException, which is passed on as the cause of a RangeException.
            throw new RangeException(e);
        }
        return new Range(lowerBound, lowerInclusive, upperBound, upperInclusive);
    }

    public boolean hasLowerBound() {
        return lowerBound != null;
    }

    public boolean hasUpperBound() {
        return upperBound != null;
    }

    public Comparable getLowerBoundValue() {
        return lowerBound;
    }

    public Comparable getUpperBoundValue() {
        return upperBound;
    }

    public boolean isLowerBoundInclusive() {
        return lowerInclusive;
    }

    public boolean isUpperBoundInclusive() {
        return upperInclusive;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Range)) {
            return false;
        }
        Range r = (Range)o;
        return lowerInclusive == r.lowerInclusive && upperInclusive == r.upperInclusive
                && (lowerBound == null ? r.lowerBound == null : lowerBound.equals(r.lowerBound))
                && (upperBound == null ? r.upperBound == null : upperBound.equals(r.upperBound));
    }

    public int hashCode() {
        // With Integer bounds 1 and 2, both inclusive, this gives 1*31 + 2 + 1 + 2 = 36.
        return (lowerBound == null ? 0 : lowerBound.hashCode()) * 31 + (upperBound == null ? 0 : upperBound.hashCode())
                + (lowerInclusive ? 1 : 0) + (upperInclusive ? 2 : 0);
    }

    public String toString() {
        return (lowerInclusive ? "[" : "(") + (lowerBound == null ? "" : lowerBound.toString()) + ".."
                + (upperBound == null ? "" : upperBound.toString()) + (upperInclusive ? "]" : ")");
    }
}
