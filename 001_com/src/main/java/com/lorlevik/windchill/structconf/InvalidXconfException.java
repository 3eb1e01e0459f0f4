/*
 * Exception that carries the XconfAnalysis explaining why the xconfs are invalid. Its message is a
 * fixed localized text. getFullMessage renders the analysis's warnings followed by its errors, and
 * both printStackTrace overrides print that text ahead of the normal trace.
 */
package com.lorlevik.windchill.structconf;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * StructConfManager exception thrown when the xconfs are not valid.
 * This has more detail than just a message string.
 */
public class InvalidXconfException extends PropagationException {

    static final Logger log = Logger.getLogger(InvalidXconfException.class);
    
    private XconfAnalysis xconfAnalysis_;

    InvalidXconfException(XconfAnalysis xconfAnalysis) {

        super(LocaleUtilities.localize(structconfResource.class, "81", null));
        xconfAnalysis_ = xconfAnalysis;
    }

    public XconfAnalysis getXconfAnalysis() {
        return xconfAnalysis_;
    }

    /**
     * Warnings are written before errors into an in-memory writer, which is flushed before its
     * contents are returned as one string.
     */
    public String getFullMessage() {
        
        StringWriter buffer = new StringWriter();
        PrintWriter writer = new PrintWriter(buffer, false);
        xconfAnalysis_.writeWarnings(writer);
        xconfAnalysis_.writeErrors(writer);
        writer.flush();
        return buffer.toString();
    }

    /**
     * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
     */
    public void printStackTrace(PrintStream s) {
        // The lock on the stream keeps the analysis text and the trace together when other threads
        // that also lock the stream print to it.
        synchronized (s) {
            s.println(getFullMessage());
            super.printStackTrace(s);
        }
    }

    /**
     * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
     */
    public void printStackTrace(PrintWriter s) {
        // Same as the PrintStream variant, for writers.
        synchronized (s) {
            s.println(getFullMessage());
            super.printStackTrace(s);
        }
    }
}
