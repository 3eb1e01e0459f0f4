package com.lorlevik.windchill.install.framework;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.log4j.Logger;

public class LoggingPrintStream extends PrintStream
{
	static final Logger log =Logger.getLogger(LoggingPrintStream.class);
	static final String LINESEP=System.getProperty("line.separator");

	public LoggingPrintStream()
	{
		// Bytes sent to the wrapped stream are dropped. Output reaches the log only through the
		// write overrides below.
		super(new OutputStream()
		{
			@Override
			public void write(int b) throws IOException
			{
				// dispose byte
			}
		});

	}

	public LoggingPrintStream(OutputStream out)
	{
		super(out, true);
	}

	/* temporary string to store log4j string. */
	private String temp_string_log4j="";
	
	@Override
	public synchronized void write(int b)
	{
		// collect single characters until a line separator arrives, then log the whole line
		temp_string_log4j +=(char)b;
		if(temp_string_log4j.contains(LINESEP))
		{
		 log.debug(temp_string_log4j.trim());
		 temp_string_log4j="";
		}
	}
	
	public void write(byte[] buf, int off, int len)
	{
		byte[] data = new byte[len];
		System.arraycopy(buf, off, data, 0, len);
		String s =new String(data);
		// Each chunk becomes one debug entry. A chunk holding only the line separator is skipped.
		if(!LINESEP.equals(s))
			log.debug(s.trim());
	}

	public void flush()
	{
		// do nothing wrapped output stream
	}

	public void close()
	{
		// do nothing wrapped output stream
	}
}
