/*
 * A boolean attribute-container function that checks whether a value, resolved against an
 * attribute container, identifies an instance whose type descends from a stored type identifier.
 * calculate resolves the element, or falls back to the container or its binding tail when the
 * element is null. It then flattens arrays and requires every value to be a TypeInstanceIdentifier
 * that passes isDescendedFrom; isValid turns that result into pass or fail. The element and typeId
 * fields are written behind a leading version long, and readExternal reads that long first so
 * readVersion can dispatch to the current format, a legacy format or the superclass reader.
 */
package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.ViewTypeInstance;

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
 * the function argument is an instance of the supplied <code>TypeIdentifier</code>.
 * The function argument may be an <code>AttributeContainer</code>, but
 * typically will be a <code>TypeInstanceIdentifier</code>.
 * 
 */
public final class ACFIsInstanceOf 
                   extends AbstractAttributeContainerFunction 
                   implements BooleanAttributeContainerFunction, Serializable {

    private static final String CLASSNAME = ACFIsInstanceOf.class.getName();
    private static final Logger logger = LogR.getLogger(CLASSNAME);

    /**
     * May be a literal, a nested function or null; null makes calculate test the container itself
     * or the tail of its binding context.
     */
    private Object element;
    private TypeIdentifier typeId;
    static final long serialVersionUID = 1L;
    
    /**
     * The externalization version UID for <code>ACFIsInstanceOf</code> 
     */
    public static final long EXTERNALIZATION_VERSION_UID =
       6228408758777693417L;
    /**
     * The older externalization version UID for <code>ACFIsInstanceOf</code>
     */
    protected static final long OLD_FORMAT_VERSION_UID = -9131439872608405352L;

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The version long must come first because readExternal reads it before anything else to
        // choose a format; superclass fields, element and typeId then follow in the order
        // readVersion6228408758777693417L reads them.
        out.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(out);
        out.writeObject(this.element);
        out.writeObject(this.typeId);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        long inputUID = in.readLong();
        // The boolean result is discarded here, so a failed read shows up only as an exception.
        readVersion(this, in, inputUID, false, false);
    }

    /**
     * Read fields of input depending on version read from stream.
     * Comments for readVersion6228408758777693417L apply here.
     */
    protected boolean readVersion(final ACFIsInstanceOf obj,
                               final ObjectInput in,
                               final long inputUID,
                               final boolean isNested,
                               final boolean doneValidation) 
            throws IOException, ClassNotFoundException {
        
        boolean processed = true;
        
        if (inputUID == EXTERNALIZATION_VERSION_UID) {
            // doneValidation is passed on as doRead, so when this call comes from the legacy path
            // after the superclass has already read its fields, they are not read a second time.
            processed = readVersion6228408758777693417L(in, inputUID, doneValidation);
        }  else {
            processed = readOldVersion(in, inputUID, isNested, doneValidation);
        }
        return processed ;
    }

    private boolean readOldVersion(ObjectInput in,
                                long inputUID,
                                boolean isNested,
                                boolean doneValidation) 
        throws IOException, ClassNotFoundException {

        boolean processed = true ;
        
        // The legacy layout holds only element and typeId, with no superclass fields in front of
        // them.
        if (OLD_FORMAT_VERSION_UID == inputUID) {
            this.element = in.readObject();
            this.typeId = (TypeIdentifier) in.readObject();
        } else {
            // doneValidation is true only on the second pass from the branch below; an unknown
            // version at that point cannot be resolved any further, so the stream is rejected.
            if (doneValidation) {
                throw new InvalidClassException(CLASSNAME, "Local class not " +
                    "compatible: stream classdesc externalizationVersionUID=" +
                    inputUID +
                    " local class externalizationVersionUID=" +
                    EXTERNALIZATION_VERSION_UID);
            }
            // An unrecognised version is offered to the superclass reader, which may know it as
            // one of its own formats.
            processed = super.readVersion(this, in, inputUID, false, false);
            // If the superclass accepted a version other than its current one, another version
            // long follows for this class's own fields. That second read passes doneValidation
            // true, so it cannot loop and skips the superclass fields.
            if (processed && !isNested && inputUID != AbstractAttributeContainerFunction.EXTERNALIZATION_VERSION_UID) {
                // now we already know that inputUID represents a known class
                inputUID = in.readLong();
                readVersion(this, in, inputUID, false, true);
            }
        }
        return processed;
    }

    /**
     * Constructor for this <code>AttributeContainerFunction</code>
     * @param element the function argument that will be tested for type
     * membership
     * @param typeId the <code>TypeIdentifier</code> representing the
     * identifying type
     * @throws InvalidFunctionArgumentException  
     */
    public ACFIsInstanceOf(Object element, TypeIdentifier typeId) 
                    throws InvalidFunctionArgumentException {
        this.element = element;
        this.typeId = typeId;
    }

    /**
     * Empty Constructor.
     */
    public ACFIsInstanceOf() {
    }

    @Override
    public boolean isValid(AttributeContainer container) {
        try {
            // Any result other than TRUE fails; the shown calculate always returns a Boolean.
            if (!calculate(container).equals(Boolean.TRUE)) {
                return false;
            }
        } catch (InvalidFunctionArgumentException e) {
                // An argument error is logged at trace level and counted as invalid instead of
                // being propagated.
                logger.trace(e.getLocalizedMessage(), e);
            return false;
        }
        return true;
    }

    @Override
    public Object calculate(AttributeContainer container) throws InvalidFunctionArgumentException {
    	return calculate(container, null);
    }

    /**
     * ACF calculation helper for binding arguments of this ACF relative to 
     * an attribute container. This ACF treats the second binding argument as 
     * a <code>TypeIdentifier</code>. Its return value is a <code>Boolean</code> having 
     * the value <code>true</code>, if the first binding argument evaluates to a
     * an element whose type is descended from the type identified
     * by the second binding argument.
     * @see AssociationIdentifier
     */
    @Override
    public Object calculate(AttributeContainer container, AssociationIdentifier bindingContext)
            						throws InvalidFunctionArgumentException {
        // With no type to test against, every input fails.
        if (this.typeId == null) {
            return Boolean.FALSE;
        }
        Object evaluatedArg = null;
        if(element == null) { //evaluate on AttributeContainer in the bindingContext
        	// With no explicit context, a ViewTypeInstance container supplies its entry point, so
        	// the tail of that association is tested instead of the container's identifier.
        	if(bindingContext == null && container instanceof ViewTypeInstance) {
        		ViewTypeInstance vti = (ViewTypeInstance)container;
        		bindingContext = vti.getEntryPoint();
        	}
        	if(bindingContext == null)
        		evaluatedArg = container.getIdentifier();
        	else {
        		evaluatedArg = bindingContext.getTail();
        	}
        } 
        else {
        	// The resolved value may be a single object or an array, which is handled below.
        	evaluatedArg = AttributeContainerFunctionUtility.resolveArgument(container, bindingContext, element);
        }
        if(evaluatedArg instanceof Object[]) {
        	// Nested arrays are flattened so that every leaf must pass; for example, [[a],[b]]
        	// becomes [a,b] and both must descend from typeId. An array that flattens to nothing
        	// skips the loop and yields TRUE.
        	Object[] flatArr = AttributeContainerFunctionUtility.flattenArray((Object[])evaluatedArg);
        	for(int i=0; i < flatArr.length; i++) {
        		// A null or non-TypeInstanceIdentifier value yields FALSE rather than a cast
        		// exception.
        		if(!(flatArr[i] instanceof TypeInstanceIdentifier))
        			return Boolean.FALSE;
        		TypeIdentifier flatArrTypeId = (TypeIdentifier) ((TypeInstanceIdentifier) flatArr[i])
        										.getDefinitionIdentifier();
        		if (!flatArrTypeId.isDescendedFrom(this.typeId))
        			return Boolean.FALSE;
        	}
        }
        else {
            // This has the same rule as the array branch: only a TypeInstanceIdentifier can pass,
            // and null fails.
            if (!(evaluatedArg instanceof TypeInstanceIdentifier))
            	return Boolean.FALSE;
            TypeIdentifier evaluatedArgTypeId = (TypeIdentifier) ((TypeInstanceIdentifier) evaluatedArg)
        										.getDefinitionIdentifier();
            if (!evaluatedArgTypeId.isDescendedFrom(this.typeId))
            	return Boolean.FALSE;
        }
        return Boolean.TRUE;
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
        if (!(other instanceof ACFIsInstanceOf)) {
            return false;
        }
        ACFIsInstanceOf otherFunc = (ACFIsInstanceOf) other;
        return AttributeContainerFunctionUtility.objectEquals(this.element, otherFunc.element) &&
               AttributeContainerFunctionUtility.objectEquals(this.typeId, otherFunc.typeId);
    }

    @Override
    public int hashCode() {
        // This uses the same two fields as equals, with fixed constants for null fields; with both
        // null the result is 3671 + 17*2777 + 23*2789 = 115027.
        return 3671 + 
               17*(this.element == null ? 2777 : this.element.hashCode()) +
               23*(this.typeId == null ? 2789 : this.typeId.hashCode());
    }

    @Override
    public AttributeContainerFunction cloneWithNewArguments(HashMap objectReplacementMap) 
    	throws InvalidFunctionArgumentException {
        // Only the element is cloned and remapped; the same typeId reference is reused in the
        // copy.
        return new ACFIsInstanceOf(AttributeContainerFunctionUtility.cloneAndMapArgument(
                objectReplacementMap, this.element), this.typeId);
    }  

    @Override
    public AttributeContainerFunction valueOf(String representation) 
    	throws InvalidFunctionArgumentException {
        // The text must carry the fully qualified class name, an opening parenthesis and a closing
        // parenthesis, which is the same outer form toString builds.
        if (!representation.startsWith(CLASSNAME + "(") || !representation.endsWith(")")) {
            throw new InvalidFunctionArgumentException();
        }
        String args = representation.substring(CLASSNAME.length()+1, representation.length()-1);
        // The split is at the first comma, so the element text cannot contain a comma while the
        // type text may. For example, args "a,b" gives commaIndex 1; an index of 0 (empty element)
        // or -1 is rejected.
        int commaIndex = args.indexOf(",");
        if(commaIndex > 0) {
            String elementArgString = args.substring(0, commaIndex);
            String typeArgString = args.substring(commaIndex+1);
            // This instance is overwritten and returned, so no new object is created.
            this.element = AttributeContainerFunctionUtility.argValueOf(elementArgString);
            this.typeId = (TypeIdentifier)AttributeContainerFunctionUtility.argValueOf(typeArgString);
        }
        else {
        	throw new InvalidFunctionArgumentException();
        }
        return this;
    }

	@Override
	public String toString() {
        // This builds the text form ClassName(element,type) from each argument's string form,
        // using the same layout valueOf expects.
        String typeReference = AttributeContainerFunctionUtility.getArgumentString(this.typeId);
		
		return new StringBuffer().append(CLASSNAME).append("(").append(AttributeContainerFunctionUtility.getArgumentString(this.element)).
					append(",").append(typeReference).append(")").toString();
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
    	// doRead is false when the current format is read directly, in which case the superclass
    	// fields come first in the stream.
    	if(!doRead)
    		super.readExternal(in);
    	this.element = in.readObject();
    	this.typeId = (TypeIdentifier)in.readObject();
    	return true;
    }
}
