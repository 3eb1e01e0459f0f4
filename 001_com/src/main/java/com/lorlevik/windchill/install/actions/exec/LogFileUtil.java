package com.lorlevik.windchill.install.actions.exec;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class for use with ProcessOutputHandler to create new log files.
 *
 */
public class LogFileUtil
{
	/**
	 * Inserted between the base name and ".log".
	 */
	private final String ERROR_EXTENSION = "_error";
	

	/**
	 * Only builds log file paths. No directory or file is created here.
	 */
	File loadPoint;
	String fileBaseName;
	final Date initTime;
	
	public LogFileUtil (File theLoadPoint, String newBaseName)
	{
		setLoadPoint(theLoadPoint);
		setBaseName(newBaseName);
		// Fixed at construction, so the output and error logs share one timestamp and repeated
		// calls return the same paths.
		initTime = new Date();
	}
	
	/**
	 * get the path to the error log file <br>
	 * format is: [loadHome]\installer\logs\[DateTimeStamp]_[baseName]_error.log <br>
	 * e.g.	c:\ptc\installer\logs\20110101101500_MyApp_error.log
	 * @return
	 */
	public String getErrorPath ()
	{   
		return this.getLogLocation(this.getBaseName() + this.ERROR_EXTENSION);
	}	
	
	/**
	 * get the path to the std out log file <br>
	 * format is: [loadHome]\installer\logs\[DateTimeStamp]_[baseName].log <br>
	 * c:\ptc\installer\logs\20110101101500_MyApp.log
	 * @return
	 */
	public String getOutPath ()
	{
		return this.getLogLocation(this.getBaseName());
	}
	
//  1) load home
	
	protected File getLoadPoint ()
	{
		return this.loadPoint;
	}
	protected void setLoadPoint (File loadPoint)
	{
		if (null == loadPoint)
			throw new NullPointerException("load point can not be null");
		this.loadPoint = loadPoint;
	}

//  2) base name
	
	protected String getBaseName ()
	{
		return fileBaseName;
	}
	protected void setBaseName (String newBaseName)
	{
		if (null == newBaseName)
			throw new NullPointerException("log file name can not be null");
		this.fileBaseName = newBaseName;
	}
	
//	3) date
	
	protected Date getTime ()
	{
		return initTime;
	}

	/**
	 * Produce a path to a log file using the platform file separator <br>
	 * format is: [loadHome]\installer\logs\[DateTimeStamp]_[logName].log <br>
	 * e.g.	c:\ptc\installer\logs\20110101101500_MyApp.log
	 * @return
	 */
	protected String getLogLocation (String logName)
	{
		if (null  == logName)
			throw new NullPointerException("log file name can not be null");
		
		// The trailing S is milliseconds without padding. For example, 2011-01-01 10:15:00.007
		// gives "201101011015007". The default time zone is used.
		String dateText = new SimpleDateFormat("yyyyMMddHHmmssS").format(this.getTime());
		// The load point is used as its path string, not canonicalized. For example, /opt/ptc
		// gives /opt/ptc/installer/logs.
		String logDir = this.getLoadPoint() + File.separator + "installer" + File.separator + "logs";
		String fileName = dateText + "_" + logName + ".log";
		
		return logDir + File.separator + fileName;
	}
}
