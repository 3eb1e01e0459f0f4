package com.lorlevik.windchill.install.actions.exec;

import com.lorlevik.windchill.install.util.StreamHelper;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * This class will log output or error from an external command.  It will 
 * redirect the output to the logger specified by setProcessLog, write to
 * log files or write to the installer logger, depending on how it was
 * constructed.<br>
 * 
 * If using log files then the std out log uses the base file name and the
 * std error log appends "_error" to the base file name.
 * 
 *
 */
public class ProcessOutputHandler
{
	/**
	 * The installer's own logger. It is used for status messages and as the fallback output
	 * target.
	 */
	private final static Logger log = Logger.getLogger(ProcessOutputHandler.class);
	
	/**
     * Default time to wait for output Threads is {@value} ms.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30 * 1000;
    
    /**
     * When set, this logger takes precedence over any log file paths.
     */
    private Logger processLogger = null;
    private LogFileUtil logUtil = null;
   
    private Process theProcess;
    public static final int DEFAULT_ERROR = 2;
    
    // use a LogFileUtil for the log file
    public ProcessOutputHandler (Process executingProcess, File loadPoint, String newBaseName)
    {
    	this.setProcess(executingProcess);
    	// LogFileUtil throws NullPointerException for a null load point or base name.
    	this.logUtil = new LogFileUtil(loadPoint, newBaseName);
    }
    
    public ProcessOutputHandler (Process executingProcess, Logger theLog) 
    {
    	this.setProcess(executingProcess);
    	this.setProcessLog(theLog);
    }
    
   
    /**
     * Specify the process to handle output from.
     * @param theProcess
     * @throws NullPointerException if <code>theProcess</code> is <code>null</code>
     */
   protected void setProcess(Process theProcess) 
    {
    	if (null == theProcess)
    		throw new NullPointerException("process can not be null");
    	this.theProcess = theProcess;
    }
    
   /**
    * Specify the logger that will be used by the {@link ProcessOutputHandler#waitForProcess()}
    * This will override any files to use.
    * @param theLog
    * @throws NullPointerException if <code>theLog</code> is <code>null</code>
    */
   protected void setProcessLog(Logger theLog)
   {
	   if (null == theLog)
		   throw new NullPointerException("log can not be null");
	  processLogger = theLog; 
   }
   
   
    
    protected Process getProcess() 
    {
    	return this.theProcess;
    }
    
    protected  File getErrorLog()
    {
    	if ( null == logUtil)
    		return null;
    	else
    		return new File(logUtil.getErrorPath() );
    }
    
    protected  File getOutputLog()
    {
    	if ( null == logUtil)
    		return null;
    	else
    		return new File(logUtil.getOutPath() );
    }
    
    protected boolean  hasLogFile()
    {
    	return (null != logUtil);
    }
	
   
    
	public int waitForProcess() throws Exception
	{
		StreamHelper errHelper;
		StreamHelper outHelper;
		
			// if the user defined a log use that
    	if (null != this.processLogger)
    	{
    		// Both streams go to the same logger, so their lines may interleave.
    		errHelper = new StreamHelper(this.getProcess().getErrorStream(), processLogger);
			outHelper = new StreamHelper(this.getProcess().getInputStream(), processLogger);

    	}
    	else
    	{
    		// if there's no log and the logUtil is set then use the logUtil's path's
    		if ( this.hasLogFile())
    		{	
    			// Standard error goes to the "_error" path and standard output to the plain path.
    			// Both share one timestamp.
    			errHelper = new StreamHelper(this.getErrorLog().getCanonicalPath(), this.getProcess().getErrorStream());
    			outHelper = new StreamHelper(this.getOutputLog().getCanonicalPath(), this.getProcess().getInputStream());
    			
    		}
    	    // if nothing is provided output to the install log
    		else
    		{
    			errHelper = new StreamHelper(this.getProcess().getErrorStream(), log );
    			outHelper = new StreamHelper(this.getProcess().getInputStream(), log);
    		}
    	}
    	// Create a daemon Thread for each of the output and error streams
    	// then start the threads

    	Thread outThread = new Thread(outHelper, "external process stdout");
    	// Daemon threads do not keep the JVM alive if a reader is still blocked after its join
    	// times out.
    	outThread.setDaemon(true);
    	// Readers must start before waitFor. An undrained pipe can fill up, block the child and
    	// stop waitFor from returning.
    	outThread.start();

    	Thread errThread = new Thread(errHelper, "external process stderr");
    	errThread.setDaemon(true);
    	errThread.start();
		// This is the child's exit code. A non-zero value is returned, not treated as a failure
		// here.
		final int outValue = getProcess().waitFor();
		
        log.info("joining with std out thread");
        // The joins run one after the other, so the worst-case wait is 30 s plus 30 s.
        outThread.join(DEFAULT_TIMEOUT_MS);
        if ( outThread.isAlive())
        	log.warn("std out thread join timed out.  std out log may be incomplete.");
        else
        	log.info("std out join complete.");
        log.info("joining with std error thread");
        errThread.join(DEFAULT_TIMEOUT_MS);
        if ( errThread.isAlive())
        	log.warn("std err join timed out.  error log may be incomplete.");
        else
        	log.info("std err join complete.");
		// Returned even if a join timed out and the logs are incomplete.
		return outValue;
	}
    
}
