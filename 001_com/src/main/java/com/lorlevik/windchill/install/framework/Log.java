/*
 * Provides a single, process-wide installer log built from static state. When the class loads, it
 * turns System.out and System.err into tee streams and buffers a host and JVM header in memory.
 * init() adds details that depend on installer variables, and checkStreams chooses the logs
 * directory: the temp dir until allowCommitToLoadPoint is called, then <loadpoint>/installer/logs.
 * When the destination changes, it backs up old logs, configures a log4j file appender, replays
 * the buffer and publishes the log paths as installer variables. Every message goes through
 * logMessageMultiLineImpl, and a shutdown hook closes the log.
 */
package com.lorlevik.windchill.install.framework;

import com.lorlevik.windchill.install.util.FileOperation;
import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.lorlevik.windchill.install.util.TeeingPrintStream;
import com.lorlevik.windchill.install.util.WCInstallUtilities;
import com.lorlevik.windchill.structconf.util.FileUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class Log {
    /** Log4j log. */
    private final static Logger log = Logger.getLogger(Log.class);

    /**
     * Installer variable names that checkStreams sets each time it opens a new log file.
     */
    private static final String IA_INSTALL_LOG_VAR_NAME = "$IA_INSTALL_LOG$";
    private static final String INSTALL_LOG_DESTINATION_VAR_NAME = "$INSTALL_LOG_DESTINATION$";
    private static final String INSTALL_LOG_NAME = "$INSTALL_LOG_NAME$";
    /**
     * Appended to the log prefix or upper-cased assembly ID, so ASSEMBLY_ID "abc" gives
     * "ABC_InstallLog.xml" and "ABC_PtcInstall.log".
     */
    private static final String IA_PRODUCT_INSTALL_LOG_NAME_SUFFIX = "_InstallLog.xml";
    private static final String FW_PRODUCT_INSTALL_LOG_NAME_SUFFIX = "_PtcInstall.log";
    private static final String PTC_INSTALL_LOG_VAR_NAME = "$WC.ifw.ptc.install.log$";

    // this property, if set from an external source, is used to override the generation of a log filename based on the assembly ID.
    public static final String LOG_PREFIX_OVERRIDE = "WC.ifw.log.prefix";

    // a system property by which one can specify whether we output the log to standard out.
    public static final String WRITE_TO_STD_OUT_PROP_NAME = "writeToStandardOut";

    /**
     * Subdirectory of <loadpoint>/installer that holds the logs once committing to the load point
     * is allowed.
     */
    private static final String INSTALL_LOGS_DIR_NAME = "logs";

    // Buffer that all logged messages go to before we can determine the log file destination.
    private static ByteArrayOutputStream initialByteArrayOutputStream_;

    /** Actual log formatting date.  */
    private static DateFormat dateTimeFormat_ = null;

    /**
     * Both are set by setLocale, but log text is always localized with englishLocale_; locale_ is
     * only stored.
     */
    private static Locale locale_ = null;
    private static Locale englishLocale_ = null;

    /**
     * Cached only after allowCommitToLoadPoint, so paths computed earlier are recomputed on every
     * call.
     */
    private static File loadPointInstallerDirPath_ = null;
    private static File installLogsDirPath_ = null;

    /**
     * Current destinations; backupAndMoveIfNeeded compares them with the newly computed files to
     * decide whether the log has moved.
     */
    private static File logFile_ = null;
    private static File iaLogFile_ = null;

    // Stop warning:  this may leak a stream, but at least it's used in the same system lifetime.
    @SuppressWarnings("resource")
    private static PrintStream realStandardOut_ = System.out;
    @SuppressWarnings("resource")
    private static PrintStream realStandardErr_ = System.err;

    /**
     * Either a PrintStream over the in-memory buffer or, after openLog, a LoggingPrintStream.
     */
    private static PrintStream logPrintStream_ = null;
    /**
     * While false, logs are written to the temp dir and load-point paths are not cached.
     */
    private static boolean allowCommitToLoadPoint_ = false;
    /**
     * Ensures init() dumps the environment and installer variables only once.
     */
    private static boolean envVarsWritten_ = false;
    private static boolean logToStdOut = true;

    private static boolean productNameInitialized = false;

    static {
        // Check the relevant installer property and use it to determine whether stdout has log output written to it
        String writeToStandardOutProp = System.getProperty(WRITE_TO_STD_OUT_PROP_NAME);
        // Only the value "false" (trimmed, any case) turns off console echo; a missing property or
        // any other value keeps it on.
        if ((writeToStandardOutProp != null) && (writeToStandardOutProp.trim().equalsIgnoreCase("false"))) {
            logToStdOut = false;
        }

        try {
            // INT: the log captures the locale of the hosting machine, so
            // we will use that type of date/time string.
            dateTimeFormat_ = DateFormat.getDateTimeInstance(
                    DateFormat.SHORT, DateFormat.MEDIUM);

            // Placeholder until checkStreams replaces it with the installer's locale.
            setLocale(Locale.getDefault());

            // Throw initial header into memory until we're ready for it

            initTempMemoryBuffer();

            // initTempMemoryBuffer must run first, because logMessageImpl flushes logPrintStream_;
            // these header lines stay in memory until openLog replays them.
            logMessageImpl("  === Log Initialized ===");

            logMessageImpl("Created by PTC's Install Framework");

            String host;
            try {
                host = InetAddress.getLocalHost().getHostName();
                logMessageImpl("                host: " + host);
            } catch (UnknownHostException e) {
                logMessageImpl("                host: <cannot be determined>");
            }

            logMessageImpl("             os.name: " +
                    System.getProperty("os.name"));
            logMessageImpl("          os.version: " +
                    System.getProperty("os.version"));
            logMessageImpl("             os.arch: " +
                    System.getProperty("os.arch"));
            logMessageImpl("         java.vendor: " +
                    System.getProperty("java.vendor"));
            logMessageImpl("        java.version: " +
                    System.getProperty("java.version"));
            logMessageImpl("           java.home: " +
                    System.getProperty("java.home"));
            logMessageImpl("     java.class.path: " +
                    System.getProperty("java.class.path"));
            logMessageImpl("           user.name: " +
                    System.getProperty("user.name"));
            logMessageImpl("           user.home: " +
                    System.getProperty("user.home"));
            logMessageImpl("            user.dir: " +
                    System.getProperty("user.dir"));
            logMessageImpl("            temp.dir: " +
                    System.getProperty("java.io.tmpdir"));
            logMessageImpl("         working dir: " +
                    new File(".").getAbsolutePath());

            // Log the long and the short time zone name.

            SimpleDateFormat tzFmt = new SimpleDateFormat("zzzzz (z)");
            Date now = new Date();
            logMessageImpl("           time zone: " + tzFmt.format(now));

            logMessageImpl("Installer log static initialization is complete.");

            // Closes the log when the JVM exits; close() then reverts to a fresh memory buffer.
            Runtime.getRuntime().addShutdownHook(
                    new Thread() {
                        @Override
                        public void run(){
                            close();
                        }
                    }
                );
        } catch (ThreadDeath t) {
            // ThreadDeath is rethrown unwrapped so that stopping a thread is not turned into an
            // initializer error.
            throw t; // important
        } catch (Throwable ex) {
            // Any other failure makes the class unusable: this use fails with this error, and
            // later uses get NoClassDefFoundError.
            throw new ExceptionInInitializerError(ex);
        }
    }

    private static void setLocale(Locale locale) {
        locale_ = locale;
        englishLocale_ = Locale.ENGLISH;
    }

    /**
     * The first call sets the flag and logs message "31"; every call reruns checkStreams, which
     * can move the log from the temp dir to <loadpoint>/installer/logs.
     */
    public static synchronized void allowCommitToLoadPoint(
            VariableAccess vars)
            throws
            IOException {
        if (!allowCommitToLoadPoint_) {
            allowCommitToLoadPoint_ = true;
            logMessage(frameworkResource.class, "31", null);
        }
        checkStreams(vars);
    }

    /** Intialize log subsystem after vars initialized */
    public static synchronized void init(
            VariableAccess vars)
            throws
            IOException {

        // Logs the environment and launch variables once, after the installer variables are
        // available.
        if (!envVarsWritten_) {
            VariableNaming varNaming = new VariableNaming(vars);

            // Several spellings are passed because the case of environment variable names differs
            // by platform.
            String str = varNaming.getEnvVar(
                    new String[]{"CLASSPATH", "ClassPath", "classpath"});
            if (str != null) {
                logMessageImpl("       Env CLASSPATH: " + str);
            } else {
                logMessageImpl("       Env CLASSPATH: CANNOT BE DETERMINED");
            }

            str = varNaming.getEnvVar(new String[]{"PATH", "Path", "path"});
            if (str != null) {
                logMessageImpl("            Env PATH: " + str);
            } else {
                logMessageImpl("            Env PATH: CANNOT BE DETERMINED");
            }

            String javaExecutablePath = vars.getVariable("$JAVA_EXECUTABLE$");

            logMessageImpl(
                    "INSTALLER_LAUNCH_DIR: " +
                            vars.getVariable("$INSTALLER_LAUNCH_DIR$"));
            logMessageImpl("        INSTALLER_UI: " +
                    vars.getVariable("$INSTALLER_UI$"));
            logMessageImpl("CHOSEN_INSTALL_SET: " +
                    vars.getVariable("$CHOSEN_INSTALL_SET$"));
            logMessageImpl("INSTALLER_LOCALE: " +
                    vars.getVariable("$INSTALLER_LOCALE$"));
            logMessageImpl("CHOSEN_INSTALL_FEATURE_LIST: " +
                    vars.getVariable("$CHOSEN_INSTALL_FEATURE_LIST$"));
            logMessageImpl("CHOSEN_INSTALL_BUNDLE_LIST: " +
                    vars.getVariable("$CHOSEN_INSTALL_BUNDLE_LIST$"));
            logMessageImpl("     JAVA_EXECUTABLE: " + javaExecutablePath);
            // Kept when $JAVA_EXECUTABLE$ is null or names a file that does not exist.
            String canonicalExePath = "unknown as executable doesn't exist";
            if (javaExecutablePath != null) {
                File exe = new File(javaExecutablePath);
                if (exe.exists()) {
                    canonicalExePath = exe.getCanonicalPath();
                }
            }
            logMessageImpl("  canonical java exe: " +
                    canonicalExePath);

            envVarsWritten_ = true;
        }

        // the first time we come thru we'll set $WC.ifw.fullProductName$, and also override
        // the product name if we've been populated with the $INSTALLER_TITLE$ value
        if (!productNameInitialized) {
            // Set before the work, so this block runs at most once even across repeated init
            // calls.
            productNameInitialized = true;
            String title = vars.substituteVariable("$INSTALLER_TITLE$");
            String productName = vars.substituteVariable("$PRODUCT_NAME$");
            String displayProductName =
                    vars.substituteVariable("$WC.ia.ifw.displayProductName$");

            // without a display product name, the full product name is the product name
            if ((displayProductName == null) || (displayProductName.length() == 0)) {
                vars.setVariable("$WC.ifw.fullProductName$", productName);
                logMessageImpl("Log.init:  set $WC.ifw.fullProductName$ to: " + vars.substituteVariable(
                        "$WC.ifw.fullProductName$"));
            }

            // only override the PRODUCT_NAME if we've got a non-empty value for $INSTALLER_TITLE$
            if ((title != null) && (title.length() != 0)) {
                vars.setVariable("$PRODUCT_NAME$", title);
                logMessageImpl("Log.init:  set $PRODUCT_NAME$ to: " + vars.substituteVariable("$PRODUCT_NAME$"));
            }
        }

        checkStreams(vars);
    }

    static private String getAssemblyId(VariableAccess vars) {
        String assemblyId = vars.getVariable("ASSEMBLY_ID");
        if (assemblyId == null) {
            assemblyId = vars.getSanitizedProductName();
        }
        if (assemblyId != null) {
            assemblyId = assemblyId.toUpperCase();
        }
        return assemblyId;
    }

    /**
     * Recomputes the log destination from the current variables; it opens a new log and publishes
     * its paths only when backupAndMoveIfNeeded reports that the plain log file has changed.
     */
    private static void checkStreams(
            VariableAccess vars)
            throws
            IOException {

        // Flushes pending output to the current stream before the destination may change.
        logPrintStream_.flush();

        setLocale(vars.getLocale());

        // determine the log file names, from the prefix override or the assembly ID
        File lp = vars.getLoadPoint();
        String logFileName;
        String iaLogFileName;
        // An explicit prefix wins over the assembly ID, for example prefix "X" gives
        // X_PtcInstall.log and X_InstallLog.xml.
        if (vars.getVariable(Log.LOG_PREFIX_OVERRIDE) != null) {
            logFileName = vars.getVariable(Log.LOG_PREFIX_OVERRIDE) +
                    Log.FW_PRODUCT_INSTALL_LOG_NAME_SUFFIX;
            iaLogFileName = vars.getVariable(Log.LOG_PREFIX_OVERRIDE) +
                    Log.IA_PRODUCT_INSTALL_LOG_NAME_SUFFIX;
            logMessageImpl("checkStreams: LOG_PREFIX_OVERRIDE=" + Log.LOG_PREFIX_OVERRIDE);
            logMessageImpl("checkStreams: product_log_file_name = " + logFileName);
            logMessageImpl("checkStreams: ia_product_log_file_name = " + iaLogFileName);
        } else {
            // the log name is based on the ASSEMBLY_ID value
            logFileName = getAssemblyId(vars) +
                    Log.FW_PRODUCT_INSTALL_LOG_NAME_SUFFIX;
            iaLogFileName = getAssemblyId(vars) +
                    Log.IA_PRODUCT_INSTALL_LOG_NAME_SUFFIX;
            logMessageImpl("checkStreams: product_log_file_name = " + logFileName);
            logMessageImpl("checkStreams: ia_product_log_file_name = " + iaLogFileName);

        }


        logPrintStream_.flush();

        File logsDir;
        if ((lp != null) && lp.exists()) {
            // An existing load point is used only after commit is allowed; before that, the logs
            // stay in the temp dir.
            if (lp.exists() && !allowCommitToLoadPoint_) {
                logsDir = vars.getTempDir();
            } else {
                logsDir = getInstallerLogsDirectory(lp);
            }
        } else {
            logsDir = vars.getTempDir();
        }

        // if not already, create logs dir
        if (!logsDir.exists()) {
            logMessage(frameworkResource.class, "29", new Object[]{logsDir});
            // If the directory cannot be created, the code falls back to the temp dir; if that
            // also cannot be created, only its parent is created, and only on Unix.
            if (!logsDir.mkdirs()) {
                File tempDir = vars.getTempDir();

                logMessage(frameworkResource.class, "30",
                        new Object[]{
                                logsDir, tempDir
                        });

                logsDir = tempDir;

                if (!logsDir.exists() && !logsDir.mkdirs()) {
                    if (Platform.onUnix()) {
                        // create the parent directory on UNIX
                        logsDir.getParentFile().mkdirs();
                    }
                }
            }
        }

        // probably want to back up and move the existing log file(s)
        File logFile = new File(logsDir, logFileName);
        // The IA log always sits in the same directory as the plain log.
        File iaLogFile = new File(logFile.getParentFile(), iaLogFileName);
        // this method may move our old log files to the new folder
        boolean didNew = backupAndMoveIfNeeded(logFile, iaLogFile);

        logFile_ = logFile;
        iaLogFile_ = iaLogFile;

        // When the destination is unchanged, the existing stream is kept and no variables are
        // reset.
        if (didNew) {
            openLog();

            logMessage(frameworkResource.class, "11",
                    new Object[]{logFile_.getAbsolutePath()});
            vars.setVariable(IA_INSTALL_LOG_VAR_NAME, "true");
            vars.setVariable(INSTALL_LOG_DESTINATION_VAR_NAME, logFile_.getParentFile().getAbsolutePath());
            vars.setVariable(PTC_INSTALL_LOG_VAR_NAME, logFile_.getAbsolutePath());
            vars.setVariable(INSTALL_LOG_NAME, iaLogFile_.getName());

            logMessageImpl("");
        }
    }

    /**
     * Returns the current log stream, which is the memory buffer before openLog.
     */
    static PrintStream getPrintStream() {
        return logPrintStream_;
    }

    /**
     * Each call wraps the given stream twice, so anything written to System.out or System.err
     * reaches both this stream and the original console stream.
     */
    private static void setLogPrintStream(
            PrintStream ps) {

        logPrintStream_ = ps;
        PrintStream logOut;
        PrintStream logErr;
        logOut = new TeeingPrintStream(logPrintStream_, realStandardOut_);
        logErr = new TeeingPrintStream(logPrintStream_, realStandardErr_);

        System.setOut(logOut);
        System.setErr(logErr);
    }

    private static void openLog()
            throws IOException {

        // Resetting first stops repeated openLog calls from stacking one appender per log file.
        BasicConfigurator.resetConfiguration();
        // << basic config
        PatternLayout pattern = new PatternLayout(
                "%-5p  %d{yyyy-MM-dd HH:mm:ss} - %m %n");
        FileAppender logFile = new FileAppender();

        logFile.setEncoding("UTF-8"); // we do not want to depend on locale/platform encoding
        logFile.setLayout(pattern);
        logFile.setFile(logFile_.toString());
        logFile.activateOptions();
        BasicConfigurator.configure(logFile);
        // >> basic config

        setLogPrintStream(new LoggingPrintStream());

        // Replays the header and messages buffered since startup or the last close, then drops the
        // buffer so they are not replayed again.
        if (initialByteArrayOutputStream_ != null) {
            initialByteArrayOutputStream_.writeTo(logPrintStream_);
            initialByteArrayOutputStream_ = null;
        }
    }

    /**
     * Adds default log header for passed <code>Object</code>.
     *
     * @param object The <code>Object</code> for which to log default header.
     */
    static synchronized void logHeaderFor(
            Object object) {
        // Identifies the object by class name and hashCode, so the matching footer can be paired
        // with this header.
        logMessageImpl("--- Start: " + object.getClass().getName() + " @ " +
                object.hashCode() + " -----");
    }

    /**
     * Adds default log footer for passed <code>Object</code>.
     *
     * @param object The <code>Object</code> for which to log default footer.
     */
    static synchronized void logFooterFor(
            Object object) {
        logMessageImpl("----- End: " + object.getClass().getName() + " @ " +
                object.hashCode() + " -----");
        logMessageImpl(""); // blank line message
    }

    /**
     * Returns true when the plain log's target differs from logFile_, including the first call
     * when logFile_ is null. An existing file at the target is backed up and deleted, a previous
     * plain log is moved there, and the IA log is only backed up.
     */
    private static boolean backupAndMoveIfNeeded(
            File newDirPlainLog,
            File newDirIaLog)
            throws
            IOException {

        // backup old log if it exists and is not the same as newLog
        boolean moved = false;
        // One-element array that FileUtil.backup fills with the sequence number it used.
        int maxBackupSequence[] = null;

        if ((logFile_ == null) || !logFile_.equals(newDirPlainLog)) {
            if (newDirPlainLog.exists()) {
                // back up into the same dir

                maxBackupSequence = new int[1];
                FileUtil.FileInfo backup =
                        FileUtil.backup(newDirPlainLog, null, -1,
                                maxBackupSequence);

                // The backup keeps the original file's modification time.
                backup.getFile().setLastModified(newDirPlainLog.lastModified());
                logMessageImpl(MessageFormat.format(
                        "Backed up {0} to {1}.", newDirPlainLog, backup
                        .getFile()));
                newDirPlainLog.delete();
            }

            // Closes the old log (which switches logging to a memory buffer), copies the file into
            // the new directory and deletes the original.
            if ((logFile_ != null) && logFile_.exists()) {
                File oldDirPlainLog = logFile_;

                // close
                Log.close();

                new FileOperation().copyFile(
                        oldDirPlainLog.getName(),
                        oldDirPlainLog.getAbsoluteFile().getParent(),
                        newDirPlainLog.getAbsoluteFile().getParent());

                oldDirPlainLog.delete();
            }

            moved = true;
        }

        // The IA log is handled independently of the plain log, but it is backed up and never
        // moved.
        if ((iaLogFile_ == null) || !iaLogFile_.equals(newDirIaLog)) {
            //
            // using the same max backup sequence to make the backup names of
            // both log files stay in sync.
            //
            if (newDirIaLog.exists()) {
                FileUtil.FileInfo backup;

                // Reuses the plain log's sequence so that both backups carry matching numbers.
                if (maxBackupSequence != null) {
                    // ...then re use that sequence to make the file names
                    // consistent.
                    backup =
                            FileUtil.backup(newDirIaLog, null,
                                    maxBackupSequence[0],
                                    null);

                    backup.getFile().setLastModified(newDirIaLog.lastModified());
                } else {
                    // no sequence from the plain log backup, so start with no sequence.
                    backup = FileUtil.backup(newDirIaLog);
                    backup.getFile().setLastModified(newDirIaLog.lastModified());
                }

                logMessageImpl(MessageFormat.format(
                        "Backed up {0} to {1}.", newDirIaLog, backup
                        .getFile()));
                newDirIaLog.delete();
            }
        }

        return moved;
    }

    static void flush() {
        logPrintStream_.flush();
        // checkError reports a sticky error state, so a failure from an earlier write also
        // triggers this message.
        if (logPrintStream_.checkError()) {
            synchronized (System.err) {
                log.error("Error flushing log.");
            }
        }
    }

    /**
     * After closing, a new memory buffer is installed, so messages logged before the next openLog
     * are kept and replayed then.
     */
    static void close() {
        if (logPrintStream_ != null) {
            logPrintStream_.close();
            if (logPrintStream_.checkError()) {
                synchronized (System.err) {
                    log.error("Error closing log.");
                }
            }
        }
        initTempMemoryBuffer();
    }

    private static void initTempMemoryBuffer() {
        ByteArrayOutputStream baos =
                new ByteArrayOutputStream();
        initialByteArrayOutputStream_ = baos;
        setLogPrintStream(new PrintStream(baos, true));
    }

    //++ Internal logging
    //-------------------------------------------------------------------
    private static synchronized void logMessageImpl(
            String message) {

        logMessageImpl("", message);
    }

    private static synchronized void logMessageImpl(
            String indent,
            String message) {

        logMessageMultiLineImpl(indent, message);
    }

    private static synchronized void logMessageMultiLineImpl(
            String message) {

        logMessageMultiLineImpl("", message);
    }

    /**
     * Does nothing for null. Each line of the message goes to the log stream as is, and to the
     * console prefixed with the date-time and the indent. For example, "a\nb" produces two log
     * lines and two console lines. Locks are taken in the order out, err, log stream.
     */
    private static synchronized void logMessageMultiLineImpl(
            String indent,
            String messageText) {

        if (messageText == null) {
            return;
        }

        synchronized (realStandardOut_) {
            realStandardOut_.flush();
            synchronized (realStandardErr_) {
                realStandardErr_.flush();
                synchronized (logPrintStream_) {
                    logPrintStream_.flush();
                    try {
                        Date now = new Date();
                        String header = dateTimeFormat_.format(now) + ": ";
                        StringReader sr = new StringReader(messageText);
                        BufferedReader br = new BufferedReader(sr);

                        try {
                            String line = br.readLine();
                            while (line != null) {
                                if (logToStdOut) {
                                    realStandardOut_.println(header + indent + line);
                                }
                                logPrintStream_.println(line);
                                line = br.readLine();
                            }
                        } catch (IOException ex) {
                            realStandardErr_.println("Error closing log.");
                            ex.printStackTrace(realStandardErr_);
                        }
                    } finally {
                        // Flushes after every message, so the log is up to date even if the
                        // process ends abruptly.
                        flush();
                    }
                }
            }
        }
    }
    //-------------------------------------------------------------------
    //-- Internal logging

    public static File getLoadPointInstallerDirectory(
            File lp) {
        // Returns <lp>/installer, or null when lp is null and nothing is cached; the path is
        // cached only once commit is allowed.
        File lpid = loadPointInstallerDirPath_;
        if (lpid == null) {
            if (lp != null) {
                lpid = new File(
                        lp, "installer");
            }
            if (allowCommitToLoadPoint_) {
                loadPointInstallerDirPath_ = lpid;
            }
        }
        return lpid;
    }

    /**
     * For example, lp=/opt/wt gives /opt/wt/installer/logs, built on
     * getLoadPointInstallerDirectory.
     */
    public static File getInstallerLogsDirectory(
            File lp) {
        File lid = installLogsDirPath_;
        if (lid == null) {
            if (lp != null) {
                lid = new File(
                        getLoadPointInstallerDirectory(lp),
                        Log.INSTALL_LOGS_DIR_NAME);
            }
            if (allowCommitToLoadPoint_) {
                installLogsDirPath_ = lid;
            }
        }
        return lid;
    }

    public static File getLogFile() {
        return logFile_;
    }

    public static File getIaLogFile() {
        return iaLogFile_;
    }

    public static File[] getLogFiles() {
        return new File[]{logFile_, iaLogFile_};
    }

    /**
     * Counts the log files that have been set (0 to 2) and localizes message "16" in the
     * installer's locale, unlike log messages, which use English.
     */
    public static String getLogLocationParagraph(VariableAccess vars) {
        int fileCount = 0;

        if (logFile_ != null) {
            fileCount++;
        }
        if (iaLogFile_ != null) {
            fileCount++;
        }

        return LocaleUtilities.localize(
                frameworkResource.class, "16", new Object[]{
                        new Integer(fileCount)
                }, vars.getLocale());
    }

    //++ Presentation
    //-------------------------------------------------------------------
    public static void logMessage(
            Object rso,
            String key,
            Object[] params) {
        // Always localized in English, whatever the installer locale is.
        logMessageImpl(LocaleUtilities.localize(rso, key, params, englishLocale_));
    }

    /**
     * Same path as logMessage; debug messages are not filtered or marked.
     */
    public static void logDebugMessage(
            Object rso,
            String key,
            Object[] params) {
        logMessageImpl(LocaleUtilities.localize(rso, key, params, englishLocale_));
    }

    public static void logNonLocalizedDebugMessage(String msg) {
        logMessageImpl(msg);
    }

    public static void logException(
            Throwable t) {
        // The formatted exception may span several lines, and each line is logged separately.
        String msg = WCInstallUtilities.formatException(t);
        logMessageMultiLineImpl(msg);
    }
    //-------------------------------------------------------------------
    //-- Presentation

}
