/*
 * Models a subset of one ordered value type as a union of intervals held in two parallel arrays: a
 * flat array of Comparable bounds, read two at a time as lower and upper, and a matching array of
 * inclusive flags. The methods assume the pairs are ascending and do not overlap. contains relies
 * on that order for its binary search through findPosition, and getIntersection and getUnion walk
 * both operands' arrays in step, like a merge, to build new arrays. Set operations return a new
 * AnalogSet, an EmptySet when the result has no values or covers every value, or a CompositeSet
 * for operand kinds they do not merge. writeExternalForm writes each pair as a bracketed token,
 * and fromExternalForm parses that form back.
 */
package com.lorlevik.core.meta.common;

import com.lorlevik.windchill.annotations.FrozenSerializable;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.range.Range;
import wt.util.range.RangeException;

/*
 *		Description:  An instance of this class represents a set, based on a linear order, that is the union of Ranges.
 *		This implementation uses arrays, in which there is a successive pair of boundaries for each Range. The
 *		boundaries are indicated as exclusive by the separate boolean-array field.
 */

@FrozenSerializable
public class AnalogSet implements DataSet, Serializable
{

    /**
     * Receives, at trace level, the exceptions this class catches and absorbs, such as
     * RangeException and IOException.
     */
    private static final Logger LOGGER = LogR.getLogger( AnalogSet.class.getName() );

    /**
     * Fixed stream identifier for Java serialization; changing it makes previously serialized
     * instances unreadable.
     */
    static final long serialVersionUID = 7122629154389454790L;

    /*
     *     Successive pairs {x1,x2, x3,x4, ... , xn-1,xn} delimit the ranges; a null boundary means unbounded.
     */
    private Comparable[] boundaries;

    /**
     * Hands out the internal array itself, so a caller that writes into it changes this set and
     * can break the ordering the other methods depend on.
     */
    protected Comparable[] getBoundaries() {
        return boundaries;
    }

    /*
     *     Indicator of what end points of the boundaries are inclusive.
     */
    private boolean[] isInclusive;

    /**
     * Returns the live flag array; entry i tells whether boundaries[i] belongs to the set.
     */
    protected boolean[] getIsInclusive() {
        return isInclusive;
    }

    public AnalogSet( Range range )
    {
        // Starts as a single pair with both ends null, which every method here reads as the whole
        // value line; a null range leaves it that way.
        boundaries = new Comparable[ 2 ];
        isInclusive = new boolean[ 2 ];
        boundaries[ 0 ] = boundaries[ 1 ] = null;
        isInclusive[ 0 ] = isInclusive[ 1 ] = false;
        if ( range != null )
        {
            // A missing bound keeps its null entry, so a range bounded on one side becomes a
            // half-line, e.g. a lower bound of 5 alone gives {5, null}.
            if ( range.hasLowerBound() )
            {
                boundaries[ 0 ] = range.getLowerBoundValue();
            }
            if ( range.hasUpperBound() )
            {
                boundaries[ 1 ] = range.getUpperBoundValue();
            }
            isInclusive[ 0 ] = range.isLowerBoundInclusive();
            isInclusive[ 1 ] = range.isUpperBoundInclusive();
        }
    }

    public AnalogSet( Range[] range )
    {
        // Folds the non-null ranges one at a time into a running union; null entries are skipped.
        AnalogSet result = null;
        for ( int i = 0; i < range.length; i++ )
        {
            if ( range[ i ] != null )
            {
                AnalogSet temp = new AnalogSet( range[ i ] );
                if ( result == null )
                {
                    result = temp;
                }
                else
                {
                    final DataSet set = result.getUnion( temp );
                    // With an AnalogSet argument, getUnion returns something else only when the
                    // union reaches from unbounded below to unbounded above; the loop then stops
                    // and the whole-line pair is used below.
                    if ( set instanceof AnalogSet )
                    {
                        result = (AnalogSet) set;
                    }
                    else
                    {
                        result = null;
                        break;
                    }
                }
            }
        }
        // An empty array, an array of only nulls, or a union covering every value all end here and
        // give the single unbounded pair.
        if ( result == null )
        {
            result = new AnalogSet( (Range) null );
        }
        // Takes over the arrays of the local result rather than copying them.
        this.boundaries = result.boundaries;
        this.isInclusive = result.isInclusive;
    }

    /**
     * Requires arrays of equal, even length in ascending, non-overlapping order; they are stored
     * without copying.
     */
    private AnalogSet( Comparable[] boundaries, boolean[] isInclusive )
    {
        this.boundaries = boundaries;
        this.isInclusive = isInclusive;
    }

    public Range[] getRanges()
    {
        // One Range per pair; a pair that Range.newParameterized rejects leaves a null at that
        // index, and the exception is only logged.
        Range[] result = new Range[ boundaries.length / 2 ];
        for ( int i = 0; i < result.length; i++ )
        {
            try
            {
                result[ i ] = Range.newParameterized( boundaries[ 2 * i ],
                                                      isInclusive[ 2 * i ],
                                                      boundaries[ 2 * i + 1 ],
                                                      isInclusive[ 2 * i + 1 ] );
            }
            catch ( RangeException ex )
            {
                LOGGER.trace( ex.getLocalizedMessage(), ex );
            }
        }
        return result;
    }

    public Range getBoundingRange()
    {
        Range result = null;
        try
        {
            // Spans from the first lower bound to the last upper bound, so gaps between pairs are
            // filled in; e.g. {1,3,5,8} gives a range from 1 to 8 with the outer flags. The result
            // is null when the range cannot be built.
            result = Range.newParameterized( boundaries[ 0 ],
                                             isInclusive[ 0 ],
                                             boundaries[ boundaries.length - 1 ],
                                             isInclusive[ isInclusive.length - 1 ] );
        }
        catch ( RangeException ex )
        {
            LOGGER.trace( ex.getLocalizedMessage(), ex );
        }
        return result;
    }


    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#contains(java.lang.Object)
     */
    public boolean contains(Object value)
    {
        boolean result = false;
        try
        {
            // A null value is never in the set.
            if ( value == null )
            {
                result = false;
            }
            else
            {
                // findPosition gives the index of the first boundary not below the value, and its
                // parity tells whether the value is at or below a lower bound (even) or inside a
                // pair (odd). Example with {1,3,5,null} and flags {T,F,F,F}, i.e. [1,3) or (5,∞):
                // 3 lands on index 1 and is out, being the exclusive upper; 4 lands on index 2, a
                // non-inclusive lower, so it is out; 7 lands on index 3, whose null upper lets it
                // in.
                int position = findPosition( (Comparable) value );
                // An index equal to the length means the value lies past the last boundary, so it
                // is in only if the set is open above.
                if ( position == boundaries.length )
                {
                    return boundaries[ boundaries.length - 1 ] == null;
                }
                // At or below a lower bound, the value is in only if it equals that bound and the
                // bound is inclusive.
                if ( position % 2 == 0 )
                {
                    return isInclusive[ position ] && boundaries[ position ].compareTo( (Comparable) value ) == 0;
                }
                // findPosition returns 1 for the single pair of two nulls, which holds every
                // value.
                if ( position == 1 && boundaries[ 0 ] == null && boundaries[ 1 ] == null )
                {
                    result = true;
                }
                else
                {
                    // Between a lower and its upper the value is in unless it equals an exclusive
                    // upper; a null upper means no limit.
                    result = ( boundaries[ position ] == null || isInclusive[ position ] || boundaries[ position ].compareTo( (Comparable)value ) > 0 );
                }
            }
        }
        catch ( Exception ex )
        {
            // Any exception, such as a value that cannot be cast to or compared with the bounds,
            // is logged and yields false.
            LOGGER.trace( ex.getLocalizedMessage(), ex );
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#getInverse()
     */
    public com.lorlevik.core.meta.common.DataSet getInverse()
    {
        // The complement flips each end: a null end is dropped and a finite end gains a null
        // beyond it. For [1,3), stored as {1,3}, this gives 2 + 1 + 1 = 4 slots.
        int boundCount = boundaries.length + ( boundaries[ 0 ] == null ? -1 : 1 ) +
            ( boundaries[ boundaries.length - 1 ] == null ? -1 : 1 );
        // Only the single pair of two nulls gives zero: the complement of every value is empty.
        if ( boundCount == 0 )
        {
            return new EmptySet(false);
        }
        // indexA0 is 1 when the leading null is dropped; otherwise the copied bounds shift right
        // by one to leave slot 0 for the new null.
        int indexA0 = boundaries[ 0 ] == null ? 1 : 0;
        int length = boundaries.length - indexA0 - ( boundaries[ boundaries.length - 1 ] == null ? 1 : 0 );
        Comparable[] boundary = new Comparable[ boundCount ];
        boolean[] inclusive = new boolean[ boundCount ];
        // Continuing the example, {1,3} goes to slots 1 and 2 of {null,1,3,null}.
        System.arraycopy( boundaries, indexA0, boundary, 1 - indexA0, length );
        for ( int i = 0; i < length; i++ )
        {
            // A bound included in this set is excluded from the complement and the reverse; new
            // null slots keep the default false, so [1,3) becomes (-∞,1) or [3,∞).
            inclusive[ i + 1 - indexA0 ] = !isInclusive[ i + indexA0 ];
        }
        return new AnalogSet( boundary, inclusive );
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#getIntersection(com.lorlevik.core.meta.common.DataSet)
     */
    public com.lorlevik.core.meta.common.DataSet getIntersection(com.lorlevik.core.meta.common.DataSet set2)
    {
        // Walks both sorted pair lists at once; each step intersects the current pair of each set
        // and then moves past whichever pair ends first.
        if ( set2 instanceof AnalogSet )
        {
            Comparable[] otherBoundaries = ( (AnalogSet) set2 ).boundaries;
            boolean[] otherInclusive = ( (AnalogSet) set2 ).isInclusive;
            int indexA = 0;
            int indexB = 0;
            Vector arrayVector = new Vector();
            Vector inclusiveVector = new Vector();
            while ( indexA < boundaries.length && indexB < otherBoundaries.length )
            {
                Comparable[] rangeBounds = new Comparable[ 2 ];
                boolean[] inclusive = new boolean[ 2 ];
                // The new lower bound is the larger of the two lowers, a null lower counting as
                // lowest; on a tie it is included only if both sides include it.
                if ( boundaries[ indexA ] == null )
                {
                    rangeBounds[ 0 ] = otherBoundaries[ indexB ];
                    inclusive[ 0 ] = otherInclusive[ indexB ];
                }
                else if ( otherBoundaries[ indexB ] == null )
                {
                    rangeBounds[ 0 ] = boundaries[ indexA ];
                    inclusive[ 0 ] = isInclusive[ indexA ];
                }
                else
                {
                    int select = boundaries[ indexA ].compareTo( otherBoundaries[ indexB ] );
                    if ( select < 0 )
                    {
                        rangeBounds[ 0 ] = otherBoundaries[ indexB ];
                        inclusive[ 0 ] = otherInclusive[ indexB ];
                    }
                    else if ( select > 0 )
                    {
                        rangeBounds[ 0 ] = boundaries[ indexA ];
                        inclusive[ 0 ] = isInclusive[ indexA ];
                    }
                    else
                    {
                        rangeBounds[ 0 ] = boundaries[ indexA ];
                        inclusive[ 0 ] = isInclusive[ indexA ] && otherInclusive[ indexB ];
                    }
                }
                // The new upper bound is the smaller of the two uppers, a null counting as
                // highest. The set owning it advances to its next pair, and on a tie both advance,
                // since a pair that ends first cannot meet any later pair of the other set.
                if ( boundaries[ indexA + 1 ] == null )
                {
                    rangeBounds[ 1 ] = otherBoundaries[ indexB + 1 ];
                    inclusive[ 1 ] = otherInclusive[ indexB + 1 ];
                    indexB += 2;
                }
                else if ( otherBoundaries[ indexB + 1 ] == null )
                {
                    rangeBounds[ 1 ] = boundaries[ indexA + 1 ];
                    inclusive[ 1 ] = isInclusive[ indexA + 1 ];
                    indexA += 2;
                }
                else
                {
                    int select = boundaries[ indexA + 1 ].compareTo( otherBoundaries[ indexB + 1 ] );
                    if ( select < 0 )
                    {
                        rangeBounds[ 1 ] = boundaries[ indexA + 1 ];
                        inclusive[ 1 ] = isInclusive[ indexA + 1 ];
                        indexA += 2;
                    }
                    else if ( select > 0 )
                    {
                        rangeBounds[ 1 ] = otherBoundaries[ indexB + 1 ];
                        inclusive[ 1 ] = otherInclusive[ indexB + 1 ];
                        indexB += 2;
                    }
                    else
                    {
                        rangeBounds[ 1 ] = boundaries[ indexA + 1 ];
                        inclusive[ 1 ] = isInclusive[ indexA + 1 ] && otherInclusive[ indexB + 1 ];
                        indexA += 2;
                        indexB += 2;
                    }
                }
                // Both ends null means two pairs unbounded on both sides met, and the result is
                // returned at once as the set of every value.
                if ( rangeBounds[ 0 ] == null )
                {
                    if ( rangeBounds[ 1 ] == null )
                    {
                        return new EmptySet(true);
                    }
                    else
                    {
                        arrayVector.addElement( rangeBounds );
                        inclusiveVector.addElement( inclusive );
                    }
                }
                else if ( rangeBounds[ 1 ] == null )
                {
                    arrayVector.addElement( rangeBounds );
                    inclusiveVector.addElement( inclusive );
                }
                else
                {
                    // A finite piece is kept only if it is nonempty: lower below upper, or a
                    // single point included at both ends. E.g. [1,5] and (3,8) give lower 3
                    // exclusive and upper 5 inclusive, so (3,5] is kept; [1,3) and [3,4] give 3 to
                    // 3 with one end exclusive, so nothing is kept.
                    int select = rangeBounds[ 0 ].compareTo( rangeBounds[ 1 ] );
                    if ( select < 0 || ( select == 0 && inclusive[ 0 ] && inclusive[ 1 ] ) )
                    {
                        arrayVector.addElement( rangeBounds );
                        inclusiveVector.addElement( inclusive );
                    }
                }
            }
            // No surviving piece means the two sets share no value.
            if ( arrayVector.isEmpty() )
            {
                return new EmptySet(false);
            }
            int resultCount = arrayVector.size();
            // Pieces were found in ascending order, so flattening them keeps the sorted-pair
            // layout.
            Comparable[] result = new Comparable[ 2 * resultCount ];
            boolean[] resultInclusive = new boolean[ 2 * resultCount ];
            for ( int index = 0; index < resultCount; index++ )
            {
                result[ 2 * index ] = ( (Comparable[]) arrayVector.get( index ) )[ 0 ];
                result[ 2 * index + 1 ] = ( (Comparable[]) arrayVector.get( index ) )[ 1 ];
                resultInclusive[ 2 * index ] = ( (boolean[]) inclusiveVector.get( index ) )[ 0 ];
                resultInclusive[ 2 * index + 1 ] = ( (boolean[]) inclusiveVector.get( index ) )[ 1 ];
            }
            return new AnalogSet( result, resultInclusive );
        }
        else if ( set2 instanceof DiscreteSet )
        {
            // DiscreteSet handles the mixed case itself, so the call is turned around.
            return set2.getIntersection( this );
        }
        else if ( set2 instanceof EmptySet )
        {
            // A negated EmptySet holds every value, so intersecting leaves this set; a plain one
            // empties it.
            if ( ( (EmptySet) set2 ).isNegated() )
            {
                return this;
            }
            return set2;
        } else {
            // Other kinds are kept as an unevaluated intersection.
            return new CompositeSet(this,set2,false);
        }
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#getUnion(com.lorlevik.core.meta.common.DataSet)
     */
    public com.lorlevik.core.meta.common.DataSet getUnion(com.lorlevik.core.meta.common.DataSet set2)
    {
        if ( set2 instanceof AnalogSet )
        {
            // Slot 0 holds this set and slot 1 the other. indexArray keeps each set's read
            // position, index0 names the set whose pair is opening or extending the current range,
            // and index1 the other. Each outer pass builds one merged range and adds it to
            // arrayVector.
            Comparable[][] boundArray = { boundaries, ( (AnalogSet) set2 ).boundaries };
            boolean[][] inclusArray = { isInclusive, ( (AnalogSet) set2 ).isInclusive };
            int[] indexArray = new int[ 2 ];
            int index0 = 0;
            int index1 = 1 - index0;
            Vector arrayVector = new Vector();
            Vector inclusiveVector = new Vector();
            while ( true )
            {
                Comparable[] rangeBounds = new Comparable[ 2 ];
                boolean[] inclusive = new boolean[ 2 ];
                // Picks the set with the lowest current lower bound to open the range. A null
                // lower is lowest, and on a tie the other set wins only if its bound is inclusive,
                // so the opening bound is inclusive whenever either one is.
                if ( boundArray[ index1 ][ indexArray[ index1 ] ] == null )
                {
                    index0 = index1;
                }
                else if ( boundArray[ index0 ][ indexArray[ index0 ] ] == null )
                {
                    // index0 already starts unbounded below
                }
                else
                {
                    final int select =
                        boundArray[ index0 ][ indexArray[ index0 ] ]
                            .compareTo( boundArray[ index1 ][ indexArray[ index1 ] ] );
                    if ( select > 0 || ( select == 0 && inclusArray[ index1 ][ indexArray[ index1 ] ] ) )
                    {
                        index0 = index1;
                    }
                }
                index1 = 1 - index0;
                rangeBounds[ 0 ] = boundArray[ index0 ][ indexArray[ index0 ] ];
                inclusive[ 0 ] = inclusArray[ index0 ][ indexArray[ index0 ] ];
                // The opening set now points at its own upper bound.
                indexArray[ index0 ]++ ;
                // If the other set is still at a null lower, both sets start unbounded below; that
                // lower is skipped so the scan below starts at its upper.
                if ( indexArray[ index1 ] % 2 == 0 && boundArray[ index1 ][ indexArray[ index1 ] ] == null )
                {
                    indexArray[ index1 ]++ ;
                }
                rangeBounds[ 1 ] = boundArray[ index0 ][ indexArray[ index0 ] ];
                inclusive[ 1 ] = inclusArray[ index0 ][ indexArray[ index0 ] ];
                boolean extending = true;
                // Absorbs the other set's boundaries for as long as they do not lie past the
                // current upper; the scan stops at a null boundary, or once the range being built
                // is unbounded above.
                while ( extending && indexArray[ index1 ] < boundArray[ index1 ].length
                    && boundArray[ index1 ][ indexArray[ index1 ] ] != null && rangeBounds[ 1 ] != null )
                {
                    int select = boundArray[ index1 ][ indexArray[ index1 ] ].compareTo( rangeBounds[ 1 ] );
                    if ( select > 0 )
                    {
                        // An upper bound of the other set past the current upper means its pair
                        // overlaps and reaches further. The range extends to it, the two sets swap
                        // roles, and the former builder skips past its consumed upper to its next
                        // lower. E.g. [1,4] with [2,6]: 2 is passed over, 6 is past 4, and the
                        // range becomes [1,6].
                        if ( indexArray[ index1 ] % 2 == 1 )
                        {
                            rangeBounds[ 1 ] = boundArray[ index1 ][ indexArray[ index1 ] ];
                            inclusive[ 1 ] = inclusArray[ index1 ][ indexArray[ index1 ] ];
                            index0 = index1;
                            index1 = 1 - index0;
                            indexArray[ index1 ]++ ;
                        }
                        else
                        {
                            // The other set's next lower starts past the current upper, so there
                            // is a gap: the range is finished and the builder moves to its next
                            // lower bound.
                            arrayVector.addElement( rangeBounds );
                            inclusiveVector.addElement( inclusive );
                            indexArray[ index0 ]++ ;
                            extending = false;
                        }
                    }
                    else if ( select == 0 )
                    {
                        // Both pairs end at the same value: the end is inclusive if either side
                        // includes it, the range is finished, and both sets move on.
                        if ( indexArray[ index1 ] % 2 == 1 )
                        {
                            inclusive[ 1 ] = inclusive[ 1 ] || inclusArray[ index1 ][ indexArray[ index1 ] ];
                            arrayVector.addElement( rangeBounds );
                            inclusiveVector.addElement( inclusive );
                            indexArray[ index1 ]++ ;
                            indexArray[ index0 ]++ ;
                            extending = false;
                            // If the other set is used up, it takes the building role so the rest
                            // of this set is copied below.
                            if ( indexArray[ index1 ] == boundArray[ index1 ].length )
                            {
                                index0 = index1;
                                index1 = 1 - index0;
                            }
                        }
                        else if ( inclusive[ 1 ] || inclusArray[ index1 ][ indexArray[ index1 ] ] )
                        {
                            // The other set's pair starts exactly where the current range ends,
                            // and one side includes that point, so the two touch and are joined,
                            // e.g. [1,3) with [3,5] becomes [1,5].
                            indexArray[ index1 ]++ ;
                            rangeBounds[ 1 ] = boundArray[ index1 ][ indexArray[ index1 ] ];
                            inclusive[ 1 ] = inclusArray[ index1 ][ indexArray[ index1 ] ];
                            index0 = index1;
                            index1 = 1 - index0;
                            indexArray[ index1 ]++ ;
                        }
                        else
                        {
                            // Both sides exclude the shared point, as in [1,3) and (3,5], so the
                            // point is a gap and the ranges stay separate.
                            arrayVector.addElement( rangeBounds );
                            inclusiveVector.addElement( inclusive );
                            indexArray[ index0 ]++ ;
                            extending = false;
                        }
                    }
                    else
                    {
                        // A boundary below the current upper lies inside the range being built and
                        // is passed over.
                        indexArray[ index1 ]++ ;
                    }
                }
                // The builder is used up after closing a range, so the other set's remaining pairs
                // lie above the result so far and are appended as they stand. E.g. [1,2] with
                // [4,6]: 4 is past 2, [1,2] is emitted, and {4,6} is copied after it.
                if ( !extending && indexArray[ index0 ] == boundArray[ index0 ].length )
                {
                    int resultCount = arrayVector.size();
                    int residue = boundArray[ index1 ].length - indexArray[ index1 ];
                    Comparable[] result = new Comparable[ 2 * resultCount + residue ];
                    boolean[] resultInclusive = new boolean[ 2 * resultCount + residue ];
                    for ( int index = 0; index < resultCount; index++ )
                    {
                        result[ 2 * index ] = ( (Comparable[]) arrayVector.get( index ) )[ 0 ];
                        result[ 2 * index + 1 ] = ( (Comparable[]) arrayVector.get( index ) )[ 1 ];
                        resultInclusive[ 2 * index ] = ( (boolean[]) inclusiveVector.get( index ) )[ 0 ];
                        resultInclusive[ 2 * index + 1 ] = ( (boolean[]) inclusiveVector.get( index ) )[ 1 ];
                    }
                    if ( residue > 0 )
                    {
                        System.arraycopy( boundArray[ index1 ], indexArray[ index1 ], result, 2 * resultCount, residue );
                        System.arraycopy( inclusArray[ index1 ],
                                          indexArray[ index1 ],
                                          resultInclusive,
                                          2 * resultCount,
                                          residue );
                    }
                    return new AnalogSet( result, resultInclusive );
                }
                else
                {
                    // a range was closed but the other set still has ranges left: keep merging
                    if ( !extending )
                    {
                        continue;
                    }
                    // The other set ran out while the range was still open: the range is finished
                    // and the builder's remaining pairs are appended unchanged.
                    if ( extending && indexArray[ index1 ] == boundArray[ index1 ].length )
                    {
                        arrayVector.addElement( rangeBounds );
                        inclusiveVector.addElement( inclusive );
                        indexArray[ index0 ]++ ;
                        int resultCount = arrayVector.size();
                        int residue = boundArray[ index0 ].length - indexArray[ index0 ];
                        Comparable[] result = new Comparable[ 2 * resultCount + residue ];
                        boolean[] resultInclusive = new boolean[ 2 * resultCount + residue ];
                        for ( int index = 0; index < resultCount; index++ )
                        {
                            result[ 2 * index ] = ( (Comparable[]) arrayVector.get( index ) )[ 0 ];
                            result[ 2 * index + 1 ] = ( (Comparable[]) arrayVector.get( index ) )[ 1 ];
                            resultInclusive[ 2 * index ] = ( (boolean[]) inclusiveVector.get( index ) )[ 0 ];
                            resultInclusive[ 2 * index + 1 ] = ( (boolean[]) inclusiveVector.get( index ) )[ 1 ];
                        }
                        if ( residue > 0 )
                        {
                            System.arraycopy( boundArray[ index0 ], indexArray[ index0 ], result, 2 * resultCount, residue );
                            System.arraycopy( inclusArray[ index0 ],
                                              indexArray[ index0 ],
                                              resultInclusive,
                                              2 * resultCount,
                                              residue );
                        }
                        return new AnalogSet( result, resultInclusive );
                    }
                    // Reaching this point, the open range meets a null upper in one of the sets
                    // and so is unbounded above; with a null lower as well it covers every value.
                    if ( rangeBounds[ 0 ] == null )
                    {
                        return new EmptySet(true);
                    }
                    else
                    {
                        // Everything from the opening lower bound upward is in the result, so the
                        // range is closed with a null upper and any later pairs of either set are
                        // dropped.
                        rangeBounds[ 1 ] = null;
                        inclusive[ 1 ] = false;
                        arrayVector.addElement( rangeBounds );
                        inclusiveVector.addElement( inclusive );
                    }
                }
                // Builds the result from the ranges gathered, the last of them open above.
                final int resultCount = arrayVector.size();
                Comparable[] result = new Comparable[ 2 * resultCount ];
                boolean[] resultInclusive = new boolean[ 2 * resultCount ];
                for ( int index = 0; index < resultCount; index++ )
                {
                    result[ 2 * index ] = ( (Comparable[]) arrayVector.get( index ) )[ 0 ];
                    result[ 2 * index + 1 ] = ( (Comparable[]) arrayVector.get( index ) )[ 1 ];
                    resultInclusive[ 2 * index ] = ( (boolean[]) inclusiveVector.get( index ) )[ 0 ];
                    resultInclusive[ 2 * index + 1 ] = ( (boolean[]) inclusiveVector.get( index ) )[ 1 ];
                }
                return new AnalogSet( result, resultInclusive );
            }
        }
        else if ( set2 instanceof EmptySet )
        {
            if ( ( (EmptySet) set2 ).isNegated() )
            {
                return set2;
            }
            return this;
        } else {
            return new CompositeSet(this,set2,true);
        }
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#size()
     */
    public int size()
    {
        // Counts intervals, not values; the whole-line set counts 1.
        return boundaries.length / 2;
    }

    public boolean equals( Object obj )
    {
        if ( obj == this )
        {
            return true;
        }
        boolean result = false;
        if ( obj instanceof AnalogSet )
        {
            AnalogSet that = (AnalogSet) obj;
            // Flags and bounds must match element by element, so the same values split into
            // different pairs, such as [1,3] or (3,5] against [1,5], compare unequal.
            result =
                Arrays.equals( this.isInclusive, that.isInclusive ) &&
                    Arrays.deepEquals( this.boundaries, that.boundaries );
        }
        else if ( obj instanceof EmptySet )
        {
            // An AnalogSet can equal an EmptySet: a negated one matches the single pair of two
            // nulls, and a plain one matches zero pairs.
            if ( ( (EmptySet) obj ).isNegated() )
            {
                result = boundaries.length == 2 && boundaries[ 0 ] == null && boundaries[ 1 ] == null;
            }
            else
            {
                result = boundaries.length == 0;
            }
        }
        return result;
    }

    public int hashCode()
    {
        // The two layouts that can equal an EmptySet take the hash code of the matching EmptySet
        // instance, in step with equals.
        if ( boundaries.length == 2 && boundaries[ 0 ] == null && boundaries[ 1 ] == null )
        {
            return EmptySet.getUniverseSet().hashCode();
        }
        if ( boundaries.length == 0 )
        {
            return EmptySet.getEmptySet().hashCode();
        }
        // Otherwise every flag and bound feeds a running hash; a null bound contributes a fixed
        // constant, and int overflow simply wraps.
        int result = 6451 + 43 * boundaries.length;
        for ( int i = 0; i < boundaries.length; i++ )
        {
            result = 17 * result + ( isInclusive[ i ] ? 5147 : 5153 );
            result = 19 * result + ( boundaries[ i ] == null ? 5897 : boundaries[ i ].hashCode() );
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#toExternalForm()
     */
    public String toExternalForm()
    {
        // The buffer is presized at 64 characters per boundary and grows past that if needed; an
        // IOException is logged and whatever was written is returned.
        StringWriter writer = new StringWriter( 64 * boundaries.length );
        try
        {
            writeExternalForm( writer );
        }
        catch ( IOException ex )
        {
            LOGGER.trace( ex.getLocalizedMessage(), ex );
        }
        return writer.toString();
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#fromExternalForm(java.lang.String)
     */
    public com.lorlevik.core.meta.common.DataType fromExternalForm(String writeForm)
         {
        // Reads one token per pair: a first character '[' marks an inclusive lower, any other an
        // exclusive one, and a last character ']' likewise marks the upper. The text between the
        // brackets is split again into two encoded bounds. A new set is returned and this one is
        // left unchanged.
        String[] instring = DataTypesUtility.split( writeForm );
        Comparable[] bounds = new Comparable[ 2 * instring.length ];
        boolean[] incseq = new boolean[ 2 * instring.length ];
        for ( int i = 0; i < instring.length; i++ )
        {
            incseq[ 2 * i ] = ( instring[ i ].charAt( 0 ) == '[' );
            incseq[ 2 * i + 1 ] = ( instring[ i ].charAt( instring[ i ].length() - 1 ) == ']' );
            String[] split = DataTypesUtility.split( instring[ i ].substring( 1, instring[ i ].length() - 1 ) );
            bounds[ 2 * i ] = (Comparable) DataTypesExternalizer.fromExternalForm( split[ 0 ] );
            bounds[ 2 * i + 1 ] = (Comparable) DataTypesExternalizer.fromExternalForm( split[ 1 ] );
        }
        return new AnalogSet( bounds, incseq );
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#writeExternalForm(java.io.Writer)
     */
    public void writeExternalForm(Writer writeForm) throws IOException
     {
        String[] instring = new String[ boundaries.length / 2 ];
        // Only even indexes do work, handling the lower at i and its upper at i + 1 together; e.g.
        // [1,3) becomes '[' plus the combined encodings of 1 and 3 plus ')'.
        for ( int i = 0; i < boundaries.length; i++ )
        {
            if ( i % 2 == 0 )
            {
                StringBuilder building = new StringBuilder();
                building.append( isInclusive[ i ] ? "[" : "(" );
                String[] bounds = new String[ 2 ];
                bounds[ 0 ] = DataTypesExternalizer.toExternalForm( boundaries[ i ] );
                bounds[ 1 ] = DataTypesExternalizer.toExternalForm( boundaries[ i + 1 ] );
                building.append( DataTypesUtility.combine( bounds ) );
                building.append( isInclusive[ i + 1 ] ? "]" : ")" );
                instring[ i / 2 ] = building.toString();
            }
        }
        writeForm.write( DataTypesUtility.combine( instring ) );
    }

    /**
     * A null at either end is left out of the search, since it cannot be compared. When nothing
     * finite remains, as with the pair of two nulls, 1 is returned so contains sees an odd index.
     */
    private int findPosition( Comparable comparable )
    {
        int result = 0;
        int low = 0;
        int high = boundaries.length - 1;
        if ( boundaries[ low ] == null )
        {
            low++ ;
        }
        if ( boundaries[ high ] == null )
        {
            high-- ;
        }
        if ( high < low )
        {
            result = 1;
        }
        else
        {
            result = findPosition( comparable, low, high );
        }
        return result;
    }

    /**
     * Binary search over boundaries[low..high], which must be non-null and ascending. It returns
     * the first index whose boundary is not below the value, high + 1 if the value exceeds them
     * all, or the midpoint at once on an exact match. E.g. 4 in {1,3,5}: midpoint 1 holds 3 and 4
     * is greater, so the search narrows to indexes 1 to 2, where 4 ≤ 5 gives 2.
     */
    private int findPosition( Comparable comparable, int low, int high )
    {
        if ( high - low > 1 )
        {
            int test = ( high + low ) / 2;
            int compval = comparable.compareTo( boundaries[ test ] );
            if ( compval < 0 )
            {
                return findPosition( comparable, low, test );
            }
            if ( compval > 0 )
            {
                return findPosition( comparable, test, high );
            }
            return test;
        }
        else
        {
            // At most two candidates remain, and they are checked in ascending order.
            if ( comparable.compareTo( boundaries[ low ] ) <= 0 )
            {
                return low;
            }
            if ( comparable.compareTo( boundaries[ high ] ) <= 0 )
            {
                return high;
            }
            return high + 1;
        }
    }

    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        // Writes the pairs in bracket notation joined by " OR ", and a null bound prints as null,
        // e.g. [1,3) OR (5,null).
        for ( int i = 0; i < boundaries.length; i++ )
        {
            if ( i % 2 == 0 )
            {
                builder.append( isInclusive[ i ] ? "[" : "(" );
            }
            builder.append( boundaries[ i ] );
            if ( i % 2 == 0 )
            {
                builder.append( "," );
            }
            if ( i % 2 == 1 )
            {
                builder.append( isInclusive[ i ] ? "]" : ")" );
                if ( i < boundaries.length - 1 )
                {
                    builder.append( " OR " );
                }
            }
        }
        return builder.toString();
    }

    // Creates a single range with no bounds
    public AnalogSet()
    {
        // Java's defaults give nulls and false, the same whole-line pair that AnalogSet((Range)
        // null) builds.
        boundaries = new Comparable[ 2 ];
        isInclusive = new boolean[ 2 ];
    }

}
