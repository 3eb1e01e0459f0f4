/*
 * Stops Windows processes named by a pid file or by executable path, using the system tasklist and
 * taskkill programs or the listdlls, pslist and pskill programs under the tools directory of
 * Global.getHome. Each pid-file entry point first reads the pid and confirms through a listing
 * tool that this pid runs the expected image; on a match it kills that pid and deletes the pid
 * file if the kill returned 0. Otherwise listProcesses scans listdlls output for processes whose
 * modules include the executable's absolute path, and each one found is killed. killProcess takes
 * the PsKill route.
 */
package com.lorlevik.windchill.install.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public abstract class WindowsProcessControl
{
	static final Logger log = Logger.getLogger(WindowsProcessControl.class);

	private static final boolean DEBUG = Global.DEBUG;
	private static final Class RESOURCE = utilResource.class;

	/**
	 * Tool paths are resolved against the directory returned by getHome and use Windows
	 * separators.
	 */
	private static final String LISTDLLS_EXE_PATH = "tools\\listdlls.exe";

	private static final String PSKILL_EXE_PATH = "tools\\pskill.exe";

	private static final String PSLIST_EXE_PATH = "tools\\pslist.exe";

	public static int killProcessOnWinXP( final File pidFile, final File exeFile, final boolean killTree ) throws UtilsError {
		final int pid = readPidFromFile(pidFile);

		if (pid > 0) {
			boolean found = false;
			final File winpath = SystemHelper.getWindowsDirectory();
			final File prog = new File(winpath, "system32\\tasklist.exe");
			// tasklist is filtered to this single pid with no header; a match needs a line
			// starting with the lowercased file name followed by the blanks added in img_name and
			// in the check.
			final ShellProcess.Results res = ShellProcess.execute(new String[] { prog.getAbsolutePath(), "/NH", "/FI", "PID eq " + pid }, null, null);
			String line;
			final String img_name = exeFile.getName().toLowerCase() + " ";
			while ((line = res.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				if (line.toLowerCase().startsWith(img_name + " ")) {
					found = true;
					break;
				}
			}
			if (found) {
				// When the pid's image matches, this result is returned and the path-based search
				// below is skipped, even if the kill failed.
				final int rc = killProcessByPidOnWinXP(pid, killTree);
				if (rc == 0) {
					try {
						pidFile.delete();
					}
					catch (final Throwable xa) {}
				}
				return rc;
			}
		}

		final String fileName = exeFile.getAbsolutePath();
		final List listOfProcesses = listProcesses(exeFile);
		if (listOfProcesses == null || listOfProcesses.isEmpty()) {
			return 0;
		}
		// Keeps the last code that is neither 0 nor -1: for results 0, 5, -1 the method returns 5,
		// and it returns 0 when every kill gave 0.
		int rc = 0;
		for (int i = 0; i < listOfProcesses.size(); i++) {
			final int res = killProcessByPidOnWinXP(((Integer) listOfProcesses.get(i)).intValue(), killTree);
			if (res != 0 && res != -1) {
				rc = res;
			}
		}
		return rc;
	}

	public static List listProcesses( final File exeFile ) throws UtilsError {
		// Returns null, never an empty list, when the home or the tool is missing, listdlls exits
		// nonzero or no process matches.
		final File home = getHome();
		if (home == null)
		{
			return null;
		}

		ArrayList result = null;

		final String fileName = exeFile.getAbsolutePath();
		final File prog = new File(home, LISTDLLS_EXE_PATH);
		if (!prog.exists() || !prog.canRead()) {
			if (DEBUG) {
				log.debug("File \"" + prog + "\" does not exist.");
			}
			return null;
		}

		final String[] cmdLine = new String[] { prog.getAbsolutePath(), "-p", exeFile.getName() };
		boolean needLine = false;
		int pid = 0;
		final ShellProcess.Results res = ShellProcess.execute(cmdLine, null, null);
		if (res.getRetcode() == 0) {
			String line;
			while ((line = res.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}
				// Each dashed line starts a block for one process and clears the current pid; the
				// next non-empty line must carry "pid: ".
				if (line.startsWith("----")) {
					needLine = true;
					pid = 0;
				}
				else if (needLine) {
					needLine = false;
					final int k = line.indexOf("pid: ");
					if (k < 0) {
						continue;
					}
					final String s = line.substring(k + 5);
					try {
						// The text after "pid: " is parsed as hexadecimal, so "1A" gives 26; any
						// trailing text makes parsing fail and leaves pid 0, so the block is
						// ignored.
						pid = Integer.parseInt(s, 16);
					}
					catch (final Throwable xa) {
						pid = 0;
					}
				}
				else if (pid != 0) {
					// A module line matches when the absolute path occurs at or after column 40;
					// resetting pid afterwards adds each process at most once per block.
					if (line.indexOf(fileName, 40) > 0) {
						if (result == null)
							result = new ArrayList(2);
						result.add(new Integer(pid));
						pid = 0;
					}
				}
			}
		}
		return result;
	}

	public static int killProcessByPidOnWinXP( final File pidFile, final boolean killTree ) throws UtilsError {
		final int pid = readPidFromFile(pidFile);
		log.debug("PID: " + pid);
		// 0 means the file was missing, unreadable or not numeric; that is reported as -1 without
		// starting taskkill.
		if (pid == 0) {
			return -1;
		}
		return killProcessByPidOnWinXP(pid, killTree);
	}

	/**
	 * Starts taskkill with /F and, if killTree is set, /T. It waits for taskkill, ignores its
	 * exit code and returns 0. A launch failure is only logged.
	 */
	public static int killProcessByPidOnWinXP( final int pid, final boolean killTree ) throws UtilsError {
		final String systemRoot = System.getenv("SYSTEMROOT") ;
		final String SYSTEM_ROOT = systemRoot;	
		// SYSTEMROOT is read from the environment; the command is one string that exec splits on
		// whitespace, for example ...\system32\taskkill.exe /F /pid 42 /T.
		final String TASKKILL = SYSTEM_ROOT + "\\system32\\taskkill.exe";
		// tryAgain is a constant false, so the do-while body runs exactly once.
		final boolean tryAgain = false;		
		int rc = 0;
		do {
			String prog = TASKKILL + " /F";
			prog += " " + "/pid" + " " + Integer.toString(pid);
			if (killTree) {
				prog += " /T";
			}
			String paths = System.getenv("Path");
			// The wbem directory is appended to Path, and both values are stored as JVM system
			// properties, not in the real environment.
			paths = paths + ";" + System.getenv("SYSTEMROOT") + File.separatorChar + "system32" + File.separatorChar + "wbem";
			System.setProperty("Path", paths);
			System.setProperty("SystemRoot", System.getenv("SYSTEMROOT"));
			// Every JVM system property becomes a key=value entry for the child; since an envp
			// array replaces the inherited environment, taskkill sees only these entries.
			final Properties env = System.getProperties();
			final List envVars = new ArrayList();
			for (final Enumeration en = env.keys(); en.hasMoreElements();) {
				final String key = en.nextElement().toString();
				final String val = env.getProperty(key);
				envVars.add(key + "=" + val);
			}

			final String[] envp = (String[]) envVars.toArray(new String[envVars.size()]);
			try {
				final Runtime rt = Runtime.getRuntime();
				log.debug("Stopping Apache with: " + prog);
				final Process p = rt.exec(prog, envp);
				try {
					p.getOutputStream().close();
					// stdout is read to the end before stderr; both are closed in finally, and an
					// interrupt restores the thread's flag instead of propagating.
					while (p.getInputStream().read() != -1) {}
					while (p.getErrorStream().read() != -1) {}
					p.waitFor();
				}
				catch (final InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
				finally {
					p.getInputStream().close();
					p.getErrorStream().close();
				}
			}
			catch (final IOException e) {
				log.debug(e.getMessage());
			}			
		}
		while (tryAgain && rc != 0);
		return rc;
	}

	/**
	 * @return pid or 0 if file does not exist or can not be read or file does not contain pid
	 */
	private static int readPidFromFile( final File pidFile ) {
		if (pidFile == null) {
			return 0;
		}
		if (!pidFile.exists()) {
			return 0;
		}
		try {
			// Only the first line counts: digits accumulate in base 10 until CR or LF, so
			// "4321\r\n" gives 4321, while any other byte, such as the space in "43 21", makes the
			// result 0. An exception also yields 0.
			final byte[] buf = FileUtils.getFileContent(pidFile);
			if (buf == null || buf.length == 0) {
				return 0;
			}
			int pid = 0;
			for (int i = 0; i < buf.length; i++) {
				final byte b = buf[i];
				if (b == '\n' || b == '\r') {
					break;
				}
				if (b < '0' || b >= ':') {
					return 0;
				}
				pid = pid * 10 + (b - '0');
			}
			return pid;
		}
		catch (final Throwable xa) {
			return 0;
		}
	}

	private static File getHome() {
		final File home = Global.getHome();
		// The home must be an existing directory; otherwise null is returned, which the PsKill
		// methods turn into 128 and listProcesses into null.
		if (home == null || !home.exists() || !home.isDirectory()) {
			if (DEBUG) {
				System.err.println("Can't find location of tools because home directory is not specified.");
			}
			return null;
		}
		return home;
	}

	public static int killProcessByPidUsingPsKill( final int pid, final boolean killTree ) throws UtilsError {
		return killProcessByPidUsingPsKill(Integer.toString(pid), killTree);
	}

	public static int killProcessByPidUsingPsKill( final String pid, final boolean killTree ) throws UtilsError {
		final File home = getHome();
		if (home == null) { return 128; }

		final File prog = new File(home, PSKILL_EXE_PATH);
		String[] cmdLine;
		// -t is added only for killTree; pskill runs with the home directory as its working
		// directory and its exit code is returned unchanged.
		if (killTree) {
			cmdLine = new String[] { prog.getAbsolutePath(), "-t", pid };
		}
		else {
			cmdLine = new String[] { prog.getAbsolutePath(), pid };
		}

		final ShellProcess.Results res = ShellProcess.execute(cmdLine, null, home);
		String line;
		final StringBuffer msg = new StringBuffer();
		while ((line = res.readLine()) != null) {
			if (line.length() == 0) {
				continue;
			}
			if (line.startsWith("PsKill ") || line.startsWith("Copyright ") || line.startsWith("Sysinternals ")) {
				continue;
			}
			if (msg.length() != 0)
				msg.append('\n');
			msg.append("  PSKILL: ");
			msg.append(line);
		}
		if (msg.length() != 0) {
		}
		return res.getRetcode();
	}

	public static int killProcessUsingPsKill( final File pidFile, final File exeFile, final boolean killTree ) throws UtilsError {
		final File home = getHome();
		if (home == null)
		{
			return 128;
		}

		final int pid = readPidFromFile(pidFile);
		if (pid > 0) {
			boolean found = false;
			// pslist runs with the pid; a nonzero exit leaves found false, so control falls
			// through to the path-based search.
			final File prog = new File(home, PSLIST_EXE_PATH);
			final ShellProcess.Results res = ShellProcess.execute(new String[] { prog.getAbsolutePath(), Integer.toString(pid) }, null, home);

			if (res.getRetcode() == 0) {
				String img_name = exeFile.getName();
				final int pos = img_name.lastIndexOf('.');
				if (pos > 0) {
					// Compared without extension: "httpd.exe" becomes "httpd ", and its trailing
					// space keeps a longer name such as "httpdx" from matching.
					img_name = img_name.substring(0, pos);// Cut extension
				}
				img_name = img_name.toLowerCase() + " ";
				// lines are only checked after the "Process " header has been seen
				int cnt = 1;
				String line;
				final StringBuffer msg = new StringBuffer();
				while ((line = res.readLine()) != null) {
					if (line.length() == 0) {
						continue;
					}
					if (line.startsWith("Process ")) {
						cnt = 0;
						continue;
					}
					// After the header, the column heading line starting with "Name " is skipped
					// and every other line is tested against the image name.
					if (cnt == 0 && !line.startsWith("Name ")) {
						if (line.toLowerCase().startsWith(img_name)) {
							found = true;
							break;
						}
						if (msg.length() != 0)
							msg.append('\n');
						msg.append("  PSLIST: ");
						msg.append(line);
					}
				}
				if (msg.length() != 0) {
				}
			}
			if (found) {
				final int rc = killProcessByPidUsingPsKill(pid, killTree);
				if (rc == 0) {
					try {
						pidFile.delete();
					}
					catch (final Throwable xa) {}
				}
				return rc;
			}
		}

		// Same fallback as in killProcessOnWinXP, with results combined the same way; a null from
		// listProcesses, as when listdlls is absent, yields 0.
		final List listOfProcesses = listProcesses(exeFile);

		final String fileName = exeFile.getAbsolutePath();
		if (listOfProcesses == null || listOfProcesses.isEmpty()) {
			return 0;
		}
		int rc = 0;
		for (int i = 0; i < listOfProcesses.size(); i++) {
			final int res = killProcessByPidUsingPsKill(((Integer) listOfProcesses.get(i)).intValue(), killTree);
			if (res != 0 && res != -1) {
				rc = res;
			}
		}
		return rc;
	}

	public static int killProcess( final File pidFile, final File exeFile, final boolean killTree ) throws UtilsError {

			// Always takes the PsKill path; the taskkill methods run only when called directly.
			return killProcessUsingPsKill(pidFile, exeFile, killTree);
	}

}
