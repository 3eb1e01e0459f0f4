package com.lorlevik.windchill.structconf.util;

import java.io.PrintStream;
import java.text.MessageFormat;

/** Provides a centralized means for processing verbosity in classes.
**/

public final class Verbosity
{
    private Verbosity() {}

    /*************************************************************************
    ** Thread-dependent Verbosity Management
    *************************************************************************/

    /** Default (no) verbosity.
    **/

    public static int DEFAULT = 0;

    /** Some information output.
    **/

    public static int VERBOSE = 1;

    /** Maximum verbosity. */

    public static int DEBUG_VERBOSE = 2;

    /** Set the verbosity level. This level is set in a InheritableThreadLocal,
      * so if they thread starts any other threads while this value is set, the
      * other threads will also have the same verbosity level. However, if this
      * verbosity is changed, the change is local to the thread.
      *
      * The default verbosity is Verbosity.DEFAULT which is 0.
      *
      * @param	verbosity	The Verbosity value to set.
    **/

    public static final void setVerbosity(int verbosity)
    {
        // Only 0 through 2 are accepted; anything else throws IllegalArgumentException.
        if (verbosity < DEFAULT || verbosity > DEBUG_VERBOSE) throw new IllegalArgumentException(LocaleUtilities.localize(utilResource.class, utilResource.BAD_VERBOSE_LEVEL, new Object[]{new Integer(verbosity), new Integer(DEFAULT), new Integer(DEBUG_VERBOSE)}));

        // The change applies to this thread and to threads it starts afterwards, not to already
        // running threads.
        verbosity_.set(new Integer(verbosity)); 
    }

    /** An get the verbosity of the current thread. By default, thread objects
      * inherit the parent thread's verbosity level.
      *
      * @return		The Verbosity level.
    **/

    private static final int getVerbosity()
    { return verbosity_.get().intValue(); }

    /** @return true is the verbosity is set to at least Verbosity.VERBOSE.
     */

    public static final boolean verbose() 
    { return getVerbosity() >= VERBOSE; }

    /** @return true is the verbosity is set to at least Verbosity.DEBUG_VERBOSE.
     */

    public static final boolean debugVerbose() 
    { return getVerbosity() >= DEBUG_VERBOSE; }

    /**
     * Threads with no ancestor setting start at 0. A child copies its parent's value when it is
     * created.
     */
    private final static InheritableThreadLocal<Integer> verbosity_ = new InheritableThreadLocal<Integer>()
        { public Integer initialValue() { return new Integer(0); } };

    /*************************************************************************
    ** Multi-Verbosity Level Utilities
    *************************************************************************/

    private static String getMessage(Throwable throwable)
    {
        String message;
        if (throwable instanceof NestableException)
        { message = ((NestableException)throwable).getFullMessage(); }
        else
        { message = throwable.getMessage(); }

        return message;
    }

    /** Inform informative information.
      */

    public static final void informAlways(String message)
    { System.out.println(message); }

    /** Inform informative information.
      */

    public static final void inform(String message)
    { if (verbose()) { System.out.println(message); } }

    /** Inform informative information.
      */

    public static final void inform(String[] messages)
    {
        // Holding System.out's lock keeps the lines together, since println locks the same stream.
        // The lock is reentrant, so the nested inform calls do not block.
        if (verbose()) 
        {
            synchronized(System.out)
            {
                for (int idx=0; idx < messages.length; ++idx)
                {
                    Verbosity.inform(messages[idx]);
                }
            }
        }
    }

/*
****************************************************************************************
** warning level messages
****************************************************************************************
*/

    /** Output a warning message.
      *
      * @param	message		The message parameter is used in the output. The
      *				standard "WARNING:" prefix is applied.
    **/

    public static final void warn(String message)
    {
        // Warnings go to System.out; errors go to System.err.
        System.out.println(LocaleUtilities.localize(utilResource.class, utilResource.WARNING, new Object[]{message}));
    }

    /** Output an array of warning messages, each one indented and
      * prefixed by "WARNING:".
      *
      * @param	messages	An array of strings to send to the output.
    **/

    public static final void warn(String[] messages)
    {
        // Locks the array, not a stream, so only callers sharing the same array are serialized.
        synchronized(messages)
        {
            String prefix = LocaleUtilities.localize(utilResource.class, utilResource.WARNING, new Object[]{""});
            System.out.println(prefix);

            for(int idx=0; idx < messages.length; ++idx)
            {
                // The three spaces indent each entry, e.g. "WARNING:    text".
                warn("   " + messages[idx]);
            }
        }
    }

    /** Output a warning with an explanation, as determined by the verbosity
      * level. If the verbosity instructs, then the full exception backtrace is
      * used. If not, then only the error message is used. The warning is
      * prefixed by the standard "WARNING:" prefix.
      *
      * @param	message		The message to use.
      * @param	throwable	The exception for which this warning is being reported.
    **/

    public static final void warn(String message, Throwable throwable)
    {
        // Exception detail goes to System.err under that stream's lock, even though the warning
        // text goes through System.out.
        synchronized(System.err)
        {
            warn(message);
            log(throwable, System.err);
        }
    }

/*
****************************************************************************************
** error level messages
****************************************************************************************
*/

    /** Output an error message.
      *
      * @param	message		The message parameter is used in the output. The
      *				standard "ERROR:" prefix is applied.
    **/

    public static final void error(String message)
    {
        System.err.println(LocaleUtilities.localize(utilResource.class, utilResource.ERROR, new Object[]{message}));
    }

    /** Output an array of error messages, each one indented and
      * prefixed by "ERROR:".
      *
      * @param	messages	An array of strings to send to the output.
    **/

    public static final void error(String[] messages)
    {
        synchronized(messages)
        {
            String prefix = LocaleUtilities.localize(utilResource.class, utilResource.ERROR, new Object[]{""});
            System.err.println(prefix);

            for(int idx=0; idx < messages.length; ++idx)
            {
                error("   " + messages[idx]);
            }
        }
    }

    /** Output an error generated by an exception, as determined by the
      * verbosity level. If the verbosity instructs, then the full exception
      * backtrace is used. If not, then only the error message is used.
      *
      * @param	throwable	The exception to be output.
    **/

    public static final void error(Throwable throwable)
    {
        log(throwable, System.err);
    }

    /** Output an error with an explanation, as determined by the verbosity
      * level. If the verbosity instructs, then the full exception backtrace is
      * used. If not, then only the error message is used. The error is
      * prefixed by the standard "ERROR:" prefix.
      *
      * @param	message		The message to use.
      * @param	throwable	The exception for which this error is being reported.
    **/

    public static final void error(String message, Throwable throwable)
    {
        synchronized(System.err)
        {
            error(message);
            log(throwable, System.err);
        }
    }

    private static final void log(Throwable throwable, PrintStream stream)
    {
        // At level 0 only one line is printed, e.g. "java.io.IOException: disk full". Any higher
        // level prints the full stack trace.
        if (getVerbosity() == 0)
        {
            String message = getMessage(throwable);
            stream.println(MessageFormat.format("{0}: {1}",new Object[]{throwable.getClass().getName(), message}));
        }
        else
        {
            throwable.printStackTrace(stream);
        }
    }
}
