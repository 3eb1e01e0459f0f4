/*
 * Reads an input stream line by line, usually on the thread returned by start. Each line goes
 * either to a file given at construction, appended between timestamp banners, or to a Logger at
 * info level. Only the Logger path checks lines for the fail string. Once the string is found,
 * getBuildFailed stays true, and callers should read it after joining the reading thread.
 */
package com.lorlevik.windchill.install.util;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;

import org.apache.log4j.Logger;

public class StreamHelper implements Runnable {

    private static final Logger defaultLog = Logger.getLogger(StreamHelper.class);
        
    private String logLocation;
	private InputStream in;
	/**
	 * Used only when no log file is set. False reads the stream silently but still checks each
	 * line for the fail string.
	 */
	private boolean shouldLogOutput = true;
	private String failString = null;
	private Logger theLog = defaultLog;
	private boolean buildFailed = false;


    public StreamHelper(String logLocation, InputStream in) {
    	this.logLocation = logLocation;
    	this.in = in;
	}

    
	public StreamHelper(InputStream in) {
		this.logLocation = null;
		this.in = in;
	}

	public StreamHelper(InputStream in, Logger log) {
		this(in);
		setLog(log);
	}

	public StreamHelper(InputStream in, boolean shouldLogOutput) {
		this.logLocation = null;
		this.in = in;
		this.shouldLogOutput = shouldLogOutput;
	}
	
	public StreamHelper(InputStream in, Logger log, boolean shouldLogOutput) {
		this(in, shouldLogOutput);
		setLog(log);
	}

	/**
	 * Starts a new thread that reads the stream.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Deprecated
	public Thread start() {
		// Returning the thread lets the caller join it, so that every line has been read and
		// buildFailed is visible before getBuildFailed is called.
		this.thread = new Thread(this);
        thread.start();
        
        return thread;
    }
	private Thread thread;
	

	public void run() {
		BufferedReader input = null;
		PrintWriter logFile = null;

		try {
			input = new BufferedReader(new InputStreamReader(in));

			if (logLocation != null) {
				// Opens the file in append mode with autoflush on each println. Repeated runs
				// therefore share one file, and lines reach it even if the run ends early.
				logFile = new PrintWriter(new FileWriter(logLocation, true), true);
				Date timestamp = new Date(System.currentTimeMillis());
				logFile.println("************  Starting to log at " + timestamp + "************");
				String line = null;

				while((line = input.readLine()) != null) {
					logFile.println(line);
				}

				timestamp = new Date(System.currentTimeMillis());
				logFile.println("************ Ending log at " + timestamp + "************");
			} else {
				String line = null;

				while((line = input.readLine()) != null) {
					if (shouldLogOutput) {
						getLog().info(line);
					}
					checkForFailure(line);
				}
			}
		} catch (Exception e) {
			// Read and file errors are logged, not rethrown, so the thread ends quietly and the
			// finally block still closes both resources.
			getLog().error("Error reading stream.", e);
		} finally {
			if (input != null) {
			    try { input.close(); }
			    catch (IOException ioe) {
			        defaultLog.error("error closing reader", ioe);
			    }
			}
			if (logFile != null) logFile.close();
		}
	}

	public InputStream getInputStream() {
		return in;
	}

	public String getLogLocation() {
		return logLocation;
	}

    public void setFailString(String failString) {
        this.failString = failString;
    }
    
    public String getFailString() {
    	return this.failString;
    }
    
    /**
     * @return true if the failureString has been set, false otherwise
     */
    protected boolean shouldCheckForFailure() {
    	return null != getFailString();
    }

    protected Logger getLog() {
    	return theLog;
    }
    
    protected void setLog(Logger log) {
    	// Rejecting null means run can call getLog without a null check.
    	if (null == log) throw new NullPointerException("log can not be null");
    	theLog = log;
    }

	/**
	 * Check line for failure.
	 * 
	 * @param line
	 * @return true if failure found, false otherwise
	 */
    public boolean checkForFailure(String line){
    	if (!shouldCheckForFailure()) return false;
    	if (null == line) return false;
		// A plain substring test. With fail string ERROR, the line "reg: ERROR: access denied"
		// sets buildFailed, and later clean lines never reset it.
		boolean foundFailure = line.contains(getFailString());
		if (foundFailure){
			buildFailed = true;
		}
		return foundFailure;
    }
    
    /*
     * Returns whether the fail string has been encountered in the stream.
     */
    public boolean getBuildFailed (){
    	return buildFailed;
    }
}
