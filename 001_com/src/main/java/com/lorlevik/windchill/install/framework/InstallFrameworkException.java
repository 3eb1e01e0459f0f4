package com.lorlevik.windchill.install.framework;

import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * <p>
 * Exception type for the purpose of reporting installer framework
 * error conditions that will usually be reported to the end user
 * through UI.
 * </p>
 */
public class InstallFrameworkException extends RuntimeException {

    static final Logger log = Logger.getLogger( InstallFrameworkException.class );

	private Throwable cause_;
	private String message_;

	public InstallFrameworkException( final String message ) {
		this( message, null );
	}


	public InstallFrameworkException( final Object source, final String resourceID,
			final Object[] args )
	{
		this( source, resourceID, args, null );
	}


	public InstallFrameworkException( final Object source, final String resourceID,
			final Object[] args, final Throwable cause )
	{
		this( LocaleUtilities.localize( source, resourceID, args ), cause );
	}


	public InstallFrameworkException( final String message, final Throwable cause ) {
		// super() leaves Throwable's own message and cause empty. getMessage() and
		// printStackTrace() rely on message_ and cause_ instead.
		super();

		cause_ = cause;
		message_ = message;
	}


	public String toString()
	{
		return "InstallFrameworkException: " + getMessage();
	}


	public String getMessage()
	{
		// With a cause present, each "{0}" in message_ is replaced by the cause's message; other
		// characters are kept as they are. Example: "Failed: {0}" with cause message "disk full" gives "Failed:
		// disk full".
		if ( cause_ == null || message_ == null )
			return message_;
		else
			return message_.replace( "{0}", String.valueOf( cause_.getMessage() ) );

	}


	public void printStackTrace()
	{
		// The cause is not chained through Throwable, so its trace is printed separately, before
		// this one.
		if ( cause_ != null )
			cause_.printStackTrace();

		super.printStackTrace( System.err );
	}


	public void printStackTrace( final PrintStream ps )
	{
		if ( cause_ != null )
			cause_.printStackTrace( ps );

		super.printStackTrace( ps );
	}


	public void printStackTrace( final PrintWriter pw )
	{
		if ( cause_ != null )
			cause_.printStackTrace( pw );

		super.printStackTrace( pw );
	}
}
