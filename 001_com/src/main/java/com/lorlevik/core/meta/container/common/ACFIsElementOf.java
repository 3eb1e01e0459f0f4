package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.DataSet;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.HashMap;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * An <code>AttributeContainerFunction</code> that returns <code>true</code> if
 * the first function argument is a member of the second function argument,
 * which is a set. If the first argument is a set, the result should be
 * <code>true</code> if all the elements of first function argument are
 * elements of second function argument.
 * 
 * @see SetBasedAttributeContainerFunction
 * 
 */
public final class ACFIsElementOf extends AbstractAttributeContainerFunction
        implements SetBasedAttributeContainerFunction,
        BooleanAttributeContainerFunction, Serializable {

    private static final String CLASSNAME = ACFIsElementOf.class.getName();
    private static final Logger logger = LogR.getLogger(CLASSNAME);

    private Object element;
    private DataSet set;
    static final long serialVersionUID = 1L;
    
    /**
     * The externalization version UID for <code>ACFIsElementOf</code> 
     */
    public static final long EXTERNALIZATION_VERSION_UID = 
        6228408758777693417L;
    /**
     * The older externalization version UID for <code>ACFIsElementOf</code>
     */
    protected static final long OLD_FORMAT_VERSION_UID = -9131439872608405352L;

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The version UID is written first so readExternal can pick a layout before reading
        // anything else. The order after it (superclass fields, element, set) must match
        // readVersion6228408758777693417L.
        out.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(out);
        out.writeObject(this.element);
        out.writeObject(this.set);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        // Every stream starts with a long. It is this class's UID, the old-format UID, or a UID
        // that the superclass understands.
        long inputUID = in.readLong();
        readVersion(this, in, inputUID, false, false);
    }

    /**
     * Read fields of input depending on version read from stream.
     * Comments for readVersion6228408758777693417L apply here.
     */
    protected boolean readVersion(final ACFIsElementOf obj,
                               final ObjectInput in,
                               final long inputUID,
                               final boolean isNested,
                               final boolean doneValidation)
            throws IOException, ClassNotFoundException {
        boolean processed = true;

        if (inputUID == EXTERNALIZATION_VERSION_UID) {
            processed = readVersion6228408758777693417L(in, inputUID, doneValidation);
        } else {
            processed = readOldVersion(in, inputUID, isNested, doneValidation);
        }
        return processed;
    }
    
    private boolean readOldVersion(ObjectInput in,
                                    long inputUID, 
                                    boolean isNested, 
                                    boolean doneValidation) 
        throws IOException, ClassNotFoundException {

        boolean processed = true ;
        
        // Old-format streams hold only element and set. They carry no superclass fields and no
        // second UID.
        if (OLD_FORMAT_VERSION_UID == inputUID) {
            this.element = in.readObject();
            this.set = (DataSet) in.readObject();
        } else {
            // doneValidation is true only on the retry below, after the superclass has consumed
            // its part. An unknown UID at that point ends reading with InvalidClassException, so
            // the retry happens at most once.
            if (doneValidation) {
                throw new InvalidClassException(CLASSNAME, "Local class not " +
                    "compatible: stream classdesc externalizationVersionUID=" +
                    inputUID +
                    " local class externalizationVersionUID=" +
                    EXTERNALIZATION_VERSION_UID);
            }
            // An unrecognised UID is handed to the superclass, which reads its own fields for that
            // version.
            processed = super.readVersion(this, in, inputUID, false, false);
            // Unless this read is nested, or the superclass UID was 957977401221134810L, another
            // long naming this class's layout follows the superclass fields.
            if (processed && !isNested &&
                inputUID != AbstractAttributeContainerFunction.EXTERNALIZATION_VERSION_UID) {
                // now we already know that inputUID represents a known class
                inputUID = in.readLong();
                // Passing true makes readVersion6228408758777693417L skip the superclass fields
                // that were already read. It also makes a second unknown UID throw.
                readVersion(this, in, inputUID, false, true);
            }
        }
        
        return processed ;
    }

    /**
     * Returns the element argument for this function
     * @return the element element of this function
     */
    public Object getElement() {
        return this.element;
    }

    /**
     * Returns the set element of this function
     * @return the set of this function
     */
    @Override
    public DataSet getSet() {
        return this.set;
    }

    /**
     * Constructor for this <code>AttributeContainerFunction</code>. When 
     * evaluating this function assumes that the function value (as a result of
     * evaluating element) is not null.
     * @param element the function argument that will be tested for set
     * membership within set
     * @param set the function set argument, which will typically be 
     * a non-empty <code>DataSet</code>
     * @throws InvalidFunctionArgumentException  
     */
    public ACFIsElementOf(Object element, DataSet set)
            throws InvalidFunctionArgumentException {
        this.element = element;
        this.set = set;
    }

    /**
     * Empty Constructor.
     */
    public ACFIsElementOf() {
    }

    @Override
    public boolean isValid(AttributeContainer container){
        try {
            // Any result other than Boolean.TRUE counts as invalid. An argument exception also
            // counts as invalid and is only logged at trace level.
            if (!calculate(container).equals(Boolean.TRUE)) {
                return false;
            }
        } catch (InvalidFunctionArgumentException e) {
            logger.trace(e.getLocalizedMessage(), e);
            return false;
        }
        return true;
    }

    @Override
    public Object calculate(AttributeContainer container)
            throws InvalidFunctionArgumentException {
        return calculate(container, null);
    }

    /**
     * ACF calculation helper for binding arguments of this ACF relative to 
     * an attribute container. This ACF treats the second binding argument as 
     * a <code>DataSet</code>. Its return value is a <code>Boolean</code> having 
     * the value <code>true</code>, if the first binding argument evaluates to an 
     * element of the second binding argument.
     * @see AssociationIdentifier
     */
    @Override
    public Object calculate(AttributeContainer container,
                            AssociationIdentifier bindingContext)
            throws InvalidFunctionArgumentException {
        // A missing set or element gives FALSE without resolving anything against the container.
        if (this.set == null || this.element == null) {
            return Boolean.FALSE;
        }
        Object evaluatedArg = AttributeContainerFunctionUtility.resolveArgument(
                                    container, bindingContext, element);
        // An array result is flattened, and every entry must be in the set. An array that flattens
        // to no entries gives TRUE.
        if(evaluatedArg instanceof Object[])
        {
        	Object[] flatArr = AttributeContainerFunctionUtility.flattenArray((Object[])evaluatedArg);
        	for(int i=0; i < flatArr.length; i++)
        	{
        		if(!this.set.contains(flatArr[i]))
        			return Boolean.FALSE;
        	}
        	return Boolean.TRUE;
        }
        else	
        	return this.set.contains(evaluatedArg);
    }

    @Override
    public Object[] getArguments() {
        Object[] args = new Object[1];
        args[0] = this.element;
        return args;
    }

    @Override
    public Object getPrimaryArgument() {
        return this.element;
    }

    @Override
    public Object[] getArgumentsRecursive() {
        Object[] args = null;
        // A nested function contributes its own recursive arguments instead of itself.
        if (this.element instanceof AttributeContainerFunction) {
            args = ((AttributeContainerFunction) this.element)
                    .getArgumentsRecursive();
        } else {
            args = new Object[1];
            args[0] = this.element;
        }
        return args;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ACFIsElementOf)) {
            return false;
        }
        ACFIsElementOf otherFunc = (ACFIsElementOf) other;
        // Only element and set are compared; hashCode uses the same two fields and must stay in
        // step.
        return AttributeContainerFunctionUtility.objectEquals(this.element,
                otherFunc.element)
                && AttributeContainerFunctionUtility.objectEquals(this.set,
                        otherFunc.set);
    }

    @Override
    public int hashCode() {
        // Null fields hash to fixed constants. With both fields null the result is 1471 + 17*2083
        // + 23*2087 = 84883; int overflow wraps.
        return 1471 + 17
                * (this.element == null ? 2083 : this.element.hashCode())
                + 23
                * (this.set == null ? 2087 : this.set.hashCode());
    }

    @Override
    public AttributeContainerFunction cloneWithNewArguments(
            HashMap objectReplacementMap) throws InvalidFunctionArgumentException {
        // Only element goes through the replacement map. The clone refers to the same DataSet
        // instance as this one.
        return new ACFIsElementOf(AttributeContainerFunctionUtility
                .cloneAndMapArgument(objectReplacementMap, this.element),
                this.set);
    }


    @Override
    public AttributeContainerFunction valueOf(String representation)
            throws InvalidFunctionArgumentException {
        // Parses the toString form "CLASSNAME(element,set)". It fills in this instance and returns
        // it rather than creating a new one.
        if (!representation.startsWith(CLASSNAME + "(") || !representation.endsWith(")")) {
            throw new InvalidFunctionArgumentException();
        }
        String args = representation.substring(CLASSNAME.length() + 1,
                representation.length() - 1);
        // Splits at the first comma, so the element text cannot contain a comma while the set text
        // may. Requiring commaIndex > 0 also rejects an empty element part.
        int commaIndex = args.indexOf(",");
        if (commaIndex > 0) {
            String elementArgString = args.substring(0, commaIndex);
            String setArgString = args.substring(commaIndex + 1);
            this.element = AttributeContainerFunctionUtility
                    .argValueOf(elementArgString);
            this.set = (DataSet) AttributeContainerFunctionUtility
                    .argValueOf(setArgString);
        } else {
            throw new InvalidFunctionArgumentException();
        }
        return this;
    }

    @Override
    public String toString() {
        // This must stay in the form that valueOf parses.
        return CLASSNAME
                + "("
                + AttributeContainerFunctionUtility
                        .getArgumentString(this.element)
                + ","
                + AttributeContainerFunctionUtility
                        .getArgumentString(this.set) + ")";
    }

    @Override
    public SetBasedAttributeContainerFunction getIntersection(
            SetBasedAttributeContainerFunction otherFunc) {
        // Returns null unless both sets are present. The result keeps this function's element; the
        // other function's binding argument is not compared here.
        if (this.set == null || otherFunc == null
                || otherFunc.getSet() == null) {
            return null;
        }
        SetBasedAttributeContainerFunction intersection = null;
        DataSet intersectedSet = this.set.getIntersection(otherFunc.getSet());
        try {
            // The constructor shown assigns fields only. If it ever threw, null would be returned
            // after a trace log.
            intersection = new ACFIsElementOf(this.element, intersectedSet);
        } catch (InvalidFunctionArgumentException e) {
            logger.trace(e.getLocalizedMessage(), e);
        }
        return intersection;
    }

    @Override
    public SetBasedAttributeContainerFunction getUnion(
            SetBasedAttributeContainerFunction otherFunc) {
        // Same null rules and choice of element as getIntersection.
        if (this.set == null || otherFunc == null
                || otherFunc.getSet() == null) {
            return null;
        }
        SetBasedAttributeContainerFunction union = null;
        DataSet unionSet = this.set.getUnion(otherFunc.getSet());
        try {
            union = new ACFIsElementOf(this.element, unionSet);
        } catch (InvalidFunctionArgumentException e) {
            logger.trace(e.getLocalizedMessage(), e);
        }
        return union;
    }

    @Override
    public boolean isBindingCompatible(SetBasedAttributeContainerFunction otherFunc) {
        // Compatible only when the other function has exactly one binding argument equal to
        // element. Arrays match only arrays and are compared with arrayEquals.
        Object[] otherBindingArgs = otherFunc.getBindingArguments();
        if (otherBindingArgs == null || otherBindingArgs.length != 1) {
            return false;
        }
        if(this.element instanceof Object[])
        {
        	if(otherBindingArgs[0] instanceof Object[])
        		return AttributeContainerFunctionUtility.arrayEquals((Object[])this.element, (Object[])otherBindingArgs[0]);
        	else
        		return false;
        }
        else if(otherBindingArgs[0] instanceof Object[])
        	return false;
        else
        	return this.element != null && this.element.equals(otherBindingArgs[0]);
    }

    @Override
    public Object[] getBindingArguments() {
        Object[] args = new Object[1];
        args[0] = this.element;
        return args;
    }

    @Override
    public AttributeContainerFunction getInverse() {
        // With no set there is nothing to invert. Otherwise the inverted set is paired with the
        // same element.
        if (this.set == null) {
            return null;
        }
        DataSet inverseSet = this.set.getInverse();
        AttributeContainerFunction inverse = null;
        try {
            inverse = new ACFIsElementOf(this.element, inverseSet);
        } catch (InvalidFunctionArgumentException e) {
            logger.trace(e.getLocalizedMessage(), e);
        }
        return inverse;
    }
    /*
     * Read the fields written by writeExternal.
     * doRead is true when the superclass fields have already been
     * read from the stream, so only this class's fields are read.
     */
    private boolean readVersion6228408758777693417L(ObjectInput in,
                                              long inputUID,
                                              boolean doRead)
                    throws IOException, ClassNotFoundException {
    	if(!doRead)
    		super.readExternal(in);
    	// Same order as writeExternal.
    	this.element = in.readObject();
    	this.set = (DataSet)in.readObject();
    	return true;
    }
}
