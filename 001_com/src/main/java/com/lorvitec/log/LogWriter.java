package com.lorvitec.log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * The log of a LorviTec service. Messages carry a level name ("debug", "info", "error"):
 * they go to the log file given at construction or, without a file, to the log4j logger of the
 * service. The public verbose flags tell callers which levels are written; they start from the
 * level of that log4j logger.
 */
public class LogWriter {

    /** The log the classes of the service write to. */
    public static LogWriter log = new LogWriter( null, null );

    public boolean verboseDebug;
    public boolean verboseInfo;
    public boolean verboseError;

    private final String serviceName;
    private final Logger logger;
    private PrintWriter file;

    /**
     * @param fileName The log file to append to, or null to log through log4j.
     * @param serviceName The service whose log this is, or null.
     */
    public LogWriter( String fileName, String serviceName ) {
        this.serviceName = serviceName;
        logger = LogR.getLogger( ( serviceName != null ) ? LogWriter.class.getName() + "." + serviceName
                                                          : LogWriter.class.getName() );
        verboseDebug = logger.isDebugEnabled();
        verboseInfo = logger.isInfoEnabled();
        verboseError = logger.isEnabledFor( Level.ERROR );
        if ( fileName != null ) {
            try {
                file = new PrintWriter( new FileWriter( fileName, true ), true );
            }
            catch ( IOException e ) {
                logger.error( "cannot open log file " + fileName, e );
            }
        }
    }

    /** Makes the given log the one the classes of the service write to. */
    public static void setLog( LogWriter logWriter ) {
        LogWriter old = log;
        log = logWriter;
        if ( old != null && old != logWriter && old.file != null )
            old.file.close();
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Writes a message, or the stack trace of a Throwable, at the given level.
     */
    public void println( String level, Object message ) {
        if ( message instanceof Throwable ) {
            print( level, (Throwable)message );
            return;
        }
        if ( file != null )
            file.println( new Date() + " " + level + ": " + message );
        else
            logger.log( toLevel( level ), message );
    }

    /** Writes the stack trace of a Throwable at the given level. */
    public void print( String level, Throwable t ) {
        if ( file != null ) {
            StringWriter sw = new StringWriter();
            t.printStackTrace( new PrintWriter( sw ) );
            file.println( new Date() + " " + level + ": " + sw );
        }
        else
            logger.log( toLevel( level ), t.toString(), t );
    }

    private static Level toLevel( String level ) {
        return Level.toLevel( level, Level.INFO );
    }
}
