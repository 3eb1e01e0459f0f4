package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.LogAccess;
import com.lorlevik.windchill.install.framework.VariableAccess;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.install.framework.frameworkResource;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.util.ProcessLauncher;
import wt.util.WTException;

/**
 * <CODE>ProcessUtilities</CODE> provides utlities for invoking process(es) from
 * within an <CODE>InstallAction</CODE>.
 */
public class ProcessUtilities {
    /** Provides access to Log facilities */
    static final Logger log = Logger.getLogger(ProcessUtilities.class);

    private VariableAccess variableAccess_;
    private LogAccess logAccess_;

    /**
     * Construct a new <CODE>ProcessUtilities</CODE>.
     *
     * @param variableAccess the object that provides the required variable access.
     * @param logAccess the object that provides the required log access.
     */
    public ProcessUtilities(VariableAccess variableAccess, LogAccess logAccess) {
        variableAccess_ = variableAccess;
        logAccess_ = logAccess;
    }

    /**
     * Execute the provided process. If it returns a code included in the
     * provided Set, then this method will return normally, otherwise an
     * exception will be thrown.
     *
     * @param executable The command to execute.
     * @param args The array of arguments to pass to the command.
     * @param acceptableReturnCodes A <CODE>Set</CODE> of <CODE>Integer</CODE>
     *                              objects which contain the acceptable return
     *                              codes. If this param is null, 0 will be
     *                              considered the only acceptable return code.
     * @param suppressPrivateLogManager An option to suppress messages from the
     *                                  underlying process.
     * @return The process' actual return code.
     * @throws WTException If an exception occurs.
     */
    public int executeProcess(String executable, String[] args,
            Set acceptableReturnCodes, boolean suppressPrivateLogManager)
            throws WTException {

        // The command string is only used in the debug message and in exception text;
        // ProcessLauncher gets the executable and the args array separately. Each argument is
        // wrapped in double quotes so that embedded spaces show up. For example, "ant" with {"-f",
        // "build file.xml"} gives: ant "-f" "build file.xml".
        StringBuffer commandSb = new StringBuffer();
        commandSb.append(executable);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                commandSb.append(" \"").append(args[i]).append('"');
            }
        }
        String command = commandSb.toString();

        // A null set means only 0 is accepted. The caller's own set is never modified here,
        // because a new set is created only when none was given.
        if (acceptableReturnCodes == null) {
            acceptableReturnCodes = new HashSet(13);
            acceptableReturnCodes.add(new Integer(0));
        }

        // Only an instance built with variable access passes an environment. The static overloads
        // always pass null variable access, so for them vars stays null.
        Properties vars = null;
        if (variableAccess_ != null) {
            VariableNaming vn = new VariableNaming(variableAccess_);
            vars = vn.getEnvironment();
        }

        ProcessLauncher sp = new ProcessLauncher(executable, args, vars);
        StringWriter failWriter = new StringWriter();
        // Inside this method "log" is this PrintWriter, not the class Logger. stdout and stderr
        // are both written into the same buffer, so their lines may be interleaved.
        PrintWriter log = new PrintWriter(failWriter, false);
        // When output is suppressed, no writers are attached, so the process output is neither
        // captured nor logged.
        if (!suppressPrivateLogManager) {
            sp.setErrorWriter(log);
            sp.setOutWriter(log);
        }
        Integer resultCode;
        try {
            logAccess_.logDebugMessage(installResource.class, "2",
                    new Object[] { command });
            // The code is boxed so that contains() can match it against Integer elements. A set
            // holding other numeric types, such as Long, would never match.
            resultCode = new Integer(sp.runProcess());
            if (!suppressPrivateLogManager) {
                // Auto-flush is off, so the writer must be flushed before the buffer is read.
                // Otherwise the tail of the output could be missing from the log.
                log.flush();
                logAccess_.logMessage(frameworkResource.class, "12",
                        new Object[] { failWriter.toString() });
            }
        } catch (IOException ioe) {
            // Whatever output was captured before the failure is logged before the IOException is
            // wrapped, so it is not lost.
            if (!suppressPrivateLogManager) {
                log.flush();
                logAccess_.logMessage(frameworkResource.class, "12",
                        new Object[] { failWriter.toString() });
            }
            throw new WTException(ioe, installResource.class.getName(),
                    "1",
                    new Object[] { command });
        }
        // The return code is checked only after the output has been logged. A code outside the set
        // throws, carrying both the code and the command.
        if (!acceptableReturnCodes.contains(resultCode)) {
            throw new WTException(installResource.class.getName(), "0", new Object[] { resultCode, command });
        }
        else {
            // The actual code is returned, which lets callers tell apart several accepted codes.
            return resultCode.intValue();
        }
    }

    /**
     * Executes a java sub-process and interprets results (if possible). A
     * non-zero exit code will result in an exception unless it's contained in
     * the given set of acceptable return codes.
     * @param javaExecutable Should be one of:
     *        <OL>
     *        <LI>null - In this case, the java executable used to run the
     *            parent process will be used.</LI>
     *        <LI>The relative path under the installer load point of a
     *            java executable (ex. "java/bin/java").</LI>
     *        <LI>The fully-qualified path of a java executable.</LI>
     *        </OL>
     * @param mainClass The fully qualified name of the class to invoke via
     *        its <type>public static void main(String[] args)</type> method.
     *        Must be included in the given class path unless a class path
     *        of given jars & directories cannot be determined (ex. in an
     *        IDE environment).
     * @param systemProperties The system properties to define.
     * @param arguments The arguments to pass to the new process.
     * @param prependLoadPointCodebaseToClassPath Set to true if the installer's
     *        classpath (as determined as the codebase of class(es) provided
     *        by this module (InstallUtilities) should be prepended to the
     *        given classpath.
     * @param classPathEntries Jars or directories (relative to parent process'
     *        working directory) used to form the new process' classpath or
     *        null if the classpath should consist solely of the installer's
     *        classpath as determined by
     *        <CODE>InstallUtilities.getInstallerClassPathFilesOrNull()</CODE>.
     * @param appendInstallersClassPath Set to true if the installer's
     *        classpath (as determined as the codebase of class(es) provided
     *        by this module (InstallUtilities) should be appended to the
     *        given classpath.
     * @param acceptableReturnCodes May be set to null, indicating that only
     *        0 is an acceptable exit code, or to an empty <CODE>Set</CODE>
     *        (0 always acceptable) or to a <CODE>Set</CODE> of integers.
     * @return java.lang.Process's return value.
     * @throws WTException A non-zero return value will cause an exception to
     *        be thrown unless that return value is included in the given
     *        <CODE>Set</CODE> of acceptable return values.
     */
    public static int executeJavaSubProcess(File javaExecutable, String mainClass,
            Properties systemProperties, String[] arguments,
            boolean prependLoadPointCodebaseToClassPath, File[] classPathEntries,
            boolean appendInstallersClassPath, Set acceptableReturnCodes,
            VariableAccess variableAccess, LogAccess logAccess)
            throws WTException {
        // Optional values are passed on only when they are non-null. A null leaves JavaProcess's
        // own default in place.
        JavaProcess subProcess = new JavaProcess(mainClass);
        if (javaExecutable != null) {
            subProcess.setJavaExecutable(javaExecutable);
        }
        if (systemProperties != null) {
            subProcess.setSystemProperties(systemProperties);
        }
        if (arguments != null) {
            subProcess.setArguments(arguments);
        }
        // Both classpath flags are always set, whatever the other arguments are.
        subProcess.setPrependLoadPointCodebaseToClassPath(
                prependLoadPointCodebaseToClassPath);
        if (classPathEntries != null) {
            // Classpath entries are added in array order.
            for (int i = 0; i < classPathEntries.length; i++) {
                subProcess.addClassPathEntry(classPathEntries[i]);
            }
        }
        subProcess.setAppendInstallersClassPath(
                appendInstallersClassPath);
        // The set is passed through even when it is null; JavaProcess decides how to treat null.
        subProcess.setAcceptableReturnCodes(acceptableReturnCodes);
        return subProcess.execute(variableAccess, logAccess, false);
    }

    /**
     * Method for executing a process outside of the current JVM session. The
     * first (i.e. TOKEN_1) arguments in the <code>String</code> provided is
     * considered to be the executable, subsequent tokens are considered
     * its arguments.
     *
     * @param commandString A <code>String</code> which identifies the program
     *                      to execute and its arguments.
     * @param logAccess LogAccess that produces output.
     * @throws WTException If an exception occurs.
     */
    public static void executeProcess(String commandString, LogAccess logAccess) throws WTException {
        // The whole command string goes to the launcher as the executable, with no separate
        // arguments. Splitting it into tokens is left to ProcessLauncher. The return code is
        // discarded, but any non-zero code still throws.
        executeProcess(commandString, null, null, logAccess, false);
    }

    /**
     * Method for executing a process outside of the current JVM session. The
     * first (i.e. TOKEN_1) arguments in the <code>String</code> provided is
     * considered to be the executable, subsequent tokens are considered
     * its arguments.
     *
     * @param commandString A <code>String</code> which identifies the program
     *                      to execute and its arguments.
     * @param acceptableReturnCodes A <CODE>Set</CODE> of <CODE>Integer</CODE>
     *                              objects which contain the acceptable return
     *                              codes. If this param is null, 0 will be
     *                              considered the only acceptable return code.
     * @param logAccess LogAccess that produces output.
     * @throws WTException If an exception occurs.
     */
    public static int executeProcess(String commandString, Set acceptableReturnCodes, LogAccess logAccess) throws WTException {
        // Passing null for args selects the four-argument (String, String[], Set, LogAccess)
        // overload.
        return executeProcess(commandString, null, acceptableReturnCodes, logAccess);
    }

    /**
     * Method for executing a process outside of the current JVM session. The
     * first (i.e. TOKEN_1) arguments in the <code>String</code> provided is
     * considered to be the executable.
     *
     * @param executable The command to execute.
     * @param args The array of arguments to pass to the command.
     * @param acceptableReturnCodes A <CODE>Set</CODE> of <CODE>Integer</CODE>
     *                              objects which contain the acceptable return
     *                              codes. If this param is null, 0 will be
     *                              considered the only acceptable return code.
     * @param logAccess LogAccess that produces output.
     * @throws WTException If an exception occurs.
     */
    public static int executeProcess(String executable, String[] args, Set acceptableReturnCodes, LogAccess logAccess) throws WTException {
        return executeProcess(executable, args, acceptableReturnCodes, logAccess, false);
    }

    /**
     * Method for executing a process outside of the current JVM session. The
     * first (i.e. TOKEN_1) arguments in the <code>String</code> provided is
     * considered to be the executable.
     *
     * @param executable The command to execute.
     * @param args The array of arguments to pass to the command.
     * @param acceptableReturnCodes A <CODE>Set</CODE> of <CODE>Integer</CODE>
     *                              objects which contain the acceptable return
     *                              codes. If this param is null, 0 will be
     *                              considered the only acceptable return code.
     * @param logAccess LogAccess that produces output.
     * @param suppressPrivateLogManager Suppresses messages from the underlying
     *                                  process.
     * @throws WTException If an exception occurs.
     */
    public static int executeProcess(String executable, String[] args, Set acceptableReturnCodes, LogAccess logAccess, boolean suppressPrivateLogManager) throws WTException {
        // Null variable access means the process gets no environment derived from installer
        // variables.
        return new ProcessUtilities(null, logAccess).executeProcess(executable, args, acceptableReturnCodes, suppressPrivateLogManager);
    }
}
