/*
 * Supplies English descriptions for the DirContextWrapperMBean getters as a list resource bundle,
 * each key being the getter's method name followed by __descr.
 */
package com.lorvitec.jndi;

import java.util.ListResourceBundle;

public class DirContextWrapperMBeanResource extends ListResourceBundle
{
    /**
     * Each row pairs a key with its text; row order does not matter, since ListResourceBundle
     * looks entries up by key.
     */
    static final Object[][] contents =
    {
        //
        // getters
        //
        { "getAction__descr", "Action associated with context." },
        { "getDescription__descr", "Context description" },
        { "getElapsedTotalSeconds__descr",
            "Total time spent (in seconds) processing the context request." },
        { "getExceptionClass__descr", "Class of exception if an error occurred." },
        { "getExceptionMessage__descr", "The resulting exception message if an error occurred." },
        { "getExceptionStackTrace__descr", "Exception stack trace if an error occurred." },
        { "getId__descr", "Thread id." },
        { "getObject__descr", "Object acted upon." },
        { "getServiceName__descr", "Service name associated with context." },
        { "getStartTime__descr", "Context start timestamp." },
        { "isError__descr", "Indicates whether the context resulted in an error." }
    };

    @Override
    public Object[][] getContents ()
    {
        // Hands back the shared static array itself, not a copy.
        return contents;
    }
}
