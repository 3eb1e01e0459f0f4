package com.lorlevik.windchill.install.framework;

import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Implements basic message formatting functionality.
 * subclasses override the renderMessage() method to specify 
 * that rendering mechanism.
 */
public abstract class AbstractAborter implements Aborter {
	/** error log instance. */
	static final Logger log = Logger.getLogger( AbstractAborter.class );

    private VariableAccess variableAccess_;

    /**
     * Construct an aborter that uses the given variable access.
     */
    protected AbstractAborter( VariableAccess variableAccess ) {
        variableAccess_ = variableAccess;
    }
	
	/**
	 * Implementation method to actually perform the abort.
	 * @param exitCode exit code to abort the install with
	 */
	protected void abortImpl(int exitCode) {
	    System.exit(exitCode);
	}
			
    /**
     * Abort the install with the given reason
     * @param exitCode exit code to abort the install with
     */
    public final void abortInstallation(int exitCode) {
        // Uses a fixed frameworkResource key with no arguments and no throwable.
        abortInstallation(frameworkResource.class, 
			          "27", null, (Throwable) null, exitCode);
    }

    /**
     * Abort the install with the given reason
     * @param packageObj
     * @param resource the resource to lookup.
     * @param arguments the arguments to format the message with.
     * @param exitCode exit code to abort the install with
     */
    public final void abortInstallation(Object packageObj, 
                                  java.lang.String resource, 
                                  java.lang.Object[] arguments,
		                          int exitCode) {
        abortInstallation( packageObj, resource, arguments, (Throwable)null, exitCode );
    }

    /**
     * Main routine to abort the install with the given reason
     * @param packageObj
     * @param resource the resource to lookup.
     * @param arguments the arguments to format the message with.
     * @param t the throwable that was raised
     * @param exitCode exit code to abort the install with
     */
    public final void abortInstallation(Object packageObj, 
                                        java.lang.String resource, 
                                        java.lang.Object[] arguments,
			                            java.lang.Throwable t,
		   	                            int exitCode) {
	    // The locale is read first so that the reason and the heading are both localized for the
	    // installer's chosen locale.
	    Locale aLoc = variableAccess_.getLocale();

        // Logs the raw message, then the exception if any, then the exit code, before anything is
        // rendered.
        Log.logMessage(packageObj, resource, arguments);
	    if( t != null ) {
	        Log.logException( t );
	    }
        Log.logMessage(frameworkResource.class, 
                       "28", 
                       new Object[]{new Integer(exitCode)} );

		String reasonMsg = LocaleUtilities.localize(packageObj, resource, arguments, aLoc);

		String heading = LocaleUtilities.localize(this, 
		                                          "0", 
					                              null,
					                              aLoc );
		String logFileRef = Log.getLogLocationParagraph(variableAccess_);
		File[] logFiles = Log.getLogFiles();
		renderMessage( heading, 
		               reasonMsg, t, logFileRef, logFiles );

		// The log is closed before abortImpl because the default implementation exits the JVM and
		// nothing runs after it.
		Log.close();
		abortImpl( exitCode );
    }

    protected boolean isSilentInstall()
    {
        return variableAccess_.isSilentInstall();
    }
    
	/**
	 * Render a message to the error log.
	 * @param heading text that provides an overall message heading.
	 * @param reasonMsg text that provides a more specific reason 
	 *   for the abort (may be a detailed explanation or brief one-liner).
	 * @param throwable Throwable, if available to display.
	 * @param logLocationParagraph a paragraph that tells the user
	 *   where the log files are located.
	 * @param logFiles  an array of the log files.
	 */
	protected void renderMessage( 
	    String heading, String reasonMsg, 
		Throwable throwable, String logLocationParagraph, File[] logFiles ) {

	    // Holding the System.err lock keeps the stack trace from interleaving with other writers
	    // that also lock System.err.
	    synchronized (java.lang.System.err) {
		    log.debug(heading );
		    log.debug(logLocationParagraph);
		    for( int i = 0; i < logFiles.length; i++ ) {
		    	log.debug(" - "+logFiles[i]);
				
		    }			

		    log.debug(reasonMsg );
		    if (throwable != null) {
			    throwable.printStackTrace( java.lang.System.err );
		    }
		}

	}
}
