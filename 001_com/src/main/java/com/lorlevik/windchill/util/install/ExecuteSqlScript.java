package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.InstallFrameworkException;
import com.lorlevik.windchill.install.framework.VariableNaming;

import java.io.File;

import org.apache.log4j.Logger;

import wt.dataservice.SQLScriptExecutor;
import wt.util.WTContext;

/**
 * Install action that runs one SQL script file. It connects either from property files or from
 * three install variables, which must be set together.
 */
public class ExecuteSqlScript extends InstallAction {

	static final Logger log = Logger.getLogger(ExecuteSqlScript.class);

	////////////////////////////////////////////////////
	// Public static fields
	////////////////////////////////////////////////////

	public static final String PREFIX_VARNAME =
			VariableNaming.getWcVariableName("ExecuteSqlScript");
	public static final String SQL_SCRIPT_PATH_VARNAME =
			PREFIX_VARNAME + ".sqlScriptPath";
	public static final String USER_NAME_VARNAME =
			PREFIX_VARNAME + ".userName";
	public static final String PASSWORD_VARNAME =
			PREFIX_VARNAME + ".password";
	public static final String CONNECT_STRING_VARNAME =
			PREFIX_VARNAME + ".connectString";

	////////////////////////////////////////////////////
	// Public instance methods
	////////////////////////////////////////////////////

	@Override
	public void process() throws SQLScriptExecutor.ExecutionException {
		//Step 0. Get the load point as a File.
		File loadPoint = getLoadPoint();
		if (loadPoint == null) {
			// Not available
			throw new InstallFrameworkException( installResource.class, "11", null);
		}

		//Step 1. Get the value of the script variable
		String scriptPath = substituteVariable("$" + SQL_SCRIPT_PATH_VARNAME + "$");
		// A path that is blank or only whitespace counts as missing.
		if (scriptPath == null || scriptPath.trim().length() == 0) {
			throw new InstallFrameworkException( installResource.class, "7",
					new Object[]{SQL_SCRIPT_PATH_VARNAME});
		}

		//Step 2. Make a File, assuming it doesn't have a full path.
		//Note that it could *have* a full path.
		File scriptFile = new File(scriptPath); //first try it as if it had a full path
		logMessage( installResource.class, "9", new Object[]{scriptFile.getAbsolutePath()});
		// The path is first tried as given, which may be absolute or relative to the working
		// directory. Only if that file does not exist is it resolved under the load point. Both
		// paths are logged and reported if neither exists.
		if (!scriptFile.exists()) { //try the other method.
			File scriptFile2 = new File(loadPoint, scriptPath);
			logMessage( installResource.class, "9", new Object[]{scriptFile2.getAbsolutePath()});
			if (!scriptFile2.exists()) {
				throw new InstallFrameworkException( installResource.class, "8",
						new Object[]{scriptFile, scriptFile2});
			}
			scriptFile = scriptFile2; //this is the one we will use.
		}

		//Step 3.
		//Next we need to initialize wt.home for the loadPoint
		//in the JVM.
		logMessage( installResource.class, "10", new Object[]{loadPoint});
		// Sets wt.home for this JVM to the load point before the executor is created.
		WTContext.init(new String[]{"wt.home="+loadPoint.getAbsolutePath()});

		//Step 4.
		//Only if they are all specified (all NOT null), do we use them directly.
		String userName = getVariable(USER_NAME_VARNAME);
		String password = getVariable(PASSWORD_VARNAME);
		String connectString = getVariable(CONNECT_STRING_VARNAME);

		int varCount = 0;
		if (userName != null && userName.trim().length() > 0) ++varCount;
		if (password != null && password.trim().length() > 0) ++varCount;
		if (connectString != null && connectString.trim().length() > 0) ++varCount;

		// The connection variables are all-or-nothing, and a blank value counts as unset. A count
		// of 0 uses the property files and 3 uses the variables directly. For example, a user name
		// and password with no connect string gives 2 and fails.
		if (varCount != 0 && varCount != 3) {
			throw new InstallFrameworkException( installResource.class, "12",
					new Object[]{USER_NAME_VARNAME, PASSWORD_VARNAME, CONNECT_STRING_VARNAME});
		}

		//Section 4.1.
		//Create an executor, configuring the connection in either of the 2 ways...
		SQLScriptExecutor executor = new SQLScriptExecutor();
		if (varCount == 0) {
			executor.setConfigureConnectionFromPropertyFiles(true);
		} else {
			executor.setConfigureConnectionFromPropertyFiles(false);
			// Here varCount is 3, so none of the three values is null or blank. Each value is
			// trimmed before use.
			executor.setUserName(userName.trim());
			executor.setPassword(password.trim());
			executor.setConnectString(connectString.trim());
		}

		//Section 4.2.
		//Finally, run the script, writing its output to System.out.
		executor.executeScript(scriptFile, System.out);
	}
}
