package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Class ACFValueOf
 * 
 */
public final class ACFValueOf extends AbstractAttributeContainerFunction
		implements Serializable {

    private static final String CLASSNAME = ACFValueOf.class.getName();

	static final long serialVersionUID = 1;

    public static final long EXTERNALIZATION_VERSION_UID =
                                               -5645998640008470376L;   
    
    protected static final long OLD_FORMAT_VERSION_UID = 
                                                318190314801337794L;

 	 /**
     * writeExternal
     * Externalization
     * 
     * @param ObjectOutput
     * @throws IOException
     */
    public void writeExternal(ObjectOutput output)
		throws IOException
	{
    	// The version UID goes first, then the superclass state, then the identifier.
    	// readVersion_5645998640008470376L reads them back in that same order.
    	output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
    	output.writeObject(attributeIdentifier);
	}
    
    /**
     * readExternal
     * Externalization
     * 
     * @param ObjectInput
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        long version = input.readLong();

        // Both flags start false because this is the top-level read, so an unrecognised UID goes
        // to the superclass.
        readVersion(this, input, version, false, false);       
    }

    /**
     * readVersion
     * Externalization
     * 
     * @param ACFValueOf
     * @param ObjectInput
     * @param long
     * @param boolean
     * @param boolean 
     * @throws IOException
     * @throws ClassNotFoundException
     */
    protected boolean readVersion(ACFValueOf _this,
                                  ObjectInput input, long version,
                                  boolean subVersionFromNested,
                                  boolean subVersionFromLocal)
        throws IOException, ClassNotFoundException
    {
        boolean remoteDefaultRead = false;
        
        if (version == EXTERNALIZATION_VERSION_UID)
        {
            remoteDefaultRead = readVersion_5645998640008470376L(input,
                                                                 version,
                                                                 subVersionFromLocal);                
        }
        else
        {
            remoteDefaultRead = readOldVersion(input, version,
                                               subVersionFromNested,
                                               subVersionFromLocal);            
        }        
        return remoteDefaultRead;                
    }    
    
    /**
     * readOldVersion
     * Externalization
     * 
     * For read old version
     * 
     * @param ObjectInput
     * @param long
     * @param boolean
     * @param boolean 
     * @throws IOException
     * @throws ClassNotFoundException
     */    
    private boolean readOldVersion(ObjectInput input,
                                   long version,
                                   boolean subVersionFromNested,
                                   boolean subVersionFromLocal)
        throws IOException, ClassNotFoundException    
    {
        boolean remoteDefaultRead = true;        
        if (version== OLD_FORMAT_VERSION_UID)
        {
            // A stream with the old-format UID holds only the identifier, with no superclass state
            // before it.
            attributeIdentifier = (AttributeIdentifier)input.readObject();

        }
        else
        {
            // On the nested pass a still-unmatched UID has no known layout, so the read fails.
            if (subVersionFromLocal)
            {
                throw new InvalidClassException(CLASSNAME,
                    "Local class not compatible: stream classdesc " +
                        "externalizationVersionUID=" + version +
                        " local class externalizationVersionUID=" +
                            EXTERNALIZATION_VERSION_UID); 
            }
            else
            {
                // An unmatched UID is first offered to the superclass, which reads its own state
                // if it recognises the UID.
                remoteDefaultRead =
                    super.readVersion(this, input, version, false, false);
                 
                // After the superclass read, another UID for this class's field follows. The
                // nested pass skips the superclass state, and its return value is discarded.
                if (remoteDefaultRead && !subVersionFromNested)
                {
                        // read the next version UID from the stream and
                        // continue reading with it
                        if (version != AbstractAttributeContainerFunction.EXTERNALIZATION_VERSION_UID)
                        {
                            version = input.readLong();
                            
                            readVersion(this, input, version, false, true);
                        }
                }
            }
        }
        return remoteDefaultRead;
    }         
    
	/**
	 * Get the value of attributeIdentifier.
	 * @return value of attributeIdentifier.
	 */
	public AttributeIdentifier getAttributeIdentifier() 
	{
	    return attributeIdentifier;
	}
	
	private AttributeIdentifier attributeIdentifier;

	/**
	 * Constructor
	 * @param attributeIdentifier
	 * @throws InvalidFunctionArgumentException
	 */
	public ACFValueOf(AttributeIdentifier attributeIdentifier) throws InvalidFunctionArgumentException {
		super();
		
		// A null identifier is rejected here. The no-argument constructor and valueOf do not pass
		// through this check.
		if(attributeIdentifier == null)
		{
			throw new InvalidFunctionArgumentException();
		}
		
        this.attributeIdentifier = attributeIdentifier;
	}
	
	 /**
     * Empty Constructor for externalizable instantiaton.
     */
    public ACFValueOf() {
        super();
    }
		
	/**
	 * Calculate the function on the given container.
	 * @param attcontainer
	 * @throws InvalidFunctionArgumentException
	 */
	public java.lang.Object calculate(AttributeContainer attcontainer)
    throws InvalidFunctionArgumentException {		
		// attcontainer must be non-null, because the value is looked up in it directly.
		return attcontainer.get(attributeIdentifier);
	}
	
	/**
	 * Calculate the function on the given container.
	 * @param attcontainer
	 * @param associationid
	 * @throws InvalidFunctionArgumentException
	 */
	public java.lang.Object calculate(AttributeContainer attcontainer, AssociationIdentifier associationid)
    throws InvalidFunctionArgumentException {
		// The association identifier is ignored, so both overloads return the same lookup.
		return attcontainer.get(attributeIdentifier);
	}
	
	/**
	 * Get the arguments of the function as an array.
	 * @return array of function arguments
	 */
	public java.lang.Object[] getArguments() {
		java.lang.Object [] arguments = new java.lang.Object[1];
		arguments[0] = attributeIdentifier;
		return arguments;
	}
	
        @Override
        public Object getPrimaryArgument()
        {
            return attributeIdentifier;
        }
            
	/**
	 * Get the arguments recursively, meaning that if an argument is a function itself, also use its arguments, and so on.
	 * @return array of recursive function arguments
	 */
	public java.lang.Object[] getArgumentsRecursive() {
		// An identifier has no nested arguments, so the recursive form is just the single
		// identifier.
		return this.getArguments();
	}
	
	/**
	 * Determines if two functions are 'logically equivalent'.  A logically equivalent function means that it calculates in
	 * the same manner as the other, but does not necessarily have to be equal on an object level.
	 * @param obj object to compare to
	 * @return true if two are logically equivalent, false otherwise
	 */
	public boolean equals(Object obj) {
	  if (obj == this) return true;
	  if (!(obj instanceof ACFValueOf)) return false;
	  ACFValueOf entity = (ACFValueOf)obj;
	  // Two instances are equal exactly when their identifiers are equal.
	  return attributeIdentifier == null ? entity.attributeIdentifier == null
				  : attributeIdentifier.equals(entity.attributeIdentifier);
	}
	
	/**
	 * Returns a hashcode value based on its logical equivalence.
	 * @return hashcode
	 */
	public int hashCode() {
	  // A null identifier hashes to 6607 + 6791 = 13398.
	  return 6607 + (attributeIdentifier == null ? 6791 : attributeIdentifier.hashCode());
	}
	
	/**
	 * Return a copy of the function with new identifiers and constants passed in.
	 * @param map map of old identifiers to new ones
	 * @return copy of function with new arguments
	 * @throws InvalidFunctionArgumentException
	 */
	public AttributeContainerFunction cloneWithNewArguments(HashMap map) throws InvalidFunctionArgumentException {
        // The copy goes through the constructor, so a mapping that yields null throws
        // InvalidFunctionArgumentException.
        return new ACFValueOf((AttributeIdentifier)AttributeContainerFunctionUtility.cloneAndMapArgument(map, attributeIdentifier));
	}
	
	/**
	 * Read in this object from a string.  The format should be the class name followed by
	 * the attribute identifier in parentheses.
	 * @param aString string to read in representation from
	 * @return function given from string
	 * @throws InvalidFunctionArgumentException
	 */
	public AttributeContainerFunction valueOf(String aString) throws InvalidFunctionArgumentException {
	    if (! aString.startsWith(CLASSNAME + "(") || ! aString.endsWith(")"))
	        throw new InvalidFunctionArgumentException();
	    // For example, CLASSNAME + "(x)" gives "x". valueOf then overwrites this instance's
	    // identifier and returns this instance.
	    String interior = aString.substring(CLASSNAME.length()+1, aString.length() - 1);
        attributeIdentifier = (AttributeIdentifier)AttributeContainerFunctionUtility.argValueOf(interior);
        return this;
	}
	
	/**
	 * Gets a string representation of this object.
	 * @return string representation
	 */
	public String toString()
	{
	    // The output keeps the layout valueOf reads: class name, "(", identifier, ")".
	    return CLASSNAME + "(" + AttributeContainerFunctionUtility.getArgumentString(attributeIdentifier) + ")";
	}

    /**
     * Reads the current externalization version, called from
     * {@link #readVersion(ACFValueOf,ObjectInput,long,boolean,boolean)}.
     *
     * @param m_input   The object input stream that contains the object to
     *                  deserialize.
     * @param m_version The external version UID of the deserialized object.
     * @param m_local   Whether or not the object being deserialized is from a
     *                  local call; if so the super class state is not read.
     * @return          Always <code>true</code>.
     * @throws IOException if a deserialization error occurs.
     * @throws ClassNotFoundException if a read object's class is not found.
     */
    private boolean readVersion_5645998640008470376L(
                                                  ObjectInput m_input,
                                                  long m_version,
                                                  boolean m_local)
        throws IOException, ClassNotFoundException 
    {       
        // m_local is true only on the nested pass, after the superclass state was already read.
        if (!m_local )
        {
            super.readExternal(m_input);
        }      
        
        // This must stay the last read, to match writeExternal.
        attributeIdentifier = (AttributeIdentifier)m_input.readObject();
                                                     
        return true;
    }
	
}
