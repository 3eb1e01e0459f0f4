package com.lorlevik.windchill.install.util;

import com.lorlevik.windchill.install.framework.Platform;
import com.lorlevik.windchill.install.framework.VariableAccess;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * This class checks the os specific permissions for the current users windchill admin or db
 * admin.
 * 
 */
public class CheckPrivilegesImpl
{
	final Logger log = Logger.getLogger(CheckPrivilegesImpl.class);


	/**
	 * Returns true if the current <code>user</code> is an Administrator or not
	 * 
	 * @return A boolean telling us if this user is an admin or not
	 */
	public boolean isAdmin(VariableAccess aVA)
	{
		boolean isAdmin = false;
		// The check ignores case, so any "os.name" value containing "Windows" takes the Windows
		// branch.
		String osName = System.getProperty("os.name").toLowerCase();

		if (osName.contains("windows"))
			isAdmin = isWindowsAdmin(aVA);
		else
			isAdmin = isRoot();

		return (isAdmin);

	}


	/**
	 * Returns true if the current <code>user</code> is an Administrator or not, by trying to
	 * create a file in the system directory
	 * 
	 * @return A boolean telling us if this user is an admin or not
	 */
	public boolean isWindowsAdmin(VariableAccess aVA)
	{
		boolean isAdmin = false;
		String path;
		if (Platform.onWindows64())
			path = aVA.getVariable("SYSTEM_64");
		else
			path = aVA.getVariable("SYSTEM_32");

        
		// The probe file goes into the directory named by SYSTEM_64 or SYSTEM_32. Being able to
		// create a file there is what counts as admin.
		File tempFile = new File(path, "ptc_admin_test.file");
		try
		{
			// createNewFile returns false when the file already exists, so a leftover probe file
			// makes this report false.
			isAdmin = tempFile.createNewFile();

			// The file is deleted only when this call created it, so a file that was already there
			// is left alone.
			if (isAdmin && tempFile.exists())
				tempFile.delete();

		}
		catch (java.io.IOException ioe)
		{
			isAdmin = false; // security, nothing here...
		}
		catch (SecurityException se)
		{
			isAdmin = false; // security, nothing here...
		}
		return (isAdmin);
	}


	/**
	 * Checks to see if the user IS root or NOT.
	 * 
	 * @return Returns TRUE if the user is root.
	 */

	public boolean isRoot()
	{
		boolean isRoot = false;
		String userName = null;
		StringTokenizer st = null;

		userName = getUserName();
		// The name is split on whitespace and any token equal to "root" matches. An empty name, as
		// on Windows, has no tokens and gives false.
		st = new StringTokenizer(userName);

		while (st.hasMoreElements())
		{

			if (st.nextElement().toString().equalsIgnoreCase("root"))
			{
				isRoot = true;
				break;
			}
		}

		if (isRoot)
			return (true);

		return (false);
	}


	/**
	 * Checks to see if the user IS root or NOT.
	 * 
	 * @param the user to check
	 * 
	 * @return Returns TRUE if the user is root.
	 */

	public boolean isRoot(String aUser)
	{
		boolean isRoot = false;

		// A null user is never root. The comparison ignores case.
		if (aUser != null)
		{
			if (aUser.toString().equalsIgnoreCase("root"))
				isRoot = true;

		}

		if (isRoot)
			return (true);

		return (false);
	}


	/**
	 * Checks to see if the user is in the DBA group or not.<br>
	 * 
	 * @return Returns if the user is in DBA Group
	 */
	public boolean isInDBAGroup()
	{
		boolean inGroup = false;
		// The group list is split on whitespace and matched against "dba" ignoring case, so "Dba"
		// counts too.
		String groupNames = getUserGroupNames();
		if (groupNames == null)
			return (false);
		StringTokenizer st = new StringTokenizer(groupNames);

		while (st.hasMoreElements())
		{

			if (st.nextElement().toString().equalsIgnoreCase("dba"))
			{
				inGroup = true;
				break;
			}
		}

		if (inGroup)
			return (true);

		return (false);
	}


	/**
	 * Checks to see if the user is in the DBA group or not.<br>
	 * 
	 * @param the user to check
	 * 
	 * @return Returns if the user is in DBA Group
	 */
	public boolean isInDBAGroup(String aUser)
	{
		boolean inGroup = false;
		String groupNames = getUserGroupNames(aUser);
		if (groupNames == null)
			return (false);
		StringTokenizer st = new StringTokenizer(groupNames);

		while (st.hasMoreElements())
		{

			if (st.nextElement().toString().equalsIgnoreCase("dba"))
			{
				inGroup = true;
				break;
			}
		}

		if (inGroup)
			return (true);

		return (false);
	}


	/**
	 * Retrieves the group membership of the current user from the underlying system. On *Nix systems
	 * /usr/bin/groups is called, on Windows "dba" is returned.
	 * 
	 * @return All the group names, separated by space, or null if they could not be retrieved.
	 */
	public String getUserGroupNames()
	{
		String groupInfo = null;
		String osName = System.getProperty("os.name").toLowerCase();

		if (!osName.contains("windows"))
		{
			try
			{
				Runtime runTime = Runtime.getRuntime();
				groupInfo = readLastLine(runTime.exec("/usr/bin/groups"), groupInfo);
			}
			catch (Exception e)
			{
				// Any failure to start or read the process yields null rather than an exception.
				groupInfo = null;
			}
		}
		else
			groupInfo = "dba"; // on windows, assume dba group...

		return (groupInfo);
	}


	/**
	 * Retrieves the group membership of the given user from the underlying system. On *Nix systems
	 * /usr/bin/groups is called, on Windows "dba" is returned.
	 * 
	 * @param The
	 *            user to check
	 * 
	 * @return All the group names, separated by space, or null if they could not be retrieved.
	 */
	public String getUserGroupNames(String aUser)
	{
		// This starts as "", so a command with no output returns an empty string. Only an
		// exception returns null.
		String groupInfo = "";
		String osName = System.getProperty("os.name").toLowerCase();

		if (!osName.contains("windows"))
		{
			try
			{
				Runtime runTime = Runtime.getRuntime();

				// Passing an argument array keeps the user name as one argument even if it
				// contains spaces.
				String q[] = new String[2];
				q[0] = "/usr/bin/groups";
				q[1] = aUser;

				groupInfo = readLastLine(runTime.exec(q), groupInfo);
			}
			catch (Exception e)
			{
				groupInfo = null;
			}
		}
		else
			groupInfo = "dba"; // on windows, assume dba group...

		return (groupInfo);
	}


	/**
	 * Returns the username of the current user, or an empty string on Windows
	 * 
	 */
	public String getUserName()
	{
		String userName = "";
		String osName = System.getProperty("os.name").toLowerCase();

		if (!osName.contains("windows"))
			userName = System.getProperty("user.name");

		return (userName);
	}

	/**
	 * Reads the process's output and releases the process. Only the last output line is kept,
	 * trimmed; earlier lines are overwritten, and without output groupInfo is returned as given.
	 */
	private static String readLastLine(Process p, String groupInfo) throws IOException
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		try
		{
			String line = null;
			while ((line = br.readLine()) != null)
			{
				groupInfo = line.trim();
			}
			return groupInfo;
		}
		finally
		{
			try
			{
				br.close();
				p.getErrorStream().close();
				p.getOutputStream().close();
			}
			catch (IOException ioe)
			{
				// nothing to do
			}
			p.destroy();
		}
	}
}
