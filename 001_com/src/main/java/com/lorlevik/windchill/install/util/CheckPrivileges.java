package com.lorlevik.windchill.install.util;

import com.lorlevik.windchill.install.framework.VariableAccess;

import org.apache.log4j.Logger;

/**
 * Static facade over {@link CheckPrivilegesImpl}.
 */
@Deprecated
public class CheckPrivileges
{
	/**
	 * The logger is declared but never used by the static methods shown here.
	 */
	static final Logger log = Logger.getLogger(CheckPrivileges.class);


	/**
	 * Returns the implementation class
	 */
	protected static CheckPrivilegesImpl getInstance()
	{
		// A new implementation is created on every call, so no state carries over between checks.
		return new CheckPrivilegesImpl();
	}


	/**
	 * Returns true if the current <code>user</code> is an Administrator or not
	 * 
	 * @return A boolean telling us if this user is an admin or not
	 */
	public static boolean isAdmin(VariableAccess aVA)
	{
		// The decision between the Windows and root checks is made in the implementation, from the
		// "os.name" property.
		return (getInstance().isAdmin(aVA));
	}


	/**
	 * Returns true if the current <code>user</code> is a Windows Administrator or not
	 * 
	 * @return A boolean telling us if this user is an admin or not
	 */
	public static boolean isWindowsAdmin(VariableAccess aVA)
	{
		// This runs the file-creation test even when the current platform is not Windows.
		return (getInstance().isWindowsAdmin(aVA));
	}


	/**
	 * Checks if the user IS root or not
	 * 
	 * @return Returns a true if the current user is root, false otherwise
	 */
	public static boolean isRoot()
	{
		// On Windows the current user name is empty, so this returns false there.
		return (getInstance().isRoot());
	}


	/**
	 * Checks if the user IS root or not
	 * 
	 * @param aUser
	 *            - The user to test for root
	 * 
	 * @return Returns a true if AUser is root, false otherwise
	 */
	public static boolean isRoot(String aUser)
	{
		return (getInstance().isRoot(aUser));
	}


	/**
	 * Checks to see if the current user is in the <code>DBA</code> group on a *Nix based system
	 * 
	 * @return Returns true if the user is found in the dba group, otherwise false
	 */
	public static boolean isInDBAGroup()
	{
		// On Windows the group list is always "dba", so this returns true there.
		return (getInstance().isInDBAGroup());
	}


	/**
	 * Checks to see if the user is in the <code>DBA</code> group on a *Nix based system
	 * 
	 * @param aUser
	 *            - The user to test for dba membership
	 * 
	 * @return Returns true if the user is found in the dba group, otherwise false
	 */
	public static boolean isInDBAGroup(String aUser)
	{
		return (getInstance().isInDBAGroup(aUser));
	}


	/**
	 * Retrieves the group membership of the current user from the underlying system. On *Nix systems
	 * /usr/bin/groups is called, on Windows "dba" is returned.
	 * 
	 * @return All the group names, separated by space, or null if they could not be retrieved.
	 */
	public static String getUserGroupNames()
	{
		// This overload returns null when running groups fails, but the one below that takes a
		// user can also return an empty string.
		return (getInstance().getUserGroupNames());
	}


	/**
	 * Retrieves the group membership of the given user from the underlying system. On *Nix systems
	 * /usr/bin/groups is called, on Windows "dba" is returned.
	 * 
	 * @param aUser
	 *            - The user to test for group membership
	 * 
	 * @return All the group names, separated by space, or null if they could not be retrieved.
	 */
	public static String getUserGroupNames(String aUser)
	{
		return (getInstance().getUserGroupNames(aUser));
	}


	/**
	 * Returns the username of the current user, or an empty string on Windows
	 * 
	 */
	public static String getUserName()
	{
		return (getInstance().getUserName());
	}
}
