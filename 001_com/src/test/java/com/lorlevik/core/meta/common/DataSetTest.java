/*
 * Checks the set algebra of the data sets (union, intersection, inverse, composite, wildcard and
 * pattern sets), the parsing and printing of number ranges, formats, floating-point values,
 * hyperlinks and placement matrices, and an enumerated set built from entries of the identifier
 * factory.
 */
package com.lorlevik.core.meta.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.vecmath.Matrix4d;

import org.junit.jupiter.api.Test;

import wt.services.ServiceProviderHelper;
import wt.util.range.Range;

class DataSetTest {

    /** Membership and algebra of the value sets, ranges, number ranges, formats and placements. */
    @Test
    void setsRangesAndPlacements() throws Exception {
        // low is [1,3] with both ends closed; high is [5,7) with 7 left out, which is why the
        // union holds 6 but not 7 and its inverse holds the gap point 4.
        DataSet low = new AnalogSet(Range.newParameterized(1.0, true, 3.0, true));
        DataSet high = new AnalogSet(Range.newParameterized(5.0, true, 7.0, false));
        DataSet union = low.getUnion(high);
        assertTrue(union.contains(6.0));
        assertFalse(union.contains(4.0));
        assertFalse(union.contains(7.0));
        assertTrue(union.getInverse().contains(4.0));
        // [1,3] meets [2,6] in [2,3].
        assertEquals("[2.0,3.0]", low.getIntersection(new AnalogSet(Range.newParameterized(2.0, true, 6.0, true))).toString());
        DataSet abc = new DiscreteSet(new Object[] { "a", "b", "c" });
        assertEquals("[b,c]", abc.getIntersection(new DiscreteSet(new Object[] { "b", "c", "d" })).toString());
        assertTrue(abc.getInverse().contains("z"));
        // With true the composite admits "b", a member of abc only; with false it does not.
        assertTrue(new CompositeSet(low, abc, true).contains("b"));
        assertFalse(new CompositeSet(low, abc, false).contains("b"));
        assertTrue(new WildcardSet("ab", WildcardSet.ENDS_WITH, false).contains("xab"));
        assertTrue(new RegularExpressionSet("a+b", false).contains("aab"));
        assertFalse(EmptySet.getEmptySet().contains("a"));
        assertEquals(low, EmptySet.getEmptySet().getUnion(low));

        // "(..5]" has no lower bound and a closed upper bound, printed as 5.0 for Double; "[1.."
        // below lacks its closing bound and bracket.
        NumberRange range = NumberRange.parseNumberRange("(..5]", Double.class);
        assertEquals("(..5.0]", range.toString());
        assertFalse(NumberRange.isValidNumberRange("[1..", Integer.class));
        // "A11-23" fails where "AB1-23" passes: its second character is a digit where the format
        // has L.
        assertTrue(new FormatData("LLD-DD").checkFormat("AB1-23"));
        assertFalse(new FormatData("LLD-DD").checkFormat("A11-23"));
        // The trailing zero of 2.50 is kept in the printed value.
        assertEquals("2.50", FloatingPoint.valueOf("2.50:3").toString());
        assertEquals(new Hyperlink("http://a.test", "A"), Hyperlink.valueOf("http://a.test (A)"));

        Matrix4d placement = Matrix4dHelper.getMatrix4dFromLocation("10 20 30 90 0 0", "mm", "deg");
        // Translations are stored in metres: element (2,3), the z translation, holds 30 mm as
        // 0.03.
        assertEquals(0.03, placement.getElement(2, 3), 1e-12);
        assertEquals("10.0mm 20.0mm 30.0mm 90.0deg 0.0deg 0.0deg", Matrix4dHelper.getLocationFromMatrix(placement, "mm", "deg"));
    }

    /** A union with a set that ends where a middle range of this set ends keeps this set's later ranges. */
    @Test
    void unionEndingOnAnInnerUpperBound() throws Exception {
        DataSet set = new AnalogSet(Range.newParameterized(0.0, true, 3.0, true)).getUnion(new AnalogSet(Range.newParameterized(5.0, true, 7.0, true)));
        // The added [1,3] ends exactly at 3, the upper bound of the first range; the later range
        // [5,7] must survive the merge.
        assertEquals("[0.0,3.0] OR [5.0,7.0]", set.getUnion(new AnalogSet(Range.newParameterized(1.0, true, 3.0, true))).toString());
    }

    /** An enumerated set of entries that the identifier factory reads holds its keys, plain or scoped by the enumeration. */
    @Test
    void enumeratedSetOfModeledEntries() throws Exception {
        IdentifierFactory factory = (IdentifierFactory) ServiceProviderHelper.getService(IdentifierFactory.class, "default");
        EnumeratedSet colors = new EnumeratedSet(new EnumerationEntryIdentifier[] {
                (EnumerationEntryIdentifier) factory.get("ENUM|Color|red"), (EnumerationEntryIdentifier) factory.get("ENUM|Color|green") });
        // Keys match plain ("red") or prefixed with the enumeration name ("Color.green"); a key
        // not in the set does not.
        assertTrue(colors.contains("red"));
        assertTrue(colors.contains("Color.green"));
        assertFalse(colors.contains("blue"));
    }
}
