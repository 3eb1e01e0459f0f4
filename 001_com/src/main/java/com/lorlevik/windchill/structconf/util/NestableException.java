package com.lorlevik.windchill.structconf.util;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.apache.log4j.Logger;

/** A generic error exception class that allows exceptions to be nested within
  * other exceptions.
**/

public class NestableException extends Exception
{
    protected NestableException(String message)
    { super(message); }

    /**
     * The cause is kept in this class's own field, and getCause is overridden to return it.
     */
    protected NestableException(String message, Throwable cause)
    {
        this(message);
        throwable_ = cause;
    }

    protected NestableException(Throwable cause)
    {
        // The message is copied from the cause, so cause must not be null.
        this(cause.getMessage());
        throwable_ = cause;
    }

    /** Retrieves the exception that caused this exception, if any was provided.
      *
      * @return	The exception that caused this one if provided, null otherwise.
    **/

    public Throwable getCause()
    {
        return throwable_;
    }

    /**
     * Recurses through nested NestableExceptions, giving text such as "A caused by: B caused by:
     * C".
     */
    public String getFullMessage()
    {
        if (throwable_ != null)
        {
            return LocaleUtilities.localize(utilResource.class, utilResource.EXCEPT_CAUSEDBY_EXCEPT, new Object[]{
                getMessage(),
                (throwable_ instanceof NestableException ? ((NestableException)throwable_).getFullMessage() : throwable_.getMessage())
            });
        }
        else
        {
            return getMessage();
        }
    }

    /**
     * Throwable.printStackTrace() goes through the PrintStream overload below, so the cause is
     * printed too.
     */
    public void printStackTrace()
    { synchronized(System.err) { super.printStackTrace(); } }

    /**
     * Holding the stream's lock keeps this trace and its cause together when other threads print
     * to the same stream.
     */
    public void printStackTrace(PrintStream s)
    {
        synchronized(s)
        {
            super.printStackTrace(s);
        }
    }

    public void printStackTrace(PrintWriter s)
    {
        synchronized(s)
        {
            super.printStackTrace(s);
        }
    }

    /*************************************************************************
    ** Members
    *************************************************************************/

    private Throwable throwable_ = null;

    static final Logger log = Logger.getLogger(NestableException.class);
}
