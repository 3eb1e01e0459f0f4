package com.lorvitec.ieinstall;

import java.io.PrintStream;

/**
 *	This exception represents the base Exception thrown by Configuration programs.
 *	As the name indicates, this Exception represents not only itself but also a
 *	nested Exception. Messages are constructed from concatenation of these two components
 */
public class ConfigException extends Exception
{
    /**
     *	Separator constants; <code>TOSTRING_LINE_SEPARATOR</code> is used in toString().
     */
    public static String GETMESSAGE_LINE_SEPARATOR = " ";
    /**
     * Read once at class load, so output uses the platform's line separator.
     */
    public static String TOSTRING_LINE_SEPARATOR = System.getProperty("line.separator");
    public ConfigException(){}

    private Throwable nestedThrowable;
    private boolean calledOnce;
    public ConfigException(Throwable throwable )
    {
        super();
        this.nestedThrowable = throwable;
    }

    public ConfigException(String s) {
        super(s);
    }

    public ConfigException(Throwable nestedThrowable, String message )
    {
        super(message);
        this.nestedThrowable = nestedThrowable;
    }

    /**
     * 	Get the initiating message without concatenating the nested message.
     */
    public String getmessage()
    {
          // getMessage() is not overridden here, so both calls return only this exception's own
          // message.
          return super.getMessage();
    }

    /**
     * 	Get the nested throwable if one exists. Returns null otherwise.
     */
    public Throwable getNestedThrowable()
    {
          return nestedThrowable;
    }

    public void printStackTrace()
    {
        // Routes through the PrintStream overload, so the no-argument call also prints the nested
        // trace instead of this one.
        this.printStackTrace( System.err );
    }

	/**
	 * prints the stack trace for this throwable to a given print stream. If instance has no nested
	 * exception/throwable, the stack trace for itself is printed, otherwise the nested throwable's stack
	 * trace is printed.
	 */
	public void printStackTrace(PrintStream ps)
	{
        Throwable nested = this.getNestedThrowable();
        if( nested ==null)
		{
            super.printStackTrace( ps );      
		}
		else
		{
            // Ensure integrity within the scope of the printing
            synchronized ( ps )
			{
				// Locking the stream keeps other threads that also lock it from interleaving
				// output with this trace.
				nested.printStackTrace(ps);
			}
		}
	}

    /**
     * 	Returns a String representation of this object, consisting of the initiating message followed
     * 	by the string representation of the nested throwable(if one exists). Message and  
     * 	nested message will be separated by <code>TOSTRING_LINE_SEPARATOR</code>.
     */
    public String toString() {
         return toString( true );
    }
    
    /**
     * 	Returns a String representation of this object, consisting of the initiating message followed
     * 	by the string representation of the nested throwable(if one exists and should be displayed). 
     * 	Message and nested message will be separated by <code>TOSTRING_LINE_SEPARATOR</code> if nested message should be displayed
	 *
     * 	@param shouldDisplayNested set to true if the string representation of the nested throwable should 
     * 	be included.
     */
    public String toString(boolean shouldDisplayNested) {
		String message = null;
		String existingMessage = super.getMessage();
        // An empty message is treated like no message, leaving message null.
        if (existingMessage != null && existingMessage.length() > 0) {
            message = existingMessage;
        }

        try
		{
            if (shouldDisplayNested)
			{
                Throwable nested = this.getNestedThrowable();
                if(nested !=null)
				{
                     message = (message == null ? "" : message + TOSTRING_LINE_SEPARATOR) + nested.toString();
                }
            }
        }
		catch (VirtualMachineError vme){}

        // Null when there is no message and the nested part is absent or suppressed.
        return message;
    }
}
