package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;

import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.HashMap;

import org.apache.log4j.Logger;

import wt.introspection.PropertyDisplayName;
import wt.log4j.LogR;
import wt.util.WTPropertyVetoException;

/**
 * The ACFNot class represents the NOT logical operator.
 * 
 */
public final class ACFNot extends AbstractAttributeContainerFunction implements BooleanAttributeContainerFunction, InvertableAttributeContainerFunction, Serializable 
{

    private static final String CLASSNAME = ACFNot.class.getName();
	private static final Logger logger = LogR.getLogger(CLASSNAME);

	static final long serialVersionUID = 1;

    public static final long EXTERNALIZATION_VERSION_UID =
                                                    -4957429493075358656L;
    
    protected static final long OLD_FORMAT_VERSION_UID = 
                                                    -5146013790752356427L;

    public void writeExternal(ObjectOutput output)
    		                                 throws IOException
	{
    	// The version UID goes first, then the superclass state, then the argument.
    	// readVersion_4957429493075358656L reads them back in that same order.
    	output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
        output.writeObject(argument);
	}

    public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        long version = input.readLong();
        // Both flags start false because this is the top-level read, so an unrecognised UID goes
        // to the superclass.
        readVersion(this, input, version, false, false);
    }

    protected boolean readVersion(ACFNot _this,
                                  ObjectInput input, long version,
                                  boolean subVersionFromNested,
                                  boolean subVersionFromLocal)
        throws IOException, ClassNotFoundException
    {
        boolean remoteDefaultRead = false;
        
        if (version == EXTERNALIZATION_VERSION_UID)
        {
            remoteDefaultRead = readVersion_4957429493075358656L(input,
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
    
    private boolean readOldVersion(ObjectInput input,
                                   long version,
                                   boolean subVersionFromNested,
                                   boolean subVersionFromLocal)
        throws IOException, ClassNotFoundException    
    {
        boolean remoteDefaultRead = true;        
        if (version== OLD_FORMAT_VERSION_UID)
        {
            // A stream with the old-format UID holds only the argument, with no superclass state
            // before it.
            argument = (BooleanAttributeContainerFunction)input.readObject();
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
                remoteDefaultRead =
                    super.readVersion(this, input, version, false, false);
                 
                // After the superclass read, another UID for this class's own field follows in the
                // stream. The nested pass skips the superclass state.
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
	 * Get the value of argument.
	 * @return value of argument.
	 */
	
	public BooleanAttributeContainerFunction getArgument() 
	{
	    return argument;
	}	
	
	private BooleanAttributeContainerFunction argument;

	/**
	 * Constructor
	 * @param argument
	 * @throws InvalidFunctionArgumentException
	 */
	public ACFNot(BooleanAttributeContainerFunction argument) throws InvalidFunctionArgumentException {
		super();
		
		try
		{
			// A null argument is rejected here because calculate, getArgumentsRecursive and
			// cloneWithNewArguments all dereference it. The veto is rethrown as
			// InvalidFunctionArgumentException.
			argumentValidate(argument);
		} 
		catch (WTPropertyVetoException e)
		{
			logger.trace(e.getLocalizedMessage(), e);
			
			throw new InvalidFunctionArgumentException(e);
		}
		
        this.argument = argument;
	}
	
	 /**
     * Empty Constructor for externalizable instantiaton.
     */
    public ACFNot() {
        super();
    }
	
	/**
	 * Determine whether the given container is valid or not.
	 * @param attcontainer
	 * @return result is valid
	 */
	public boolean isValid(AttributeContainer attcontainer) 
	{
	    boolean answer = true;
		
	    try
	    {		
	        // Only Boolean.TRUE counts as valid. A null result and an
	        // InvalidFunctionArgumentException both give false.
	        if(!Boolean.TRUE.equals(this.calculate(attcontainer)))
	        {
	            answer = false;
	        }
	    } 
	    catch (InvalidFunctionArgumentException e)
	    {
			logger.trace(e.getLocalizedMessage(), e);
			
	        answer = false;
	    }
		
	    return answer;
	}
	
	/**
	 * Calculate the negation of the argument on the given container.
	 * @param attcontainer
	 * @throws InvalidFunctionArgumentException
	 */
	public java.lang.Object calculate(AttributeContainer attcontainer)
    throws InvalidFunctionArgumentException {
        return calculate(attcontainer, null);
	}
	
	/**
	 * Calculate the negation of the argument on the given container.
	 * @param attcontainer
	 * @param associationid
	 * @throws InvalidFunctionArgumentException
	 */
    public java.lang.Object calculate(AttributeContainer attcontainer, AssociationIdentifier associationid)
        throws InvalidFunctionArgumentException
    {
        Boolean answer = null;

        java.lang.Object possible_boolean = argument.calculate(attcontainer, associationid);
        // Any non-Boolean result, null included, is logged and gives a null answer instead of a
        // boolean.
        if (possible_boolean instanceof Boolean)
        {
            // TRUE becomes FALSE and FALSE becomes TRUE.
            answer = !((Boolean)possible_boolean);
        }
        else
        {
            logger.error("argument." +
                                         "calculate() returned non-Boolean " +
                                         "object. Using null");
        }

        return answer;
    }
	
	/**
	 * Get the arguments of the function as an array.
	 * @return array of function arguments
	 */
	public java.lang.Object[] getArguments() {
		java.lang.Object [] arguments = {argument};
		return arguments;
	}	
	
        @Override
        public Object getPrimaryArgument()
        {
            return argument;
        }
            
	/**
	 * Get the arguments recursively, meaning that if an argument is a function itself, also use its arguments, and so on.
	 * @return array of recursive function arguments
	 */
	public java.lang.Object[] getArgumentsRecursive() {
		// NOT adds no arguments of its own, so the recursive arguments are exactly those of the
		// operand.
		return argument.getArgumentsRecursive();
	}
	
	/**
	 * Determines if two functions are 'logically equivalent'.  A logically equivalent function means that it calculates in
	 * the same manner as the other, but does not necessarily have to be equal on an object level.
	 * @param obj object to compare to
	 * @return true if two are logically equivalent, false otherwise
	 */
	public boolean equals(Object obj) {
	  if (obj == this) return true;
	  if (!(obj instanceof ACFNot)) return false;
	  ACFNot entity = (ACFNot)obj;
	  // Two NOTs are equal exactly when their operands are equal.
	  return argument == null ? entity.argument == null : argument.equals(entity.argument);
	}
	
	/**
	 * Returns a hashcode value based on its logical equivalence.
	 * @return hashcode
	 */
	public int hashCode() {
	  // A null argument hashes to 5501 + 17*5799 = 104084.
	  return 5501 + 17 * (argument == null ? 5799 : argument.hashCode());
	}
	
	/**
	 * Return a copy of the function with new identifiers and constants passed in.
	 * @param map map of old identifiers to new ones
	 * @return copy of function with new arguments
	 * @throws InvalidFunctionArgumentException
	 */
	public AttributeContainerFunction cloneWithNewArguments(HashMap map) 
        throws InvalidFunctionArgumentException {
        // The copy goes through the validating constructor, so a null clone of the argument throws
        // InvalidFunctionArgumentException.
        return new ACFNot((BooleanAttributeContainerFunction)argument.cloneWithNewArguments(map));
	}
	
	/**
	 * Read in this object from a string.  The format should be the class name followed by
	 * the argument in parentheses.
	 * @param aString string to read in representation from
	 * @return function given from string
	 * @throws InvalidFunctionArgumentException
	 */
	public AttributeContainerFunction valueOf(String aString) throws InvalidFunctionArgumentException {
	    if (! aString.startsWith(CLASSNAME + "(") || ! aString.endsWith(")"))
	        throw new InvalidFunctionArgumentException();
	    // The interior drops the class name, the opening parenthesis and the last character.
	    // valueOf then replaces this instance's argument and returns this instance.
	    String interior = aString.substring(CLASSNAME.length()+1, aString.length() - 1);	    
	    argument = (BooleanAttributeContainerFunction)AttributeContainerFunctionUtility.argValueOf(interior);
	    return this;
	}
	
	/**
	 * Gets a string representation of this object.
	 * @return string representation
	 */
	public String toString()
	{
	    return CLASSNAME + "(" + AttributeContainerFunctionUtility.getArgumentString(argument) + ")";
	}

	/**
	 * Get the inverse of the function.
	 * @return inverse of the function
	 */
	public AttributeContainerFunction getInverse() {
		// The inverse of NOT is the operand itself, the same instance, not a copy.
		return argument;
	}
	
    /**
     * Reads the current externalization version, called from
     * {@link #readVersion(ACFNot,ObjectInput,long,boolean,boolean)}.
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
    private boolean readVersion_4957429493075358656L(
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
        
        argument = (BooleanAttributeContainerFunction)m_input.readObject();
                                                     
        return true;
    }	
    
    private void argumentValidate(BooleanAttributeContainerFunction argument)
	    throws WTPropertyVetoException
	{        
		if(argument == null)
		{
		    // The veto names the "argument" property for display, and the event carries both the
		    // current and the proposed value.
		    Object[] args = {new PropertyDisplayName(CLASSNAME,"argument")};
			
		    throw new WTPropertyVetoException 
		            ("com.lorlevik.core.meta.container.common.ConstraintDisplayNamesRB",
		             "98",
		             args,
		             new PropertyChangeEvent(this, "argument", this.argument, 
		                                     argument));
		}                
	}

}
