/*
 * Reads JVM system properties once at class load and derives Java-version flags, operating-system
 * flags and two platform name strings (PLATFORM and IA_PLATFORM) from them. It also provides
 * helpers that find resources and open streams from files, classpath resources or http paths, and
 * that locate the user home and temp directories. Static fields initialize in textual order, so
 * javaVersion, osName and osArch are set before the flags and the static block read them. Resource
 * lookups go through the shared resourceClassLoader, which the static block sets and which also
 * feeds LocaleUtilities. The home, tempDir and userHomeDir fields are either set by callers or
 * filled in lazily and cached.
 */
package com.lorlevik.windchill.install.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Global class for miscellaneous general purpose values.
 * 
 */
public abstract class Global
{
	static final Logger				log						= Logger.getLogger(Global.class);

	/**
	 * If true, then some debug info is to be printed while running, and some
	 * checks are made that normally would not be done.
	 */
	public static boolean			DEBUG					= false;

	private static final int		CLASS_ERRCODE			= 1000;

	public static final Class		RESOURCE				= utilResource.class;

	public static final String		userHome				= System.getProperty("user.home");

	public static final String		userName				= System.getProperty("user.name");

	public static final String		osName					= System.getProperty("os.name");
	public static final String		osArch					= System.getProperty("os.arch");

	public static final String		javaVersion				= System.getProperty("java.version");

	public static final String		java_home				= System.getProperty("java.home");

	/**
	 * Each exact-version flag tests only a prefix, so a version string such as "11.0.2" leaves
	 * them false; the "or_later" flags also count any version newer than 1.6.
	 */
	public static boolean			isJava1_4				= (javaVersion
																	.startsWith("1.4."));
	public static boolean			isJava1_5				= (! isJava1_4)
																	&& (javaVersion
																			.startsWith("1.5."));
	public static boolean			isJava1_6				= (! isJava1_4)
																	&& (! isJava1_5)
																	&& (javaVersion
																			.startsWith("1.6."));
	/**
	 * A later version such as "1.8.0_202" or "17" is counted here through isJavaNewerThan1_6.
	 */
	public static boolean			isJava1_4_or_later	=    isJava1_4
																	|| isJava1_5
																	|| isJava1_6
																	|| isJavaNewerThan1_6();
	public static boolean			isJava1_5_or_later	= isJava1_5
																	||	isJava1_6
																	|| isJavaNewerThan1_6();

	/**
	 * Any version string not starting with "1." counts as newer, for example "9" or "11.0.2".
	 * Otherwise the digits after "1." are read up to the first non-digit: "1.8.0" gives 8, which
	 * is newer, and "1.6.0" gives 6, which is not. A version with no digit after "1." returns
	 * false.
	 */
	private static boolean isJavaNewerThan1_6()
	{
		if (!javaVersion.startsWith("1.")) return true;
		int end = 2;
		while (end < javaVersion.length() && Character.isDigit(javaVersion.charAt(end))) end++;
		return end > 2 && Integer.parseInt(javaVersion.substring(2, end)) > 6;
	}


	/**
	 * Set only through setHome; getHome returns null until then.
	 */
	private static File				home;
	/**
	 * Cached by getTempDirectory after the first successful lookup.
	 */
	private static File				tempDir;
	/**
	 * Cached by getUserHome, but only once the directory has been found writable.
	 */
	private static File				userHomeDir;

	/**
	 * Read through getClassLoader, which falls back to Global's own loader when this is null.
	 */
	private static ClassLoader		resourceClassLoader;

	// Platform-specific information

	public static final String		OS_NAME;

	public static String		PLATFORM;
	public static String		IA_PLATFORM; 		// Platform name in a different naming pattern.

	public static final boolean		isWindows;
	public static boolean			isWindowsNT;
	public static boolean			isWindows2K;
	public static boolean			isWindowsXP;
	public static boolean			isSunOS					= false;
	public static boolean			isHPUX					= false;
	public static boolean           isHPUXItanium   = false;
	public static boolean			isAIX					= false;

	public static boolean           isLinux                 = false;

	// platform names
	public static final String		PLATFORM_I486_NT		= "i486_nt";
	public static final String		PLATFORM_IA64_NT		= "ia64_nt";
	public static final String		PLATFORM_WIN64			= "x86e_win64";
	public static final String		PLATFORM_WINDOWS_9x		= "i486_9x";
	public static final String		PLATFORM_WINDOWS		= "windows";
	public static final String		PLATFORM_SUN_SOLARIS	= "sun4_solaris";
	public static final String		PLATFORM_SUN_SOLARIS_64	= "sun4_solaris_64";
	public static final String		PLATFORM_HPUX11_PA32	= "hpux11_pa32";
	public static final String      PLATFORM_HPUX_ITANIUM   = "hpux_ia64";
	public static final String      PLATFORM_HPUX_PA64      = "hpux_pa64";
	public static final String		PLATFORM_AIX			= "ibm_rs6000";
	public static final String      PLATFORM_LINUX          = "i486_linux";
	public static final String		PLATFORM_UNIX			= "unix";


	public static final String		IA_PLATFORM_WINDOWS	= "Windows";
	public static final String		IA_PLATFORM_SOLARIS	= "Solaris";
	public static final String		IA_PLATFORM_HPUX	= "HPUX";
	public static final String		IA_PLATFORM_HPUX_ITANIUM	= "HPUX-Itanium";
	public static final String		IA_PLATFORM_AIX	= "AIX";
	public static final String		IA_PLATFORM_UNKNOWN	= "UNKNOWN";

	static
	{
		// The trailing space makes the prefix exactly 8 characters, which the substring(8) below
		// relies on.
		isWindows = osName.startsWith("Windows ");
		OS_NAME = osName;

		if (isWindows)
		{
			IA_PLATFORM	= IA_PLATFORM_WINDOWS;

			// For example, "Windows XP" leaves "XP" and "Windows 2000" leaves "2000".
			String nt = osName.substring(8);
			if (nt.equals("95") || nt.equals("98") || nt.equals("ME"))
			{
				isWindowsNT = false;
				isWindowsXP = false;
				isWindows2K = false;
				PLATFORM = PLATFORM_WINDOWS_9x;
			}
			else
			{
				isWindowsNT = true;
				isWindowsXP = nt.equals("XP");
				isWindows2K = (isWindowsXP || nt.equals("2000") || nt
						.equals("2003")); // Is judged to be always true on WINXP
				// and win2003
				String s = System.getProperty("os.arch");
				// A missing os.arch, and any arch not named in these branches, maps to the 32-bit
				// NT name.
				if( s == null || s.equalsIgnoreCase("x86")) {
					PLATFORM = PLATFORM_I486_NT;
				} else if (s.equalsIgnoreCase("ia64")) {
					PLATFORM = PLATFORM_IA64_NT;
				} else if (s.equalsIgnoreCase("amd64")) {
					PLATFORM = PLATFORM_WIN64;
				} else {
				    PLATFORM = PLATFORM_I486_NT;
				}
			}
		}
		else
		{
			isWindowsNT = false;
			isWindowsXP = false;
			isWindows2K = false;

			if (osName.equals("SunOS"))
			{
				isSunOS = true;
				// Every SunOS host gets the 64-bit Solaris name, whatever osArch says.
				PLATFORM = PLATFORM_SUN_SOLARIS_64;
				IA_PLATFORM =IA_PLATFORM_SOLARIS;
			}
			else if (osName.equals("HP-UX"))
			{
				isHPUX = true;
				// Itanium is tested case-insensitively; PA_RISC2.x maps to the 64-bit PA name, and
				// any other arch maps to the 32-bit one.
				if (osArch.toUpperCase().startsWith("IA64")) {
					PLATFORM = PLATFORM_HPUX_ITANIUM;
					IA_PLATFORM = IA_PLATFORM_HPUX_ITANIUM;
				} else if( osArch.startsWith("PA_RISC2.")) {
					IA_PLATFORM = IA_PLATFORM_HPUX;
					PLATFORM = PLATFORM_HPUX_PA64;
				} else {
					IA_PLATFORM = IA_PLATFORM_HPUX;
					PLATFORM = PLATFORM_HPUX11_PA32;
				}
			}
			else if (osName.equalsIgnoreCase("AIX"))
			{
				isAIX = true;
				PLATFORM = PLATFORM_AIX;
				IA_PLATFORM	= IA_PLATFORM_AIX;
			}
			else if (osName.toLowerCase().startsWith("linux"))
			{
				isLinux = true;
				PLATFORM = PLATFORM_LINUX;
				// Linux sets a PLATFORM name, but it has no IA_PLATFORM name of its own.
				IA_PLATFORM = IA_PLATFORM_UNKNOWN;
			}
			else
			{
				PLATFORM = PLATFORM_UNIX;
				IA_PLATFORM = IA_PLATFORM_UNKNOWN;
			}
		}
		// Runs last, so LocaleUtilities receives the same loader that the resource helpers use.
		setClassLoader(Global.class.getClassLoader());
	}

	/**
	 * Takes a comma-separated list of platform names, compared case-insensitively, and returns
	 * true if any entry matches PLATFORM or an alias of the current OS family. A null or empty
	 * list matches every platform. Entries are not trimmed, and names such as "i486_*" are
	 * compared as literal text, not as wildcards. Example on Linux: for "win,unix", "win" fails
	 * and "unix" matches.
	 */
	public static boolean isPlatform(String platform)
	{
		if (platform == null || platform.length() == 0) return true;

		String p;
		platform = platform.toLowerCase();

		String key = PLATFORM;
		int i = 0;
		int n = platform.length();

		do
		{
			int j = platform.indexOf(',', i);
			if (j >= 0)
			{
				p = platform.substring(i, j);
				i = j + 1;
			}
			else
			{
				p = platform.substring(i);
				i = n;
			}

			// In a do-while loop, continue jumps to the i < n test; i has already moved past this
			// entry, so the loop still advances. A list made only of commas therefore returns
			// false.
			if (p.length() == 0) continue;

			if (p.equalsIgnoreCase(key)) return true;

			// Because this is an if/else chain, "unix" is never accepted on Windows, and the Sun,
			// AIX and HP-UX aliases are tried only on non-Windows hosts.
			if (isWindows)
			{
				if (p.equalsIgnoreCase(PLATFORM_WINDOWS)) return true;
				if (p.equalsIgnoreCase("win")) return true;
				if (p.equalsIgnoreCase("i486_*")) return true;
				if (p.equalsIgnoreCase("i486")) return true;
			}
			else if (p.equalsIgnoreCase(PLATFORM_UNIX)) return true;
			else if (isSunOS)
			{
				if (p.equalsIgnoreCase("sun")) return true;
				if (p.equalsIgnoreCase("solaris")) return true;
				if (p.equalsIgnoreCase("sun4_*")) return true;
				if (p.equalsIgnoreCase("*_solaris")) return true;
				if (p.equalsIgnoreCase("sun4_solaris")) return true;
				if (p.equalsIgnoreCase("sun_solaris")) return true;
			}
			else if (isAIX)
			{
				if (p.equalsIgnoreCase("AIX")) return true;
				if (p.equalsIgnoreCase("ibm_rs6000")) return true;
			}
			else if (isHPUX)
			{
				if (p.equalsIgnoreCase("hpux")) return true;
				if (p.equalsIgnoreCase("hp-ux")) return true;
				if (p.equalsIgnoreCase("hpux11_*")) return true;
				if (p.equalsIgnoreCase("hpux_*")) return true;
				if (p.equalsIgnoreCase("hpux11")) return true;
			}
		}
		while (i < n);

		return false;
	}

	public static String localize(String key, Object[] args)
	{
		return LocaleUtilities.localize(RESOURCE, key, args);
	}

	public static File getHome()
	{
		return home;
	}

	public static void setHome(File h)
	{
		home = h;
	}

	public static ClassLoader getClassLoader()
	{
		// Setting the loader to null restores this fallback for the resource lookups.
		return resourceClassLoader != null ? resourceClassLoader : Global.class
				.getClassLoader();
	}

	public static void setClassLoader(ClassLoader ld)
	{
		resourceClassLoader = ld;
		LocaleUtilities.setClassLoader(ld);
	}

	public static InputStream getResourceStream(String id)
	{
		if (id == null) return null;
		// Returns null when the resource is missing, unlike openResourceStream, which throws.
		return getClassLoader().getResourceAsStream(id);
	}

	public static InputStream openResourceStream(String id) throws UtilsError
	{
		if (id == null) return null;
		ClassLoader x = getClassLoader();
		InputStream s = (x == null) ? null : x.getResourceAsStream(id);
		// Both a missing loader and a missing resource end in error 1331, with the id as the
		// message argument.
		if (s == null)
			throw new UtilsError(RESOURCE, "331", //$NON-NLS-1$
					new Object[] { id },  1331);
		return s;
	}

	public static URL getResourceURL(String id) throws UtilsError
	{
		if (id == null) return null;
		ClassLoader x = getClassLoader();
		URL u = (x == null) ? null : x.getResource(id);
		if (u == null)
			throw new UtilsError(RESOURCE, "331", //$NON-NLS-1$
					new Object[] { id },  1331);
		return u;
	}

	/** Return a URL object for a given path, which may be a local file name
	 * (or a resource file name) or an http URL. <br>
	 */
	public static URL getURL(String path) throws UtilsError
	{
		URL ret = null;
		try
		{
			if (HttpHelper.isHttpPath(path)) 
				ret = new URL(path);
			else
			{
				File file = new File(path);
				if (file.exists())
				{
					try
					{
						// Replacing path here means the 1332 error names the absolute path.
						path = file.getAbsolutePath();
					}
					catch (Throwable e)
					{
						FileUtils.errorCantOpenFile(file, e,  1401);
					}
					ret = file.toURL();
				}
				else
				{
					if (FileUtils.isPathAbsolute(path))
					{
						FileUtils.errorFileNotFound(file,  1233);
					}
					ret = getResourceURL(path);
				}
			}
		}
		catch (Throwable e)
		{
			throw new UtilsError(RESOURCE, "332", //$NON-NLS-1$
					new Object[] { path },  e, 1332);
		}
		return ret;
	}


	/**
	 * Tries an http path first, then an existing file. A missing absolute path is reported as not
	 * found. Relative paths that do not exist, and files that failed to open without an exception
	 * escaping, fall through to the classpath lookup.
	 */
	public static InputStream openFileOrResourceStream(String path)
			throws UtilsError, Exception
	{
		InputStream x = null;
		if (path == null || path.length() == 0)
			UtilsError.errorInvalidArgument(Global.class, "openFileOrResourceStream", 1);
		if (HttpHelper.isHttpPath(path)) return HttpHelper.openInputStream(path);
		File f = new File(path);
		if (f.exists())
		{
			try
			{
				x = new FileInputStream(f);
			}
			catch (Throwable e)
			{
				FileUtils.errorIoOnFile(f, e, 1251);
			}
		}
		else
		{
			if (FileUtils.isPathAbsolute(path))
				FileUtils.errorFileNotFound(f, 1231);
		}
		if (x == null)
		{
			ClassLoader t = getClassLoader();
			// Uses the path unchanged as the resource name.
			x = (t == null) ? null : t.getResourceAsStream(path); // path must
			// have "/"
			// instead of
			// "\" (Unix
			// file
			// separator)
			if (x == null)
				throw new UtilsError(RESOURCE, "332", //$NON-NLS-1$
						new Object[] { path },  1332);
		}

		return x;
	}

	/**
	 * A relative path is resolved against homeForRelativePaths, or the working directory when that
	 * is null. If no file stream is opened, the classpath fallback looks up the original relative
	 * path, not the resolved one, and reports a miss as 1331 rather than 1332.
	 */
	public static InputStream openFileOrResourceStream(String path,
			File homeForRelativePaths) throws UtilsError, Exception
	{
		InputStream x = null;
		if (path == null || path.length() == 0)
			UtilsError.errorInvalidArgument(Global.class, "openFileOrResourceStream", 1);
		if (HttpHelper.isHttpPath(path)) return HttpHelper.openInputStream(path);

		File f;
		if (FileUtils.isPathAbsolute(path))
		{
			f = new File(path);
			if (!f.exists())
			{
				FileUtils.errorFileNotFound(f, 1232);
			}
			try
			{
				x = new FileInputStream(f);
			}
			catch (Throwable e)
			{
				FileUtils.errorIoOnFile(f, e, 1252);
			}
		}
		else // not an absolute path
		{
			f = (homeForRelativePaths == null) ? new File(path) : new File(
					homeForRelativePaths, path);
			if (f.exists())
				try
				{
					x = new FileInputStream(f);
				}
				catch (Throwable e)
				{
					FileUtils.errorIoOnFile(f, e, 1253);
				}
		}
		if (x == null)
		{
			ClassLoader t = getClassLoader();
			x = (t == null) ? null : t.getResourceAsStream(path); // path must
			// have "/"
			// instead of
			// "\" (Unix
			// file
			// separator)
			if (x == null)
				throw new UtilsError(RESOURCE, "331", //$NON-NLS-1$
						new Object[] { path },  1331);
		}

		return x;
	}

	/**
	 * A home directory that is missing, not a directory or not writable gives null. Nothing is
	 * cached then, so the check runs again on the next call.
	 */
	public static File getUserHome()
	{
		if (userHomeDir == null && userHome != null)
		{
			File x = new File(userHome);
			if (x.exists() && x.isDirectory() && x.canWrite()) userHomeDir = x;
		}
		return userHomeDir;
	}

	/**
	 * The first successful call fixes the directory for the process. It uses java.io.tmpdir first.
	 * On Windows it then tries TEMP, then TMP, then "Local Settings\Temp" under the user home, or
	 * a relative "TEMP". Elsewhere it tries TEMP, then "tmp" under the user home, or a relative
	 * "tmp". The chosen directory is passed to makeDirectory before it is returned.
	 */
	public static File getTempDirectory() throws UtilsError, Exception
	{
		if (tempDir == null)
		{
			String t = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
			if (t == null)
			{
				if (isWindows)
				{
					t = SystemHelper.getenv("TEMP"); //$NON-NLS-1$
					if (t == null)
					{
						t = SystemHelper.getenv("TMP"); //$NON-NLS-1$
						if (t == null)
						{
							File h = getUserHome();
							if (h != null)
								tempDir = new File(h, "Local Settings\\Temp"); //$NON-NLS-1$
							else
								tempDir = new File("TEMP"); //$NON-NLS-1$
							FileUtils.makeDirectory(tempDir);
							return tempDir;
						}
					}
				}
				else
				{
					t = SystemHelper.getenv("TEMP"); //$NON-NLS-1$
					if (t == null)
					{
						File h = getUserHome();
						if (h != null)
							tempDir = new File(h, "tmp"); //$NON-NLS-1$
						else
							tempDir = new File("tmp"); //$NON-NLS-1$
						FileUtils.makeDirectory(tempDir);
						return tempDir;
					}
				}
			}

			// Reached when the property or an environment variable supplied a path.
			tempDir = new File(t);
			FileUtils.makeDirectory(tempDir);

		}

		return tempDir;
	}

}
