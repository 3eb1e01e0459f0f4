package com.lorlevik.windchill.install.util;

import com.lorlevik.windchill.install.framework.LogAccess;
import com.lorlevik.windchill.install.framework.Platform;
import com.lorlevik.windchill.install.framework.VariableAccess;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 *  
 * 
 *         Class to help find utilities on the search PATH of the system.
 * 
 */
public class ExecutableFinder
{
	static final Logger log = Logger.getLogger(ExecutableFinder.class);

	private static final String IA_JAVA_EXE_VAR_NAME = "JAVA_EXECUTABLE";

	private VariableAccess varAccess_ = null;
	private LogAccess log_ = null;

	public ExecutableFinder(VariableAccess varAccess, LogAccess log)
	{
		this.varAccess_ = varAccess;
		this.log_ = log;
	}

	/**
	 * Logs the found java executable and substitutes javaw.exe for java.exe
	 * if it exists.
	 * 
	 * @return a fully qualified java executable
	 */
	private String fixJavaExe(java.io.File javaExe)
	{
		// Logging happens before any javaw substitution, so the log shows the java.exe path.
		String foundJavaExe = logFoundJava(IA_JAVA_EXE_VAR_NAME, javaExe
				.getAbsolutePath());

		if (javaExe.getName().toLowerCase().endsWith("java.exe"))
		{
			// Under windows substitute javaw.exe for java.exe if it exists
			String javaExePath = javaExe.toString();
			// The last four characters ".exe" are dropped and "w.exe" is appended:
			// "C:\jdk\bin\java.exe" becomes "C:\jdk\bin\javaw.exe".
			String javawExePath = javaExePath.substring(0, javaExePath
					.length() - 4)
					+ "w.exe";

			java.io.File javawExe = new java.io.File(javawExePath);

			if (javawExe.exists())
			{
				if (log_ != null)
					log_.logNonLocalizedDebugMessage("Converted java.exe to javaw.exe.");
				else
					log.debug("Converted java.exe to javaw.exe.");

				foundJavaExe = javawExe.getAbsolutePath();
			}
		}
		return foundJavaExe;
	}

	/**
	 * Convenience method to look up a java executable on the current system.
	 * 
	 * @return a fully qualified java executable
	 */
	public String findAJavaExe()
	{
		// Sources are tried in order: the JAVA_EXECUTABLE variable, then java.home, then PATH. The
		// first non-empty result is returned.
		String javaExeToUse = "";
		// first java executable found will be used
		if (!isEmpty(javaExeToUse = findJavaFromJavaExeIAVar()))
			return javaExeToUse;

		else if (!isEmpty(javaExeToUse = findJavaFromRuntimeJavaHome()))
			return javaExeToUse;

		else if (!isEmpty(javaExeToUse = findJavaFromPath()))
			return javaExeToUse;

		// Returns null rather than "" when nothing is found.
		if (log_ != null)
			log_.logMessage(utilResource.class, "3", null);

		return null;
	}
    protected boolean isEmpty(String s)
    {
        return (s==null||"".equals(s));
    }
	/**
	 * Used only when there are dependencies known to the IA installer. In this
	 * case it means java.
	 */
	protected String findJavaFromJavaExeIAVar()
	{
		String foundJavaExe = "";
		// Without a VariableAccess this source is skipped and "" is returned.
		if (varAccess_ != null)
		{
			String javaExe = varAccess_.getVariable(IA_JAVA_EXE_VAR_NAME);
			if (javaExe != null)
			{
				java.io.File javaExeFile = new java.io.File(javaExe);
				if (javaExeFile.exists())
				{
					foundJavaExe = fixJavaExe(javaExeFile);
				}
			}
		}
		return foundJavaExe;
	}

	/**
	 * Used to attempt using the java_home property set by the jvm that is
	 * running the current process
	 */
	protected String findJavaFromRuntimeJavaHome()
	{
		String javaHome = System.getProperty("java.home");
		java.io.File javaExe = null;
		String javaExeName = "";
		String dirsToBin = "";
		String foundJavaExe = "";

		// next we look in java home
		if (javaHome != null)
		{
			if (Platform.onWindows())
				javaExeName = "java.exe";
			else
				javaExeName = "java";

			// For example, java.home "/opt/jdk" gives "/opt/jdk/bin/java". On Windows it gives
			// "...\bin\java.exe".
			dirsToBin = java.io.File.separator + "bin" + java.io.File.separator;

			javaExe = new java.io.File(javaHome, dirsToBin + javaExeName);

			if (javaExe.exists())
				foundJavaExe = fixJavaExe(javaExe);
		}
		return foundJavaExe;
	}

	protected String findJavaFromPath()
	{
		String foundJavaExe = "";
		ArrayList<String> pathComponentList = getPathComponents();
		String curPathVar = null;
		java.io.File javaExe = null, pathFile = null;

		// The loop stops at the first match. The result is the first PATH
		// entry holding java.
		for (Iterator<String> it = pathComponentList.iterator(); it.hasNext() && isEmpty(foundJavaExe);)
		{
			curPathVar = it.next();
			pathFile = new java.io.File(curPathVar);
			javaExe = findExeMatchIn("java", pathFile);
			if (javaExe != null)
				foundJavaExe = logFoundJava("Path", javaExe.getAbsolutePath());

		}
		return foundJavaExe;
	}

	/**
	 * 
	 * @param anExe
	 *            executable name to look for ex: java, gcc, xcp.
	 * @param aPathDir
	 *            a path location file to search.
	 * @return null if anExe was not found in aPathDir or
	 *         a file.exists() == true File object of the matched resource.
	 */
	public java.io.File findExeMatchIn(String anExe, java.io.File aPathDir)
	{
		// check to see if there is a windows exe on the path
		java.io.File currentExe = new java.io.File(aPathDir, anExe + ".exe"); // java.exe
		if (currentExe.exists())
		{
			return currentExe;
		}
		else
		{
			// no java.exe found so check for java
			currentExe = new java.io.File(aPathDir, anExe); // java
			if (currentExe.exists())
				return currentExe;

		}

		return null;
	}

	/**
	 * 
	 * Handles Unix and Windows spellings of the path variable.
	 * 
	 * @return a list of String objects that represent Path Environment variable
	 *         segments.
	 */
	public ArrayList getPathComponents()
	{
		ArrayList pathComponentList = new ArrayList(10);
		String pathVarNames[] = { "lax.nl.env.PATH", "lax.nl.env.Path", "lax.nl.env.path" };
		String varValue = null;

		// the first variable name with a value is used
		for (int i = 0; (varValue == null) && (i < pathVarNames.length); i++)
			varValue = varAccess_.getVariable(pathVarNames[i]);

		if (varValue != null)
		{
			// ":" on Unix and ";" on Windows
			String token = System.getProperty("path.separator");
			// StringTokenizer drops empty segments, so "a::b" on Unix yields two entries.
			StringTokenizer tokenizer = new StringTokenizer(varValue, token, false);

			while (tokenizer.hasMoreTokens())
			{

				String varEntry = tokenizer.nextToken();
				pathComponentList.add(varEntry);
			}
		}
		// else we return a empty list if no value found
		return pathComponentList;
	}

	// Convenience method for going through log_
	private String logFoundJava(String componentFoundIn, String locationFound)
	{
		// The location is returned whether or not a LogAccess is present.
		if (log_ != null)
		{
			log_.logMessage(utilResource.class, "2", new Object[] { componentFoundIn, locationFound });
			return locationFound;
		}
		else
			return locationFound;
	}
	/**
	 * For testing only.
	 * 
	 * @param args
	 */
	public static void main(String args[])
	{
		wt.log4j.LogR.initProperties(); // what it finds is logged

		ExecutableFinder exeFinder = new ExecutableFinder(null, null);

		String javaLocation = exeFinder.findAJavaExe();
		log.debug("Java Exe Found: " + javaLocation);

	}

}
