/*
 * Base for wrappers that run directory checks and setup through two helpers, ldapUtil and wncLdap.
 * A subclass must assign both before any method is called. Most query methods set a DN or
 * credentials on ldapUtil, run one check, and print any IEException, falling back to false.
 * Because ldapUtil keeps the values it is given, some methods swap them temporarily and restore
 * them afterwards, and the checks leave the last wcadmin DN set.
 */
package com.lorvitec.ieinstall;

import com.lorvitec.util.IEException;

public abstract class AbstractRepositoryWrapper
{
	LdapUtilities ldapUtil;
	WindchillLdapService wncLdap;

	public void createService() throws IEException
	{
		wncLdap.createService();
	}

	public void createDn() throws IEException
	{
		ldapUtil.createDn();
	}
	
	void createWcAdmin(String user, String password) throws IEException
	{
		ldapUtil.createWcAdmin(user, password);
	}

    void createUser(String userDN, String password) throws IEException
    {
    	ldapUtil.createUser(userDN, password);
    }

	/**
	 * Binds as user/password only for the dnExists check. The exception is caught, so the caller's
	 * existing credentials are restored even on failure, and the result is then false.
	 */
	boolean userExists(String user, String password, String existingUser, String existingPassword)
	{
		boolean exists = false;
		ldapUtil.setLdapUser(user);
		ldapUtil.setLdapPassword(password);
		try
		{
			exists = ldapUtil.dnExists();
		}
		catch (IEException e)
		{
			e.printStackTrace();
		}
		ldapUtil.setLdapUser(existingUser);
		ldapUtil.setLdapPassword(existingPassword);
		return exists;
	}

	boolean isValidWcAdmin(String dn)
	{
		boolean valid = false;
		ldapUtil.setWcadminDn(dn);
		try
		{
			valid = ldapUtil.validWcadmin();
		}
		catch (IEException e)
		{
			e.printStackTrace();
		}
		return valid;
	}

	/**
	 * A DN counts as a candidate only when its entry lacks the "o" attribute.
	 */
	boolean isValidWcadminCandidate(String dn)
	{
		boolean valid = false;
		ldapUtil.setWcadminDn(dn);
		try
		{
			valid = ! ldapUtil.containsAttribute("o");
		}
		catch (IEException e)
		{
			e.printStackTrace();
		}
		return valid;
	}

	boolean isAdministratorPresent()
	{
		return isUserPresent("uid=Administrator");
	}

	/**
	 * The entry count stays 0 when the lookup fails, so an error reads as "not present".
	 */
	boolean isUserPresent(String user)
	{
		int matching = 0;
		ldapUtil.setWcadminDn(user);
		try
		{
			matching = ldapUtil.matchingEntries();
		}
		catch (IEException e)
		{
			e.printStackTrace();
		}
		return matching != 0;
	}

	/**
	 * The wrapper never reads back the previous base DN, so the caller must pass it in existingDn
	 * for it to be restored.
	 */
	public boolean dnExists(String user, String existingDn)
	{
		setBaseDn(user);
		boolean exists = false;
		try
		{
			exists = ldapUtil.dnExists();
		}
		catch (IEException e)
		{
			e.printStackTrace();
		}
		setBaseDn(existingDn);
		return exists;
	}

	public void setBaseDn(String dn)
	{
		ldapUtil.setLdapBaseDn(dn);
	}

	public boolean baseDnExists() throws IEException
	{
		return ldapUtil.dnExists();
	}

	boolean ldapServerActive() throws IEException
	{
		return ldapUtil.ldapServerActive();
	}

	boolean hasWritePermissions() throws IEException
	{
		return ldapUtil.isWriteable();
	}
}
