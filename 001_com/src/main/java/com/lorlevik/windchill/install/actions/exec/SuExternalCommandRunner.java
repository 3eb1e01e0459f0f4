package com.lorlevik.windchill.install.actions.exec;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a command as another user.<br>
 * 
 * This class will prepend '/bin/su user -c ' to the shell command before executing it.<br>
 * The username of the user that the command should be run as is set with setUsername.<br>
 *
 */
public class SuExternalCommandRunner extends ExternalCommandRunner
{
	private String username = null;
	
	public SuExternalCommandRunner (ExternalCommand commandSet)
	{
		// The super call must come first, so the superclass receives a null command before this
		// check runs.
		super(commandSet);
		if (null == commandSet)
			throw new NullPointerException("command can not be null");
	}
	
	/**
	 * The user that all commands should be run as.  Each command
	 * will be run by this user.
	 * @param user
	 * @throws NullPointerException if <code>user</code> is <code>null</code>
	 */
	public void setUsername(String user)
	{
		if (null == user)
			throw new NullPointerException("user can not be null");
		this.username = user;
	}
	
	public String getUsername ()
	{
		return this.username;
	}

	/**
	 * Prepends ('/bin/su username -c ') to the command and passes the
	 * command as a single space separated argument.
	 */
	@Override
	public List<String> getExecList () throws Exception
	{ 
		List<String> copy = super.getExecList();

		// we will substitute a concatenated commandString for getExecList
		List<String> finalExecList = new ArrayList<String>(copy.size() + 2);

		finalExecList.add("/bin/su");
		// setUsername must be called before this.
		finalExecList.add(this.getUsername());
		finalExecList.add(("-c"));
		// Entries are joined into one string for the shell that su starts, each single-quoted so
		// that an entry holding spaces or shell metacharacters stays one literal argument.
		StringBuffer buff = new StringBuffer();
		for (String curEntry : copy)
		{
			buff.append(shellQuote(curEntry));
			// need this space so that the result is properly parsed into a sequence of arguments.
			buff.append(" ");
		}

		// For example, [java, -cp, a.jar] becomes "'java' '-cp' 'a.jar' " with a trailing space.
		finalExecList.add(buff.toString());
		return finalExecList;
	}

	private static String shellQuote(String s)
	{
		return "'" + s.replace("'", "'\\''") + "'";
	}
}
