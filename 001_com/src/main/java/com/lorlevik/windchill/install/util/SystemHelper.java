package com.lorlevik.windchill.install.util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 Abstract class implementing helper methods for use with the {@link java.lang.System}
 class.
 This class requires that the {@linkplain Global Global} configuration class has been
 initialized.
 */
public abstract class SystemHelper {

    static final Logger log = Logger.getLogger(SystemHelper.class);

    /** Base error code for this class (22000-22999). */
    private static final int CLASS_ERRCODE = 22000;

    /** Localized resource for messages and errors.  */
    private static final Class RESOURCE = utilResource.class;

    /** Turn on debugging messages or not (default = same as Global.DEBUG) */
    private static boolean DEBUG = Global.DEBUG;

    public static final String WINDIR = "windir";
    public static final String SYSTEMROOT = "SystemRoot";

    private static final String METHOD_NAME_GETENV = "getenv";

    /** Class signature for System.getenv( String ). */
    private static final Class[] METHOD_SIGNATURE_GETENV_STRING = new Class[]{String.class};
    /** Class signature for System.getenv(). */
    private static final Class[] METHOD_SIGNATURE_GETENV = new Class[0];

    /** Cached environment Properties. */
    private static Properties
            cachedEnvironment;

    /**
     * Get the value of an environment variable.
     *
     * @param name Environment variable (case insensitive).
     *
     * @return value or null if not set.
     */

    public static String getenv( String name )
            throws UtilsError, Exception {
        // A null or empty name is rejected; errorInvalidArgument always throws, so nothing below
        // runs for it.
        if( name == null || name.length() == 0 ) {
            UtilsError.errorInvalidArgument( SystemHelper.class, "getenv", 1 );
        }
        // Try a cheap shot.
        if( cachedEnvironment != null ) {
            // Properties keys are case sensitive, so a differently cased name misses here and
            // falls through to the slower lookups instead of being reported as unset.
            String value = cachedEnvironment.getProperty( name );
            if( value != null ) {
                return value;
            }
        }
        // Try the Java approach.
        if( Global.isJava1_5_or_later ) {
            final Class c = System.class;
            try {
                // Looked up by reflection. Only a thrown failure reaches the shell fallback below;
                // a null result, meaning the variable is unset, is returned as is.
                return (String) c.getMethod( METHOD_NAME_GETENV, METHOD_SIGNATURE_GETENV_STRING ).invoke( c, name );
            } catch( Throwable ex ) {
                if( DEBUG ) {
                    Throwable t = ex;
                    // The real failure is the cause of the reflection wrapper; the wrapper itself
                    // is printed when it carries no cause.
                    if( ex instanceof InvocationTargetException ) {
                        t = ex.getCause();
                        if( t == null ) {
                            t = ex;
                        }
                    }
                    t.printStackTrace( System.err );
                }
            }
        }
        // Do it the hard way.
        try {
            if( Global.isWindows ) {
                final String CMD = getWindowsCmdExe();
                final String[] command = new String[]{CMD, "/C", "set", name};
                // "set NAME" lists every variable whose name begins with NAME, and only the first
                // line is examined. For name "PATH", a first line "PATHEXT=.COM" has 'E' at index
                // 4, not '=', so null is returned.
                String line = ShellProcess.execute( command, null, null ).readLine();
                // No output at all yields "", whereas an output line that does not match yields
                // null.
                if( line == null ) {
                    return "";
                } else {
                    final int prefixLen = name.length();
                    if( line != null && line.length() > prefixLen
                            && line.charAt( prefixLen ) == '='
                            && name.equalsIgnoreCase( line.substring( 0, prefixLen ) )
                    ) {
                        // "NAME=" with nothing after the '=' is an empty value; for name "AB" the
                        // line "AB=" has length 3, which equals 2 + 1.
                        if( line.length() == prefixLen + 1 ) {
                            return "";
                        } else {
                            return line.substring( prefixLen + 1 );
                        }
                    }
                    return null;
                }
            } else {
                // -f skips the user's startup files and -t makes csh exit after reading and
                // running one line, so only the echo written below is executed.
                String[] command = new String[]{"/bin/csh", "-ft"};
                ShellProcess.OutputQueue queue = new ShellProcess.OutputQueue();
                ShellProcess sp = new ShellProcess( command, null, null );
                sp.start( queue, null );
                // The leading '=' marks the echoed line, so an empty value still prints "=" and is
                // returned as "". Any line not starting with '=', or no line at all, gives null.
                sp.getProcessStdinWriter().println( "echo =$" + name );
                String line = queue.readLine();
                if( line != null && line.length() != 0 && line.charAt( 0 ) == '=' ) {
                    if( line.length() == 1 ) {
                        return "";
                    }
                    return line.substring( 1 );
                }
                return null;
            }
        } catch( Throwable ex ) {
            // Any failure in either shell path, including failure to start the shell, surfaces as
            // error code 22512 carrying the variable name.
            throw new UtilsError( RESOURCE, "512", new Object[]{name}, ex, CLASS_ERRCODE + 512 );
        }
    }

    /**
     * Get a checked non-null environment variable.
     * Throws exception if not found.
     *
     * @param key Environment variable (case insensitive).
     *
     * @return Environment variable value (case sensitive).
     */
    public static String checkedGetenv( String key )
            throws UtilsError, Exception {
        // An empty value counts as missing here; the error uses message key "42" and code 22511.
        String val = getenv( key );
        if( val == null || val.length() == 0 ) {
            throw new UtilsError( RESOURCE, "42", new Object[]{key}, CLASS_ERRCODE + 511 );
        }
        return val;
    }

    /**
     * Get the environment as a java.util.Properties.
     * <p>Warning: This method may be slow the first time, but it is cached
     * afterwards.  Environment keys on Windows are case insensitive.
     *
     * @return Environment as a java.util.Properties.
     */
    public static Properties getenv()
            throws UtilsError {

        // The cached object itself is returned, so changes a caller makes are seen by later calls
        // here and by getenv(String).
        if( cachedEnvironment != null ) {
            return cachedEnvironment;
        }

        Properties props = null;

        // Try the Java 5 approach first.

        if( Global.isJava1_5_or_later ) {
            final Class c = System.class;
            try {
                // The no-argument getenv is invoked reflectively. The cache is set only when it
                // succeeds; otherwise the shell command below is run.
                Map map = (Map) c.getMethod( METHOD_NAME_GETENV, METHOD_SIGNATURE_GETENV ).invoke( c, Constants.NO_ARGUMENTS );
                props = new Properties();
                props.putAll( map );
                cachedEnvironment = props;
                return props;
            } catch( Throwable ex ) {
                if( DEBUG ) {
                    Throwable t = ex;
                    if( ex instanceof InvocationTargetException ) {
                        t = ex.getCause();
                        if( t == null ) {
                            t = ex;
                        }
                    }
                    t.printStackTrace( System.err );
                }
            }
        }

        // Use a command.

        final String[] command;
        if( Global.isWindows ) {
            final String CMD = getWindowsCmdExe();
            command = new String[]{CMD, "/C", "set"};
        } else {
            // -f skips startup files; -c runs env and exits.
            command = new String[]{"/bin/csh", "-fc", "env"};
        }
        final ShellProcess.Results results;
        try {
            results = ShellProcess.execute( command, null, null );
        } catch( Throwable ex ) {
            throw new UtilsError( RESOURCE, "513", null, ex, CLASS_ERRCODE + 513 );
        }

        // Return the results.

        String line;
        int equalX;
        // Blank lines and lines with no '=' or a leading '=' are skipped. The key ends at the
        // first '=', so "A=b=c" gives key "A" and value "b=c".
        while( ( line = results.readLine() ) != null ) {
            if( line.length() == 0 ) {
                continue;
            }
            equalX = line.indexOf( '=' );
            if( equalX <= 0 ) {
                continue;
            }
            String key = line.substring( 0, equalX );
            String val;
            // Moves past the '='. For "X=" it becomes 2, equal to the length, giving an empty
            // value.
            if( ++equalX >= line.length() ) {
                val = "";
            } else {
                val = line.substring( equalX );
            }
            if( props == null ) {
                props = new Properties();
            }
            props.setProperty( key, val );
        }
        // If no line parsed, null is stored, so the next call runs the command again.
        cachedEnvironment = props;
        return props;  // Will be null if nothing found.
    }

    // LOCALHOST //////////////////////////////////////////////////////////

    /** The result of getLocalHost may be cached for performance. */
    private static String localhost;
    /** The domain part of the name of the local host (optional cached). */
    private static String domain;
    /** The host part of the name of the local host (optional cached). */
    private static String host;

    /**
     * Get the name of the current host computer.
     *
     * @return Hostname or null if it cannot be determined.
     */
    public static String getLocalhost() {
        try {
            // Only a non-null name is cached; after a failure, each call tries again.
            if( localhost != null ) {
                return localhost;
            }

            final InetAddress ia = InetAddress.getLocalHost();
            if( ia == null ) {
                return null;
            }
            localhost = SystemHelper.getFullyQualifiedHostName( ia );
            if( localhost != null ) {
                int iDot = localhost.indexOf( '.' );
                // There is no domain when the name has no dot, starts with one or ends with one;
                // the host is then the whole name. "node7.lab.local" gives host "node7" and domain
                // "lab.local".
                if( iDot <= 0 || iDot >= localhost.length() - 1 ) {
                    domain = null;
                    host = localhost;
                } else {
                    domain = localhost.substring( iDot + 1 );
                    host = localhost.substring( 0, iDot );
                }
            }

            return localhost;
        } catch( Throwable throwable ) {
            if( DEBUG ) {
                throwable.printStackTrace( System.err );
            }
            return null;
        }
    }

    /**
     * Get the "hostname" only (up to but excluding the first dot) of the current host's name.
     *
     * @return host or null if unable to get fully qualified host name.
     */
    public static String getHost() {
        // Triggers the lookup only while host is unset; a failed lookup leaves it null and is
        // retried on the next call.
        if( host == null ) {
            getLocalhost();
        }
        return host;
    }

    /**
     * Returns the "domain" part only (beginning after the first dot) of the current host's name.
     *
     * @return domain or null if unable to get fully qualified host name.
     */
    public static String getDomain() {
        // A dotless name legitimately leaves domain null. Checking localhost as well avoids
        // repeating the lookup once a name is known.
        if( domain == null && localhost == null ) {
            getLocalhost();
        }
        return domain;
    }

    /**
     * Get the canonical host name from the given inetAddress, in lower case.
     * The '''nslookup''' command is used as back-up.
     *
     * @return Canonical name or null if not found for any reason.
     */
    public static String getFullyQualifiedHostName( InetAddress inetAddress ) {
        String fqhn = inetAddress.getCanonicalHostName();
        // A name without a dot is not taken as fully qualified; nslookup is asked instead.
        if( fqhn != null && fqhn.indexOf( '.' ) >= 0 ) {
            return fqhn.toLowerCase();
        }
        String iHostName = inetAddress.getHostName();
        final String[] command;
        if( Global.isWindows ) {
            // On Windows the full System32 path is used; elsewhere nslookup must be on the search
            // path.
            command = new String[]{SystemHelper.getWindowsSystem32FilePath( "nslookup.exe" ), iHostName};
        } else {
            command = new String[]{"nslookup", iHostName};
        }
        ShellProcess.Results execute = null;
        try {
            execute = ShellProcess.execute( command, null, null );
        } catch( Throwable throwable ) {
            if( DEBUG ) {
                log.debug( "Error on executing nslookup: " + throwable.toString() );
            }
        }
        if( execute != null ) {
            if( execute.getRetcode() == 0 ) {
                // Only the first line starting with "Name:" and having at least one more character
                // is used, and spaces and tabs after the header are skipped.
                // "Name:\tdb1.lab.local" gives "db1.lab.local". A header followed only by blanks
                // leaves the earlier name in place.
                final String FULL_NAME_HEADER = "Name:";
                final int FULL_NAME_HEADER_LEN = FULL_NAME_HEADER.length();
                String line;
                while( ( line = execute.readLine() ) != null ) {
                    final int lineLen = line.length();
                    if( lineLen < FULL_NAME_HEADER_LEN + 1 || !line.startsWith( FULL_NAME_HEADER ) ) {
                        continue;
                    }
                    for( int si = FULL_NAME_HEADER_LEN; si < lineLen; ++si ) {
                        char ch = line.charAt( si );
                        if( ch != ' ' && ch != '\t' ) {
                            fqhn = line.substring( si );
                            break;
                        }
                    }
                    break;
                }
            } else {
                if( DEBUG ) {
                    log.debug( "Non-zero return code from nslookup: " + execute.getRetcode() );
                }
            }
        }
        return fqhn == null ? null : fqhn.toLowerCase();
    }

    /** Cache Windows' directory */
    private static File windir;

    /**
     * Get the windows directory.
     *
     * @return windows directory, or null if not on Windows.
     */
    public static File getWindowsDirectory()
            throws UtilsError {
        // Only a found directory is cached; on other platforms null is returned on every call.
        if( windir == null ) {
            if( !Global.isWindows ) {
                return null;
            }
            String winDirName = null;
            // The environment cache is read only if already filled; this method never fills it.
            // SystemRoot is tried before windir, and an empty value counts as unset.
            if( cachedEnvironment != null ) {
                winDirName = cachedEnvironment.getProperty( SYSTEMROOT ); // Windows NT
                if( winDirName == null || winDirName.length() == 0 ) {
                    winDirName = cachedEnvironment.getProperty( WINDIR );      // Windows 95 & 98
                    if( winDirName == null || winDirName.length() == 0 ) {
                        winDirName = null;
                    }
                }
            }
            if( winDirName == null ) {
                // This reads a Java system property named "windir", not the environment variable.
                winDirName = System.getProperty( WINDIR );
                if( winDirName == null || winDirName.length() == 0 ) {
                    // Bare "cmd.exe" is used here because getWindowsCmdExe resolves through this
                    // method, and calling it while windir is still null would recurse without end.
                    final ShellProcess.Results results = ShellProcess.execute( new String[]{"cmd.exe", "/C", "set", SYSTEMROOT}, null, null );
                    for( ; ; ) {
                        final String line = results.readLine();
                        if( line == null ) {
                            break;
                        }
                        int x = SYSTEMROOT.length();
                        // "set SystemRoot" may also list longer names with the same prefix, so
                        // every line is scanned for the exact name, in any case, followed by '='.
                        // An empty value is skipped.
                        if( line.length() > x && line.charAt( x ) == '=' && SYSTEMROOT.equalsIgnoreCase( line.substring( 0, x ) ) ) {
                            if( line.length() > x + 1 ) {
                                winDirName = line.substring( x + 1 );
                                break;
                            }
                        }
                    }
                    if( winDirName == null ) {
                        final ShellProcess.Results results2 = ShellProcess.execute( new String[]{"cmd.exe", "/C", "set", WINDIR}, null, null );
                        for( ; ; ) {
                            final int x;
                            final String line;
                            if( ( line = results2.readLine() ) == null ) {
                                break;
                            }
                            x = WINDIR.length();
                            if( line.length() > x && line.charAt( x ) == '=' && WINDIR.equalsIgnoreCase( line.substring( 0, x ) ) ) {
                                if( line.length() > x + 1 ) {
                                    winDirName = line.substring( x + 1 );
                                    break;
                                }
                            }
                        }
                        if( winDirName == null ) {
                            // The error names SystemRoot even when windir was also tried; code
                            // 22420.
                            throw new UtilsError( RESOURCE, "42", new Object[]{SYSTEMROOT}, CLASS_ERRCODE + 420 );
                        }
                    }
                }
            }
            windir = new File( winDirName );
        }
        return windir;
    }

    /**
     * Get file path under Windows System32 directory.
     * Example: Pass in 'nslookup.exe' would return 'C:\\WINDOWS\\system32\\nslookup.exe'.
     * If the Windows directory cannot be found,
     * the given file path, unadorned, is returned.
     *
     * @param windowsFilePath Short file name for a standard Windows file that is in
     * its System32 directory, such as '''nslookup.exe'''
     * or '''cmd.exe'''.
     * @return Full path of the file, the System32 directory if windowsFilePath is null or empty,
     * or windowsFilePath unadorned if the Windows directory cannot be found.
     */
    public static String getWindowsSystem32FilePath( String windowsFilePath ) {
        File dir = null;
        // Any failure finding the Windows directory is swallowed. Without a directory, as on every
        // other platform, the name is returned unchanged.
        try {
            dir = getWindowsDirectory();
        } catch( Throwable t ) {
        }
        if( dir == null ) {
            return windowsFilePath;
        }
        // A null or empty name yields the System32 directory itself.
        dir = new File( dir, "system32" );
        if( windowsFilePath == null || windowsFilePath.length() == 0 ) {
            return dir.getAbsolutePath();
        }
        final File f = new File( dir, windowsFilePath );
        return f.getAbsolutePath();
    }

    /**
     * Get file path under Windows directory.
     * Example: Pass in 'notepad.exe' would return 'C:\\WINDOWS\\notepad.exe'.
     * If the Windows directory cannot be found,
     * the given file path, unadorned, is returned.
     *
     * @param windowsFilePath Short file name for a standard Windows file that is in
     * its directory.
     * @return Full path of the file, null if windowsFilePath is null or empty,
     * or windowsFilePath unadorned if the Windows directory cannot be found.
     */
    public static String getWindowsFilePath( String windowsFilePath ) {
        File dir = null;
        try {
            dir = getWindowsDirectory();
        } catch( Throwable t ) {
        }
        if( dir == null ) {
            return windowsFilePath;
        }
        // Unlike getWindowsSystem32FilePath, a null or empty name gives null here, but only once
        // the directory is known.
        if( windowsFilePath == null || windowsFilePath.length() == 0 ) {
            return null;
        }
        final File f = new File( dir, windowsFilePath );
        return f.getAbsolutePath();
    }

    /** The full path for "cmd.exe"; cached for performance. */
    private static String windowsCmdExe = null;

    /**
     * Get the Windows command "cmd.exe" with full path.
     *
     * @return Windows command or "cmd.exe" if the Windows directory can't be found.
     */
    public static String getWindowsCmdExe() {
        if( windowsCmdExe == null ) {
            // Whatever is returned first is cached, including the bare "cmd.exe" fallback, so a
            // later successful directory lookup does not replace it.
            windowsCmdExe = SystemHelper.getWindowsSystem32FilePath( "cmd.exe" );
        }
        return windowsCmdExe;
    }

    //  NETWORK DRIVE UTILITIES ///////////////////////////////////////////////

    /**
     * Returns true if the given filesystem object is on the network.
     * On Windows, UNC paths are on the network; otherwise the drive of the path
     * is checked for being a mapped network drive.
     * On other systems, the canonical path of the nearest existing file or
     * directory is tested for being under "/net/".
     *
     * @param filesystemObjectOrNull File (or directory) object to check.
     * If the object does not exist, its parent directories are tried.
     * @return True if on the network.
     */
    public static boolean isOnNetwork( File filesystemObjectOrNull )
            throws UtilsError, Exception {
        if( filesystemObjectOrNull == null ) {
            // errorInvalidCall always throws, so a null argument never reaches the checks below.
            UtilsError.errorInvalidCall( SystemHelper.class, "isOnNetwork" );
        }

        if( Global.isWindows ) {
            final String path = filesystemObjectOrNull.getAbsolutePath();
            // UNC paths with either separator style count as network paths.
            if( path.startsWith( "\\\\" ) || path.startsWith( "//" ) ) {
                return true;
            }
            // Paths without a drive letter in "X:" form are treated as local.
            if( path.charAt( 1 ) != ':' ) {
                return false;
            }
            final char driveLetterUpperCase = Character.toUpperCase( path.charAt( 0 ) );
            return SystemHelper.isNetworkDrive( driveLetterUpperCase );
        } else {
            File f = filesystemObjectOrNull;
            // Walks up to the nearest existing ancestor; if none exists, the object is taken as
            // local. The canonical path resolves symbolic links, so a link into /net/ counts as
            // network.
            while( f != null && !f.exists() ) {
                f = f.getParentFile();
            }
            if( f == null ) {
                return false;
            }
            try {
                return f.getCanonicalPath().startsWith( "/net/" );
            } catch( Throwable throwable ) {
                return false;
            }
        }
    }

    /**
     * Determine if a Windows drive letter is a mounted network drive.
     *
     * @param driveLetterUpperCase Drive letter to check, one of the letters A..Z.
     * @return true if the given drive is a mounted network drive.
     */
    private static boolean isNetworkDrive( char driveLetterUpperCase ) throws UtilsError {
        final ShellProcess.Results results;
        // For 'Z' this gives "Z:". An exit code of 0 from "net use Z:" is taken to mean the drive
        // is mapped; any other code means it is not.
        final String driveArg = Character.toString( driveLetterUpperCase ) + ':';
        final String NET = getWindowsSystem32FilePath( "net.exe" );
        final String[] LIST_MAPPINGS = new String[]{NET, "use", driveArg};
        try {
            results = ShellProcess.execute( LIST_MAPPINGS, null, null );
        } catch( Throwable ex ) {
            // A failure to run net.exe becomes error code 22514.
            throw new UtilsError( RESOURCE, "514", null, ex, CLASS_ERRCODE + 514 );
        }

        return results.getRetcode() == 0;
    }

}
