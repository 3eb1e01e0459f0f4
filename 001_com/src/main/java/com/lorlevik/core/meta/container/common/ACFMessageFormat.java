package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationIdentifier;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Class ACFMessageFormat
 * 
 */
public final class ACFMessageFormat extends AbstractAttributeContainerFunction
		implements Serializable {

    private static final String CLASSNAME = ACFMessageFormat.class.getName();

	static final long serialVersionUID = 1;

    public static final long EXTERNALIZATION_VERSION_UID =
                                              -7795923127829511002L;    

    protected static final long OLD_FORMAT_VERSION_UID = 
                                              3212062426760691896L;

     public void writeExternal(ObjectOutput output)
    		                                 throws IOException
	{
    	// The version UID goes first so readExternal can choose the read path before it consumes
    	// anything else. After it come the superclass state, then left, then right, and
    	// readVersion_7795923127829511002L reads them back in that same order.
    	output.writeLong(EXTERNALIZATION_VERSION_UID);
        super.writeExternal(output);
    	output.writeObject(left_argument);
        output.writeObject(right_argument);
	}

     public void readExternal(ObjectInput input)
        throws IOException, ClassNotFoundException
    {
        long version = input.readLong();
        // Both flags start false because this is the top-level read, so an unrecognised UID is
        // passed to the superclass instead of being rejected.
        readVersion(this, input, version, false, false);       
    }

    protected boolean readVersion(ACFMessageFormat _this,
                                  ObjectInput input, long version,
                                  boolean subVersionFromNested,
                                  boolean subVersionFromLocal)
        throws IOException, ClassNotFoundException
    {
        boolean remoteDefaultRead = false;
        
        // Only the current UID takes the direct path. Every other value, including the old-format
        // UID, goes to readOldVersion.
        if (version == EXTERNALIZATION_VERSION_UID)
        {
            remoteDefaultRead = readVersion_7795923127829511002L(input,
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
        // A stream with the old-format UID holds just the two arguments, with no superclass state
        // before them.
        if (version== OLD_FORMAT_VERSION_UID)
        {
            left_argument = input.readObject();
            right_argument = input.readObject();
        }         
        else
        {
            // This flag is true only on the nested pass after a second UID was read. A UID still
            // unmatched at that point has no known layout, so the read fails rather than
            // misreading the stream.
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
                 
                // Once the superclass has read its part, the stream carries another UID for this
                // class's own fields. The nested call passes subVersionFromLocal as true, so that
                // pass skips the superclass state.
                if (remoteDefaultRead && !subVersionFromNested)
                {
                        // read the next version UID from the stream and
                        // continue reading with it
                        if (version != AbstractAttributeContainerFunction.EXTERNALIZATION_VERSION_UID)
                        {
                            version = input.readLong();
                            
                            // The result of this nested call is discarded, so the value returned
                            // here is the superclass read result.
                            readVersion(this, input, version, false, true);
                        }
                }
            }
        }
        return remoteDefaultRead;
    }       
    
    /**
	 * Get the value of left_argument.
	 * @return value of left_argument.
	 */
	public java.lang.Object getLeft_argument() 
	{
	    return left_argument;
	}
	
	/**
	 * Get the value of right_argument.
	 * @return value of right_argument.
	 */
	public java.lang.Object getRight_argument() 
	{
	    return right_argument;
	}
	
	private Object left_argument;
	private Object right_argument;

	/**
	 * Constructor
	 * @param left_argument
	 * @param right_argument
	 */
	public ACFMessageFormat(java.lang.Object left_argument, java.lang.Object right_argument) {
		super();
		this.left_argument = left_argument;
		this.right_argument = right_argument;
	}
	
	/**
	 * Constructor. Fills the right_argument array with arg1 and arg2.
	 * @param left_argument
	 * @param arg1
	 * @param arg2
	 */
	public ACFMessageFormat(java.lang.Object left_argument, java.lang.Object arg1, java.lang.Object arg2) {
		// Each multi-argument constructor stores right_argument as an Object[] with exactly one
		// slot per argument, in order, so arg1 sits at index 0.
		this(left_argument, new Object[2]);
		((Object[])right_argument)[0] = arg1;
		((Object[])right_argument)[1] = arg2;
	}
	
	/**
	 * Constructor. Fills the right_argument array with arg1, arg2 and arg3.
	 * @param left_argument
	 * @param arg1
	 * @param arg2
	 * @param arg3
	 */
	public ACFMessageFormat(java.lang.Object left_argument, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3) {
		this(left_argument, new Object[3]);
		((Object[])right_argument)[0] = arg1;
		((Object[])right_argument)[1] = arg2;
		((Object[])right_argument)[2] = arg3;
	}
	
	/**
	 * Constructor. Fills the right_argument array with arg1, arg2, arg3 and arg4.
	 * @param left_argument
	 * @param arg1
	 * @param arg2
	 * @param arg3
	 * @param arg4
	 */
	public ACFMessageFormat(java.lang.Object left_argument, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, java.lang.Object arg4) {
		this(left_argument, new Object[4]);
		((Object[])right_argument)[0] = arg1;
		((Object[])right_argument)[1] = arg2;
		((Object[])right_argument)[2] = arg3;
		((Object[])right_argument)[3] = arg4;
	}
	
	/**
	 * Constructor. Fills the right_argument array with arg1, arg2, arg3, arg4 and arg5.
	 * @param left_argument
	 * @param arg1
	 * @param arg2
	 * @param arg3
	 * @param arg4
	 * @param arg5
	 */
	public ACFMessageFormat(java.lang.Object left_argument, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, java.lang.Object arg4, java.lang.Object arg5) {
		this(left_argument, new Object[5]);
		((Object[])right_argument)[0] = arg1;
		((Object[])right_argument)[1] = arg2;
		((Object[])right_argument)[2] = arg3;
		((Object[])right_argument)[3] = arg4;
		((Object[])right_argument)[4] = arg5;
	}
	
	/**
	 * Constructor. Fills the right_argument array with arg1, arg2, arg3, arg4, arg5 and arg6.
	 * @param left_argument
	 * @param arg1
	 * @param arg2
	 * @param arg3
	 * @param arg4
	 * @param arg5
	 * @param arg6
	 */
	public ACFMessageFormat(java.lang.Object left_argument, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, java.lang.Object arg4, java.lang.Object arg5, java.lang.Object arg6) {
		this(left_argument, new Object[6]);
		((Object[])right_argument)[0] = arg1;
		((Object[])right_argument)[1] = arg2;
		((Object[])right_argument)[2] = arg3;
		((Object[])right_argument)[3] = arg4;
		((Object[])right_argument)[4] = arg5;
		((Object[])right_argument)[5] = arg6;
	}
	
	/**
	 * Constructor. Fills the right_argument array with arg1, arg2, arg3, arg4, arg5, arg6 and arg7.
	 * @param left_argument
	 * @param arg1
	 * @param arg2
	 * @param arg3
	 * @param arg4
	 * @param arg5
	 * @param arg6
	 * @param arg7
	 */
	public ACFMessageFormat(java.lang.Object left_argument, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, java.lang.Object arg4, java.lang.Object arg5, java.lang.Object arg6, java.lang.Object arg7) {
		this(left_argument, new Object[7]);
		((Object[])right_argument)[0] = arg1;
		((Object[])right_argument)[1] = arg2;
		((Object[])right_argument)[2] = arg3;
		((Object[])right_argument)[3] = arg4;
		((Object[])right_argument)[4] = arg5;
		((Object[])right_argument)[5] = arg6;
		((Object[])right_argument)[6] = arg7;
	}
	
	/**
	 * Constructor. Fills the right_argument array with arg1, arg2, arg3, arg4, arg5, arg6, arg7 and arg8.
	 * @param left_argument
	 * @param arg1
	 * @param arg2
	 * @param arg3
	 * @param arg4
	 * @param arg5
	 * @param arg6
	 * @param arg7
	 * @param arg8
	 */
	public ACFMessageFormat(java.lang.Object left_argument, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, java.lang.Object arg4, java.lang.Object arg5, java.lang.Object arg6, java.lang.Object arg7, java.lang.Object arg8) {
		this(left_argument, new Object[8]);
		((Object[])right_argument)[0] = arg1;
		((Object[])right_argument)[1] = arg2;
		((Object[])right_argument)[2] = arg3;
		((Object[])right_argument)[3] = arg4;
		((Object[])right_argument)[4] = arg5;
		((Object[])right_argument)[5] = arg6;
		((Object[])right_argument)[6] = arg7;
		((Object[])right_argument)[7] = arg8;
	}
	
	/**
	 * Constructor. Fills the right_argument array with arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8 and arg9.
	 * @param left_argument
	 * @param arg1
	 * @param arg2
	 * @param arg3
	 * @param arg4
	 * @param arg5
	 * @param arg6
	 * @param arg7
	 * @param arg8
	 * @param arg9
	 */
	public ACFMessageFormat(java.lang.Object left_argument, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, java.lang.Object arg4, java.lang.Object arg5, java.lang.Object arg6, java.lang.Object arg7, java.lang.Object arg8, java.lang.Object arg9) {
		this(left_argument, new Object[9]);
		((Object[])right_argument)[0] = arg1;
		((Object[])right_argument)[1] = arg2;
		((Object[])right_argument)[2] = arg3;
		((Object[])right_argument)[3] = arg4;
		((Object[])right_argument)[4] = arg5;
		((Object[])right_argument)[5] = arg6;
		((Object[])right_argument)[6] = arg7;
		((Object[])right_argument)[7] = arg8;
		((Object[])right_argument)[8] = arg9;
	}
	
	/**
	 * Constructor. Fills the right_argument array with arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9 and arg10.
	 * @param left_argument
	 * @param arg1
	 * @param arg2
	 * @param arg3
	 * @param arg4
	 * @param arg5
	 * @param arg6
	 * @param arg7
	 * @param arg8
	 * @param arg9
	 * @param arg10
	 */
	public ACFMessageFormat(java.lang.Object left_argument, java.lang.Object arg1, java.lang.Object arg2, java.lang.Object arg3, java.lang.Object arg4, java.lang.Object arg5, java.lang.Object arg6, java.lang.Object arg7, java.lang.Object arg8, java.lang.Object arg9, java.lang.Object arg10) {
		this(left_argument, new Object[10]);
		((Object[])right_argument)[0] = arg1;
		((Object[])right_argument)[1] = arg2;
		((Object[])right_argument)[2] = arg3;
		((Object[])right_argument)[3] = arg4;
		((Object[])right_argument)[4] = arg5;
		((Object[])right_argument)[5] = arg6;
		((Object[])right_argument)[6] = arg7;
		((Object[])right_argument)[7] = arg8;
		((Object[])right_argument)[8] = arg9;
		((Object[])right_argument)[9] = arg10;
	}
	
	 /**
     * Empty Constructor for externalizable instantiaton.
     */
    public ACFMessageFormat() {
        // Both arguments stay null until readExternal or valueOf sets them.
        super();
    }
	
	/**
	 * Calculate the function on the given container.
	 * @param attcontainer
	 * @throws InvalidFunctionArgumentException
	 */
	public java.lang.Object calculate(AttributeContainer attcontainer)
    throws InvalidFunctionArgumentException {
        // The single-argument form calculates with no association identifier.
        return calculate(attcontainer, null);
	}
	
	/**
	 * Calculate the function on the given container.
	 * @param attcontainer
	 * @param associationid
	 * @throws InvalidFunctionArgumentException
	 */
	public java.lang.Object calculate(AttributeContainer attcontainer, AssociationIdentifier associationid)
    throws InvalidFunctionArgumentException {

        // With no left argument there is no pattern to format, so the result is null.
        if (left_argument == null) {
            return null;
        }

        // A null container gives a null result, even when both arguments are constants.
        if (attcontainer == null) {
            return null;
        }
        
        Object left_value = null;
        Object right_value = null;

        if (left_argument != null) {
            // A left argument that resolves to null ends the calculation with a null result.
            left_value = AttributeContainerFunctionUtility.resolveArgument(attcontainer, associationid, left_argument);

            // make sure it's not null
            if (left_value == null) {
                return null;
            }
        }

        if (right_argument != null) {

            // Unlike the left side, an unresolved right argument does not stop formatting. It is
            // replaced by an empty string below.
            right_value = AttributeContainerFunctionUtility.resolveArgument(attcontainer, associationid, right_argument);

            // make sure right value is not null
            if(right_value == null) {
                // resolveArgument() returned null - convert to blank
                right_value = "";
            }
        }

        // prep and format the message
        // case 1: left is array
        if( left_value instanceof Object[] ) {

            // Each pattern in the left array gets one output string, and every pattern is
            // formatted with the same arguments. For example, left {"{0} kg", "{0} lb"} with right
            // "5" gives {"5 kg", "5 lb"}.
            String[] ret = new String[((Object[])left_value).length];

            // case 1a: left array, right array			
            if( right_value instanceof Object[] ) {			
                // Each left element's toString() is used as the pattern, so every element of the
                // left array must be non-null.
                for(int i=0; i < ((Object[])left_value).length; i++)
                    ret[i] = MessageFormat.format(((Object[])left_value)[i].toString(), (Object[])right_value);
            }
            // case 1b: left array, right single object --> convert 
            else {
                // A single right value becomes argument {0} for every pattern in the left array.
                Object[] argArray = {right_value};
                for(int i=0; i < ((Object[])left_value).length; i++)
                    ret[i] = MessageFormat.format(((Object[])left_value)[i].toString(), argArray);            
            }

            return ret;
        }
        // case 2: right is array, left is single object
        else if( right_value instanceof Object[] ) {
            // A right array supplies positional arguments {0}, {1} and so on. For example,
            // "{0}-{1}" with {"A", "B"} gives "A-B".
            return MessageFormat.format(left_value.toString(), (Object[])right_value);
        }
        // case 3: right single object, left is single object --> convert 
        else {
            // A single right value fills only {0}. MessageFormat prints an unfilled placeholder
            // such as {1} as is, and a null value as "null".
            Object[] argArray = {right_value};
            return MessageFormat.format(left_value.toString(), argArray);
        }
	}
	
	/**
	 * Get the arguments of the function as an array.
	 * @return array of function arguments
	 */
	public java.lang.Object[] getArguments() {
	  // The result always has exactly two entries, and either may be null. An Object[] right
	  // argument counts as one entry and is not expanded.
	  Object[] arguments = new Object[2];
	
	  arguments[0] = left_argument;
	  arguments[1] = right_argument;
	  return arguments;
	}
	
        
    public Object getPrimaryArgument()
    {
        return left_argument;
    }    

	/**
	 * Get the arguments recursively, meaning that if an argument is a function itself, also use its arguments, and so on.
	 * @return array of recursive function arguments
	 */
	public java.lang.Object[] getArgumentsRecursive() {
        // FIXME: this is not accounting for dups
        ArrayList arrayList = new ArrayList();
        // Function arguments are replaced by their own recursive arguments, and arrays are
        // flattened first. Any other value, including null, is added as a single entry.
        if (left_argument instanceof AttributeContainerFunction) {
            arrayList.addAll(Arrays.asList(((AttributeContainerFunction)left_argument).getArgumentsRecursive()));
        } else if (left_argument instanceof Object[]) {
            Object[] leftArray = AttributeContainerFunctionUtility.flattenArray((Object[])left_argument);
            for (int i=0; i<leftArray.length; i++) {
                if (leftArray[i] instanceof AttributeContainerFunction) {
                    arrayList.addAll(Arrays.asList(((AttributeContainerFunction)leftArray[i]).getArgumentsRecursive()));
                } else {
                    arrayList.add(leftArray[i]);
                }
            }
        } else {
            arrayList.add(left_argument);
        }
        if (right_argument instanceof AttributeContainerFunction) {
            arrayList.addAll(Arrays.asList(((AttributeContainerFunction)right_argument).getArgumentsRecursive()));
        } else if (right_argument instanceof Object[]) {
            Object[] rightArray = AttributeContainerFunctionUtility.flattenArray((Object[])right_argument);
            for (int i=0; i<rightArray.length; i++) {
                if (rightArray[i] instanceof AttributeContainerFunction) {
                    arrayList.addAll(Arrays.asList(((AttributeContainerFunction)rightArray[i]).getArgumentsRecursive()));
                } else {
                    arrayList.add(rightArray[i]);
                }
            }
        } else {
            arrayList.add(right_argument);
        }
        return arrayList.toArray();
	}
	
	/**
	 * Determines if two functions are 'logically equivalent'.  A logically equivalent function means that it calculates in
	 * the same manner as the other, but does not necessarily have to be equal on an object level.
	 * @param obj object to compare to
	 * @return true if two are logically equivalent, false otherwise
	 */
	public boolean equals(Object obj) {
	  if (obj == this)
	  return true;
	
	  if (!(obj instanceof ACFMessageFormat))
	  return false;
	
	  ACFMessageFormat entity = (ACFMessageFormat)obj;
	  // Equality depends only on the two arguments, compared through objectEquals, not on instance
	  // identity.
	  return AttributeContainerFunctionUtility.objectEquals(left_argument, entity.left_argument) && AttributeContainerFunctionUtility.objectEquals(right_argument, entity.right_argument);
	}
	
	/**
	 * Returns a hashcode value based on its logical equivalence.
	 * @return hashcode
	 */
	public int hashCode() {
	  // A null argument hashes to a fixed seed. With both arguments null the result is 1249 +
	  // 17*1447 + 23*1451 = 59221.
	  int seed1 = 1249;
	  int seed2 = 1447;
	  int seed3 = 1451;
	  return seed1 + 17 * (left_argument == null ? seed2 : left_argument.hashCode()) + 23 * (right_argument == null ? seed3 : right_argument.hashCode());
	}
	
	/**
	 * Return a copy of the function with new identifiers and constants passed in.
	 * @param map map of old identifiers to new ones
	 * @return copy of function with new arguments
	 * @throws InvalidFunctionArgumentException
	 */
	public AttributeContainerFunction cloneWithNewArguments(HashMap map) throws InvalidFunctionArgumentException {
        // This builds a new instance and leaves this one unchanged.
        return new ACFMessageFormat(
                AttributeContainerFunctionUtility.cloneAndMapArgument(map, left_argument),
                AttributeContainerFunctionUtility.cloneAndMapArgument(map, right_argument));
	}
	
	/**
	 * Read in this object from a string.  The format should be the class name followed by
	 * the two arguments in parentheses, separated by a comma.
	 * @param aString string to read in representation from
	 * @return function given from string
	 * @throws InvalidFunctionArgumentException
	 */
	public AttributeContainerFunction valueOf(String aString) throws InvalidFunctionArgumentException
	 {
	    // valueOf overwrites this instance's arguments and returns this instance, not a new
	    // object.
	    if (! aString.startsWith(CLASSNAME + "(") || ! aString.endsWith(")"))
	        throw new InvalidFunctionArgumentException();
	
	    int left_comma;
	
	    // The interior drops the class name, the opening parenthesis and the last character, so
	    // the input must end with ")". For example, CLASSNAME + "(a,b)" gives "a,b".
	    String interior = aString.substring(CLASSNAME.length()+1, aString.length() - 1);	    
	    left_comma = interior.indexOf(",");
	    
	    // The split is at the first comma, so the left part must be non-empty. Everything after
	    // that comma, including any further commas, becomes the right argument string.
	    if (left_comma > 0)
	    {
	        String left_argument_string = interior.substring(0, left_comma);
	        String right_argument_string = interior.substring(left_comma + 1);	        	       
	        left_argument = AttributeContainerFunctionUtility.argValueOf(left_argument_string);
	        right_argument = AttributeContainerFunctionUtility.argValueOf(right_argument_string);
	        return this;
	    } 
	    else
	        throw new InvalidFunctionArgumentException();
		}
	
	/**
	 * Gets a string representation of this object.
	 * @return string representation
	 */
	public String toString()
	{
	    // The output keeps the layout valueOf reads: class name, "(", left, ",", right, ")".
	    return CLASSNAME + "(" + AttributeContainerFunctionUtility.getArgumentString(left_argument)
	        + "," + AttributeContainerFunctionUtility.getArgumentString(right_argument) + ")";
	}

    /**
     * Reads the current externalization version, called from
     * {@link #readVersion(ACFMessageFormat,ObjectInput,long,boolean,boolean)}.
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
    private boolean readVersion_7795923127829511002L(
                                                  ObjectInput m_input,
                                                  long m_version,
                                                  boolean m_local)
        throws IOException, ClassNotFoundException 
    {        
        // m_local is true only on the nested pass, after the superclass state has already been
        // consumed. Reading it again would swallow the argument objects.
        if (!m_local )
        {
            super.readExternal(m_input);
        }      
        
         // The read order must match writeExternal: left, then right.
         left_argument = m_input.readObject();
         right_argument = m_input.readObject();
                                                     
        return true;
    }
	
}
