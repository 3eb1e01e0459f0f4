/*
 * Holds an unevaluated union or intersection of two DataSets, chosen by isUnion, and answers
 * questions by asking both members. contains combines the two members' answers, and getInverse
 * builds the complement by De Morgan's law, inverting each member and flipping the operator.
 * getUnion and getIntersection only nest this set inside a new one. A null member counts as empty.
 * The external form is three encoded tokens: the flag, then each member.
 */
package com.lorlevik.core.meta.common;

import com.lorlevik.windchill.annotations.FrozenSerializable;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Objects;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

@FrozenSerializable
public class CompositeSet implements com.lorlevik.core.meta.common.DataSet, Serializable {

    private static final long serialVersionUID = -4564607368616383593L;
    private static final Logger logger =
    LogR.getLogger(CompositeSet.class.getName());

    private DataSet setA;
    private DataSet setB;
    private boolean isUnion;

    public DataSet getSetA() {
        return setA;
    }

    public DataSet getSetB() {
        return setB;
    }

    public boolean isIsUnion() {
        return isUnion;
    }

    public CompositeSet( DataSet a, DataSet b, boolean isUnion )
    {
        this.setA = a;
        this.setB = b;
        this.isUnion = isUnion;
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#contains(java.lang.Object)
     */
    public boolean contains(Object value) {
        // A null value is never contained, whatever the members are.
        if ( value == null )
        {
            return false;
        }
        boolean aContains = false;
        boolean bContains = false;
        // A null member contains nothing, so it fails an intersection and adds nothing to a union.
        if ( setA != null )
        {
            aContains = setA.contains( value );
        }
        if ( setB != null )
        {
            bContains = setB.contains( value );
        }
        if ( isUnion )
        {
            return aContains || bContains;
        }
        return aContains && bContains;
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#getInverse()
     */
    public com.lorlevik.core.meta.common.DataSet getInverse() {
        // A null member stands for the empty set, so its complement is the inverse of a plain
        // EmptySet. The complement of A ∪ B is A' ∩ B' and the reverse, hence the flipped flag.
        DataSet aInverse = new EmptySet(false).getInverse();
        DataSet bInverse = new EmptySet(false).getInverse();
        if ( setA != null )
        {
            aInverse = setA.getInverse();
        }
        if ( setB != null )
        {
            bInverse = setB.getInverse();
        }
        return new CompositeSet( aInverse, bInverse, !isUnion );
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#getIntersection(com.lorlevik.core.meta.common.DataSet)
     */
    public com.lorlevik.core.meta.common.DataSet getIntersection(com.lorlevik.core.meta.common.DataSet set)
    {
        // No simplification is tried; each call adds one more level of nesting.
        return new CompositeSet(this, set, false);
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#getUnion(com.lorlevik.core.meta.common.DataSet)
     */
    public com.lorlevik.core.meta.common.DataSet getUnion(com.lorlevik.core.meta.common.DataSet set)
    {
        return new CompositeSet(this, set, true);
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#size()
     */
    public int size() {
        // A composite reports -1 instead of a count of intervals.
        return -1;
    }

    public boolean equals( Object obj) {
        if ( obj == this )
        {
            return true;
        }
        if ( !( obj instanceof CompositeSet ))
        {
            return false;
        }
        CompositeSet that = (CompositeSet) obj;
        // The operator must match, but member order does not: the union of A and B equals the
        // union of B and A.
        return this.isUnion == that.isUnion &&
          ( ( Objects.equals( this.setA, that.setA ) &&
              Objects.equals( this.setB, that.setB ) )
            || (
              Objects.equals( this.setA, that.setB ) &&
              Objects.equals( this.setB, that.setA ) ) );
    }

    public int hashCode() {
        // Member hashes are added, so swapping the members gives the same value, as equals needs;
        // a null member contributes 1567.
        return ( this.isUnion? 2179 : 2953 ) * 139 +
            (setA == null ? 1567 : setA.hashCode()) +
            (setB == null ? 1567 : setB.hashCode());
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#toExternalForm()
     */
    public String toExternalForm() {
        // An IOException is logged and the text written so far is returned.
        StringWriter writer = new StringWriter( 256 );
        try {
            writeExternalForm( writer );
        } catch ( IOException ex) {
            logger.trace(ex.getLocalizedMessage(), ex);
        }
        return writer.toString();
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#fromExternalForm(java.lang.String)
     */
    public com.lorlevik.core.meta.common.DataType fromExternalForm( String writeForm) {
        // Expects three tokens in the order writeExternalForm uses: the Boolean flag, then set A,
        // then set B. A new set is returned and this one is left unchanged.
        String[] instring = DataTypesUtility.split( writeForm );
        boolean isUnion = (Boolean) DataTypesExternalizer.fromExternalForm( instring[0] );
        DataSet setA = (DataSet) DataTypesExternalizer.fromExternalForm( instring[1] );
        DataSet setB = (DataSet) DataTypesExternalizer.fromExternalForm( instring[2] );
        return new CompositeSet( setA, setB, isUnion );
    }

    /* (non-Javadoc)
     * @see com.lorlevik.core.meta.common.DataSet#writeExternalForm(java.io.Writer)
     */
    public void writeExternalForm( Writer writeForm) throws java.io.IOException {
        String[] outstring = new String[3];
        // Each part is encoded separately by DataTypesExternalizer before the three are combined
        // into one string.
        outstring[0] = DataTypesExternalizer.toExternalForm( isUnion );
        outstring[1] = DataTypesExternalizer.toExternalForm( setA );
        outstring[2] = DataTypesExternalizer.toExternalForm( setB );
        writeForm.write( DataTypesUtility.combine( outstring ));
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append( isUnion? "Union" : "Intersection" ).append( " of [" );
        result.append( setA ).append( "," ).append( setB ).append( "]" );
        return result.toString();
    }

    // Intersection of two empty sets
    public CompositeSet() {
        this( new EmptySet(false), new EmptySet(false), false);
    }

}
