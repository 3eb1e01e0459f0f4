package com.lorlevik.windchill.install.util;

import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.framework.Platform;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/** Special process condition for which the implementation handles output (from stderr or stdout)
 * via output listeners interface (instead of storing into output buffer).
 */
public class ShellProcess {
    static final Logger log = Logger
	    .getLogger(ShellProcess.class);

	/** Shell process exception error code */
	public final static int CLASS_ERRCODE = 3000;

	/**
	 * Determines if we are on a Windows machine.
	 */
	private static final boolean isWindows = Platform.onWindows();

	/**
	 * cscript's //E selects the script engine and //Nologo suppresses its banner, so the banner
	 * never shows up in captured stdout.
	 */
	private static final String COMMAND_PREFIX_JS[] = { 
		SystemHelper.getWindowsSystem32FilePath("cscript.exe"), "//E:jscript", "//Nologo" } ;

	private static final String COMMAND_PREFIX_VBS[] = { 
		SystemHelper.getWindowsSystem32FilePath("cscript.exe"), "//E:vbscript", "//Nologo" } ;

	private static String[] COMMAND_PREFIX_CMD ;

	/** Native Windows cmd.exe shell internal command names */
	private static HashMap<String,Object> shellCommands ;

	static {
		if (isWindows) {
			// Prefixing with "/C" makes cmd.exe run one command and exit. It is used for built-ins
			// and for .bat and .cmd files.
			COMMAND_PREFIX_CMD = new String[] { SystemHelper.getWindowsCmdExe(), "/C" } ;
			String[] builtinInCommands = {
					"assoc", "break", "call", "cd", "chdir", "cls", "color", "copy", "date",
					"del", "dir", "echo", "endlocal", "erase", "exit", "for", "ftype",
					"md", "mkdir", "move", "path", "pause", "popd",
					"prompt", "pushd", "rd", "rem", "ren", "rename", "rmdir",
					"set", "setlocal", "sort", "start", "time", "title", "type", "ver", "verify", "vol"
			} ;
			shellCommands = new HashMap<String,Object>(builtinInCommands.length) ;
			for (int i = 0; i < builtinInCommands.length; i++)
				shellCommands.put(builtinInCommands[i], null) ;
		} else {
			// The prefix and built-in map exist only on Windows and are read only on that path.
			shellCommands = null ;
			COMMAND_PREFIX_CMD = null ;
		}
	}

	/** Delay-time in milliseconds to wait for eof from a 
	 * process stream reader thread after shell-process completion.
	 */
	private final static long READER_THREAD_WAITING_TIMEOUT_ON_CLOSE = 3000; // 3 seconds

	/** The return code of the exited shell process, -1 while waiting
	 * for the started process or if waiting got interrupted
	 */
	public  int  retcode = 0 ; 

	/** Command string to be executed if "cmdarray" is not set  */
	protected String    commandLine ;

	/** The command's pre-parsed string array read from "commandLine"
	 * String (and taking into account embedded quotes).
	 * Elements of the array cmdarray should be properly quoted if the 
	 * command was produced dynamically and need to be saved into "commandLine"
	 * string for running again as external command with command-line arguments,
	 * and not running interactively
	 */
	protected String[]  cmdarray ;

	/** Environment variables are set up according to the
	 * array of "name=value" strings which must be null for
	 * using the default (non-configured) values.
	 */ 
	protected String[]  envp ;

	/** Directory from which the command is executed if dir
	 * is not null, otherwise from the current working dir. 
	 */
	protected File dir ;

	/** Running shell process, null if it's not started yet
	 * or already terminated/completed. 
	 */
	private Process process ;

	/** Queue of stderr lines of the process, created on demand
	 * for reading stderr line by line.
	 */
	private OutputQueue processStderrQueue = null ;

	/** Process stdout stream reader thread to the predefined 
	 * output queue.
	 */
	private ProcessOutputReaderThread stdoutReaderThread = null ;

	/** True is stdout reader-thread was already started */
	private boolean stdoutReaderThreadIsStarted = false ;

	/** If this property is set to "true" the stdout reader is closed when the
	 * process ends instead of waiting for EOF from stdout.
	 * It is handled in the waitFor() method.
	 */
	public boolean closeStdoutOnProcessEnd = false ;

	/** Queue of stdout lines of the process, created on demand
	 * for reading stdout line by line.
	 */
	private OutputQueue processStdoutQueue = null ;

	/** Process stderr stream reader thread to the predefined 
	 * output queue.
	 */
	private ProcessOutputReaderThread stderrReaderThread = null ;

	/** True is stderr reader-thread was already started */
	private boolean stderrReaderThreadIsStarted = false ;

	/** If this property is set to "true" the stderr reader is closed when the
	 * process ends instead of waiting for EOF from stderr.
	 * It is handled in the waitFor() method.
	 */
	public boolean closeStderrOnProcessEnd = false ;

	/** This flag is set true once the process was terminated
	 * (either by self or by interrupting). 
	 */
	private boolean isCompleted = false ;

	/** Working thread created to wait for the process exit-code to become
	 * available, and used in asynchronous mode when stderr and/or stdout
	 * listeners are provided as they handle the streams asynchronously
	 * and the wait-thread provides a way to get the exit-code without
	 * calling the blocking "Process.waitFor()" method directly.
	 */
	private ProcessCompletionWaitThread completionWaitThread = null ;

	/** Precreated output stream 
	 * (the process input stream) for interactive processes. 
	 */
	private OutputStream processStdinStream = null ;

	/** Precreated print-writing output stream 
	 * (process input stream) for interactive processes.
	 */
	private PrintWriter writer = null ;

	/** Enable/disable verbose mode */
	private boolean verbose = true ;

	/** Characters allowed unescaped in command line arguments in Unix
	 */
	private static final String ARG_UNIX_ALLOWED_CHARS = "_-+=^%@~:./" ;

	/**
	 * Creates a new shell process object for running
	 * a command. Don't forget to call one of the start() methods
	 * after calling this constructor.
	 *
	 * @param command the command to run
	 * @param envp the environment variables used for the command
	 * @param dir the directory from which the command should be run
	 */
	public ShellProcess( String command, String[] envp, File dir ) {
		this.commandLine = command;
		this.envp = envp;
		this.dir = dir;
	}

	public ShellProcess( String command ) {
		this(command, null, null) ;
	}

	/**
	 * Creates a new shell process object for running
	 * a command. Don't forget to call one of the start() methods
	 * after calling this constructor.
	 *
	 * @param cmdarray the command to run (its name and command-line arguments)
	 * @param envp the environment variables used for the command
	 * @param dir the directory from which the command should be run
	 */
	public ShellProcess( String[] cmdarray, String[] envp, File dir ) {
		this.cmdarray = cmdarray;
		this.envp = envp;
		this.dir = dir;
	}

	private void log( String message ) {
		if( verbose ) Log.logNonLocalizedDebugMessage(message);
	}

	/** Executes command with synchronously handling of the process output  
	 * via output listeners interface.<br><p>
	 * @param cmdarray = see args to {@link #ShellProcess(String[],String[],File)}
	 * @param envp
	 * @param dir
	 * @param stdoutListener
	 * @param stderrListener
	 * @return exit code of the shell process
	 * @throws ShellProcessException
	 */
	static public int execute (
			String[] cmdarray, String[] envp, File dir, 
			OutputListener stdoutListener, OutputListener stderrListener
	) throws ShellProcessException {
		ShellProcess proc = new ShellProcess(cmdarray, envp, dir) ;
		proc.start(stdoutListener, stderrListener, false) ;
		int retcode = 0 ;
		try { retcode = proc.waitFor() ; }
		catch (InterruptedException ex) { proc.error(ex) ; }
		return retcode ;
	}

	/** Shell process running results or intermediate state */
	public static class Results
	{
		private int retcode ;
		private OutputQueue queue ;

		public Results() { queue = new OutputQueue() ;}
		public Results(OutputQueue q) { queue = q ;}
		public Results(OutputQueue q, int retcode) {
			queue = q ; this.retcode = retcode ;
		}
		public int getRetcode() { return retcode ; }
		public void setRetcode( int retcode ) { this.retcode = retcode ;}
		public OutputQueue getQueue() { return queue ;}
		/**
		 * Callers can synchronize on the same monitor the queue uses, which keeps their checks
		 * consistent with lines being added.
		 */
		protected Object getLock() {return queue.lock ;}
		public String readLine() { return queue.readLine() ; }
		public int available() { return queue.available() ;}
		public void clear() {
			// Results can be reused, since clearing empties the queue and resets retcode together.
			queue.clear() ;
			retcode = 0 ;
		}

		/** Returns true if last line read was from stdout stream
		 * and false if it was read from stderr stream
		 */
		public boolean isLastReadLineFromStdout() {
			return queue.lastReadLineIsFromStdout;
		}
	}

	/** Executes command with synchronously moving the process output into a
	 * newly created Results object, which is returned by this method.<br><p>
	 * @param cmdarray = see args to {@link #ShellProcess(String[],String[],File)}
	 * @param envp
	 * @param dir
	 * @return the received results of running the process including process's
	 *         exit code (completion or termination status)
	 * @throws ShellProcessException
	 */
	static public Results execute (
			String[] cmdarray, String[] envp, File dir
	) throws ShellProcessException {
		Results res = new Results() ;
		ShellProcess proc = new ShellProcess(cmdarray, envp, dir) ;
		OutputQueue q = res.getQueue() ;
		proc.start (q, q, false) ;
		proc.closeStdin() ;
		int retcode = 0 ;
		try { retcode = proc.waitFor() ; }
		catch (InterruptedException ex) { proc.error(ex) ; }
		res.setRetcode(retcode) ;
		return res ;
	}

	/** Executes command with synchronously moving the process output into a
	 * newly created Results object, which is returned by this method.<br> <p>
	 * @param cmdarray
	 * @param envp
	 * @param dir
	 * @param stdin optional stream for providing data to the process as its
	 *  stdin stream (null for no input)
	 * @return the received results of running the process including process's
	 *         exit code (completion or termination status)
	 * @throws ShellProcessException
	 */
	static public Results execute (
			String[] cmdarray, String[] envp, File dir, InputStream stdin
	) throws ShellProcessException {
		// A null stdin falls back to the overload without input.
		if (stdin == null) return ShellProcess.execute(cmdarray, envp, dir) ;
		Results res = new Results() ;
		ShellProcess proc = new ShellProcess(cmdarray, envp, dir) ;
		OutputQueue q = res.getQueue() ;
		proc.start (q, q, false) ;
		OutputStream os = proc.getProcessStdinStream() ;
		try {
			// Copying data from the input stream as process stdin
			byte[] buf = new byte[4096] ;
			int len ;
			do {
				len = stdin.read(buf) ;
				if (len > 0) os.write(buf, 0, len) ;
			} while (len > 0) ;
			// Closing stdin before waiting lets a child that reads to end-of-input finish. Without
			// this, waitFor() could block indefinitely.
			os.close() ;
			// Clearing the reference stops the finally block from closing the stream a second
			// time.
			os = null ;
			int retcode = proc.waitFor() ;
			res.setRetcode(retcode) ;
		} catch (InterruptedException ex) { proc.error(ex) ;
		} catch (IOException ex) { proc.error(ex) ;
		} finally { if (os != null) try {os.close() ; os = null ;} catch (Throwable ex) {} }
		return res ;
	}
	/** Starts the process without capturing its outputs and without
	 * an internal completion wait-thread.
	 * Must be called after the constructor.<br><p>
	 * @return true if command was started normally, otherwise false. 
	 * @throws ShellProcessException
	 */
	public boolean start() throws ShellProcessException {
		return start (null, null, false) ;
	}

	/** Starts the process and establishing output (stdout and/or stderr) capture with
	 * handling process output asynchronously in the specified output listeners:
	 * need to be called after the constructor.<br><p>
	 * Don't forget to call {@link #closeStderr()} after waitFor ()
	 * finished to kill the reader thread and close the stream.
	 * @param stdoutListener stdout stream output listener (not used if null) 
	 * @param stderrListener stderr stream output listener (not used if null)
	 * @return true if command was started normally, otherwise false. 
	 * @throws ShellProcessException
	 */
	public boolean start(
			OutputListener stdoutListener, OutputListener stderrListener
	) throws ShellProcessException {
		return start(stdoutListener, stderrListener, stderrListener != null || stdoutListener != null) ;
	}

	/**
	 * Actually creates and starts the process.
	 * @param stdoutListener stdout stream output listener (not used if null) 
	 * @param stderrListener stderr stream output listener (not used if null)
	 * @param waitForCompletion if true a thread waiting for the process completion is started
	 * @return true if command was started normally, otherwise false. 
	 * @throws ShellProcessException
	 */
	public boolean start (
			OutputListener stdoutListener, OutputListener stderrListener, boolean waitForCompletion
	) throws ShellProcessException {
		// A second start while a process is attached throws, but once waitFor() or detach() clears
		// the process, start can run again.
		if (process != null) errorProcessIsRunning() ;
		isCompleted = false ;

		String cmd = null ;
		if (cmdarray == null) {
			// Pre-parsing command into the "cmdarray" string array
			cmd = commandLine ;
			if (commandLine != null && commandLine.length() != 0) {
				cmd = commandLine.trim() ;
			} 
			// A null or blank command returns false rather than throwing.
			if (cmd == null || cmd.length() == 0) return false ;
			// On other platforms cmdarray stays null, so the trimmed string goes to
			// Runtime.exec(String). That call splits it on whitespace only and does not honour
			// quotes.
			if (isWindows) {
				cmdarray = parseWindowsCommandLine(cmd) ;
				if (cmdarray == null || cmdarray.length == 0) return false ;
			}
		}
	
		if (isWindows) {
			// Only the matching copy is lowercased, and the arguments passed to exec keep their
			// case.
			String cmdarr0 = cmdarray[0].toLowerCase() ; // Case-insensitive matching
			int p = cmdarr0.lastIndexOf('.') ;
			String[] pref = COMMAND_PREFIX_CMD ;
			// Requiring p > 0 means a name starting with a dot has no extension, so it goes to the
			// built-in lookup.
			if (p > 0) {
				String ext = cmdarr0.substring(p) ;
				if (ext.equals(".vbs")) pref = COMMAND_PREFIX_VBS ;
				else if (ext.equals(".js")) pref = COMMAND_PREFIX_JS ;
				else if (ext.equals(".bat") || ext.equals(".cmd")) ;
				else if (shellCommands == null || !shellCommands.containsKey(cmdarr0)) pref = null ;
			} else if (shellCommands == null || !shellCommands.containsKey(cmdarr0)) pref = null ;
			// For example, ["setup.bat", "-x"] becomes [cmd.exe path, "/C", "setup.bat", "-x"],
			// and ["a.vbs"] becomes [cscript.exe path, "//E:vbscript", "//Nologo", "a.vbs"].
			if (pref != null) {
				// Prepending command name with prefix using shell 
				int n = pref.length ;
				String[] tmp = new String[n + cmdarray.length] ;
				System.arraycopy(pref, 0, tmp, 0, n) ;
				System.arraycopy(cmdarray, 0, tmp, n, cmdarray.length) ;
				cmdarray = tmp ;
			}
		}
		
		try {
			// This is reached only off Windows, with the command still an unsplit string.
			if (cmdarray == null) {
				// Command line in a single unparsed string is
				// split into tokens by Runtime.exec
				log( "Executing: " + cmd ) ;
				process = Runtime.getRuntime().exec( cmd, envp, dir ) ;
			} else {
				// Logging the complete command line formed from the
				// array parsed from command line string, or set explicitly
				StringBuffer buf = new StringBuffer() ;
				// The logged line joins the arguments with single spaces and no quoting, so it may
				// not parse back into the same arguments.
				if (cmdarray.length > 0) {
					buf.append(cmdarray[0]) ;
					for (int i= 1; i < cmdarray.length; i++) buf.append(" " + cmdarray[i]) ;
				}
				log( "Executing: " + buf.toString() ) ;
				process = Runtime.getRuntime().exec( cmdarray, envp, dir ) ;
			} 
		} catch( Throwable t ) {
			// error() always throws, so the code below runs only with a started process.
			error(t) ;
		}

		// Reader threads take their streams from the process, so they must be attached after exec.
		if (stdoutListener != null) {
			addStdoutListener(stdoutListener) ;
			startStdoutReaderThread() ;
		}
		if (stderrListener != null) {
			addStderrListener(stderrListener) ;
			startStderrReaderThread() ;
		}
		
		// The two-listener start() asks for this whenever at least one listener is given. The
		// thread calls waitFor() itself, which detaches the process when it returns.
		if (waitForCompletion) {
			completionWaitThread = new ProcessCompletionWaitThread(this) ;
			completionWaitThread.start() ;
		}
		
		return true ;
	}

	/**
	 * Returns the created process from which streams can also be
	 * accessed and characterized such as exit/completion code
	 */
	public Process getProcess() { return process; }

	/**
	 * Detaches the process
	 */
	public Process detach() {
		stopCompleationWaitThread();
		closeStdin();
		closeStdout();
		closeStderr();
		Process p = process ;
		process = null ;
		return p ;
	}

	/**
	 * Waits for the process to complete.
	 *
	 * @return the completion code set by the process
	 *
	 * @throws InterruptedException if the process was interrupted
	 */
	public int waitFor() throws InterruptedException, ShellProcessException {
		// A repeated call returns the stored exit code without touching the process.
		if (isCompleted) return retcode ;
		if (process == null) errorProcessIsNotRunning() ;
		try {
			// retcode reads -1 while the wait is in progress. If the wait is interrupted it keeps
			// that value, and the finally block still detaches.
			retcode = -1 ;
			retcode = process.waitFor() ;
			isCompleted = true ;
			closeStdin() ;
			// When a close-on-end flag is set, that reader is stopped at once and any output not
			// yet read is dropped.
			if (closeStderrOnProcessEnd) closeStderr() ;
			if (closeStdoutOnProcessEnd) closeStdout() ;
			// Waiting now the end of reading of the output by the reader threads
			if (!closeStderrOnProcessEnd) waitForReaderThread(stderrReaderThread, READER_THREAD_WAITING_TIMEOUT_ON_CLOSE) ;
			if (!closeStdoutOnProcessEnd) waitForReaderThread(stdoutReaderThread, READER_THREAD_WAITING_TIMEOUT_ON_CLOSE) ;
		} finally {
			isCompleted = true ;
			// After this, process is null and the reader threads and stdin are closed.
			// getProcess() returns null, and a further waitFor() returns the cached retcode
			// through the isCompleted check.
			detach() ;
		}
		return retcode ;
	}

	/** Kills the running wait-thread if it was not completed yet.
	 */
	private synchronized void stopCompleationWaitThread() {
		if (completionWaitThread != null) {
			completionWaitThread.close() ;
			completionWaitThread = null ;
		}
	}
	
	/** Waits until the specified reader thread reaches the end of its
	 *  stream, at most for the given timeout.
	 * @param thread reader thread to be waited for (ignored if null)
	 * @param timeout maximum waiting time in milliseconds
	 * @throws ShellProcessException if waiting was interrupted
	 */
	protected void waitForReaderThread(ProcessOutputReaderThread thread, long timeout) throws ShellProcessException {
		if (thread != null) {
			try { thread.isEofReached.waitFor(timeout) ; }
			catch (InterruptedException ex) { throw new ShellProcessInterrupted(this, ex) ; }
		}
	}

	/**
	 * Retrieves the stdin stream of the process wrapped into a PrintWriter
	 * if not allocated yet and returns a reference to the
	 * PrintWriter, which can be used to submit data to the process.<br><p>
	 * This method can be called only for a process started with a start() method.<br><p>
	 * @return the PrintWriter connected to the piped input stream of the process
	 * @throws ShellProcessException if the process is not running
	 */
	public PrintWriter getProcessStdinWriter() throws ShellProcessException {
		if (writer == null) {
			if (process == null) errorProcessIsNotRunning() ;
			if (processStdinStream == null) processStdinStream = process.getOutputStream() ;
			// Autoflush makes each println reach the process at once. This writer shares the
			// stream returned by getProcessStdinStream().
			writer = new PrintWriter(processStdinStream, true) ;
		}
		return writer ;
	}

	/**
	 * Retrieves the standard input stream of the process
	 * if it was not yet allocated.<br><p>
	 * This method works only if the process is running.<br><p>
	 * @return the process's input stream
	 * @throws ShellProcessException
	 */
	public OutputStream getProcessStdinStream() throws ShellProcessException {
		if (processStdinStream == null) {
			if (process == null) errorProcessIsNotRunning() ;
			processStdinStream = process.getOutputStream() ;
		}
		return processStdinStream ;
	}

	/** Sends the line to the process stdin stream via PrintWriter writer
	 * (automatically created if it was not yet allocated by the time when
	 * this method started).<p>
	 * @param line to be printed into the process stdin stream
	 * @throws ShellProcessException
	 */
	public void println(String line) throws ShellProcessException {
		if (writer == null) {
			if (process == null) errorProcessIsNotRunning() ;
			if (processStdinStream == null) processStdinStream = process.getOutputStream() ;
			writer = new PrintWriter(processStdinStream, true) ;
		}
		writer.println(line) ;
	}

	/** Reads next line from running shell process capturing its stdout stream output.
	 * @return next output line from the running process, or null if eof reached or error occurred
	 * @throws ShellProcessException
	 */
	public String readLineFromStdout() throws ShellProcessException {
		// The first call registers a queue and starts the stdout reader.
		return getStdoutQueue().readLine();
	}

	/** Reads next line from running shell process capturing its stderr stream output
	 * @return next output line from the running process, or null if eof reached or error occurred
	 * @throws ShellProcessException
	 */
	public String readLineFromStderr() throws ShellProcessException {
		// The first call registers a queue and starts the stderr reader.
		return getStderrQueue().readLine();
	}

	/** Creates, if not yet created, the stderr output queue and starts
	 * capturing the process stderr stream in this queue.
	 * @return the process stderr output queue
	 * @throws ShellProcessException
	 */
	protected OutputQueue getStderrQueue() throws ShellProcessException {
		if (processStderrQueue == null) {
			processStderrQueue = new OutputQueue() ;
			addStderrListener(processStderrQueue) ;
			startStderrReaderThread() ;
		}
		return processStderrQueue ;
	}

	/** Creates, initializes and returns the stderr stream reader-thread
	 * for the process but does not start it
	 */
	protected ProcessOutputReaderThread getStderrReaderThread() throws ShellProcessException {
		if (stderrReaderThread == null) {
			if (process == null) errorProcessIsNotRunning() ;
			stderrReaderThread = new ProcessOutputReaderThread(process.getErrorStream(), false) ;
		}
		return stderrReaderThread ;
	}

	/** Adds a new process stderr stream listener registered with the stderr
	 * stream reader-thread. The reader-thread is not automatically started.<p>
	 * @param listener
	 * @throws ShellProcessException 
	 * @see #startStderrReaderThread()
	 */
	public synchronized void addStderrListener(OutputListener listener) throws ShellProcessException {
		if (listener instanceof OutputQueue) {
			// Reseting the stderr EOF detection flag in the queue for
			// running a new instance of the process with this queue
			((OutputQueue)listener).isEofStderrReached = false ;
			((OutputQueue)listener).isEofReached = false ;
		}
		getStderrReaderThread().addOutputListener(listener) ;
	}
	
	/** Starts runner-thread for reading stderr stream of the process
	 * if it was not started yet.
	 */
	public synchronized void startStderrReaderThread() throws ShellProcessException {
		if (!stderrReaderThreadIsStarted) {
			stderrReaderThreadIsStarted = true ;
			// The started flag is set before start() because a Thread can be started only once.
			getStderrReaderThread().start() ;
		}
	}

	/** Creates, if not yet created, the stdout output queue and starts
	 * capturing the process stdout stream in this queue.
	 * @return the process stdout output queue
	 * @throws ShellProcessException
	 */
	protected OutputQueue getStdoutQueue() throws ShellProcessException {
		if (processStdoutQueue == null) {
			processStdoutQueue = new OutputQueue() ;
			addStdoutListener(processStdoutQueue) ;
			startStdoutReaderThread() ;
		}
		return processStdoutQueue ;
	}

	/** Creates, initializes and returns the stdout stream reader-thread
	 * for the process but does not start it
	 */
	protected ProcessOutputReaderThread getStdoutReaderThread() throws ShellProcessException {
		if (stdoutReaderThread == null) {
			if (process == null) errorProcessIsNotRunning() ;
			stdoutReaderThread = new ProcessOutputReaderThread(process.getInputStream(), true) ;
		}
		return stdoutReaderThread ;
	}

	/** Adds a new process stdout stream listener registered with the stdout
	 * stream reader-thread. The reader-thread is not automatically started.<p>
	 * @param listener
	 * @throws ShellProcessException 
	 * @see #startStdoutReaderThread()
	 */
	public synchronized void addStdoutListener(OutputListener listener) throws ShellProcessException {
		if (listener instanceof OutputQueue) {
			// Reseting the stdout EOF detection flag in the queue for
			// running a new instance of the process with this queue
			((OutputQueue)listener).isEofStdoutReached = false ;
			((OutputQueue)listener).isEofReached = false ;
		}
		getStdoutReaderThread().addOutputListener(listener) ;
	}
	
	/** Starts runner-thread for reading stdout stream of the process
	 * if it was not started yet.
	 * @throws ShellProcessException 
	 */
	public synchronized void startStdoutReaderThread() throws ShellProcessException {
		if (!stdoutReaderThreadIsStarted) {
			stdoutReaderThreadIsStarted = true ;
			// The started flag is set before start() because a Thread can be started only once.
			getStdoutReaderThread().start() ;
		}
	}

	/** Closes the stored writer and stream connected to the
	 * process's piped input stream.
	 */
	public synchronized void closeStdin() {
		if (processStdinStream != null || writer != null) {
			if (writer != null) {
				// Closing the PrintWriter also closes the stream it wraps. The stream close below
				// ignores the resulting IOException.
				writer.close() ;
				writer = null ;
			} 
			if (processStdinStream != null) {
				try {processStdinStream.close() ;} catch (IOException ex) {}
				processStdinStream = null ;
			}
		}
	}

	/**
	 * Closes the process's stderr stream reader-thread and output stream.
	 * The method can be called only after waitFor( ) returns. 
	 */
	public synchronized void closeStderr() {
		// Only this reference is dropped. The queue object keeps the lines it already received for
		// anyone else holding it.
		if (processStderrQueue != null) processStderrQueue = null ;
		if (stderrReaderThread != null) {
			stderrReaderThread.close() ;
			stderrReaderThread = null ;
			stderrReaderThreadIsStarted = false ;
		}
	}

	/** Closes the process's stdout stream by killing its reader 
	 * thread and closing the process stream.
	 * It can be called only after waitFor( ) returns. 
	 */
	public synchronized void closeStdout() {
		if (processStdoutQueue != null) processStdoutQueue = null ;
		if (stdoutReaderThread != null) {
			stdoutReaderThread.close() ;
			stdoutReaderThread = null ;
			stdoutReaderThreadIsStarted = false ;
		}
	}

	/** Sends close-stderr-stream request to the stderr reader-thread
	 * which reads this stream until eof or raise of the closing request.
	 * It does not wait for actual reader-thread death and is intended
	 * for use with running process which is considered as completed even if
	 * its stderr and/or stdout can still be generated all the time.
	 */
	public void requestClosingStderr() {
		if (stderrReaderThread != null) stderrReaderThread.requestClosing() ;
	}

	/** Sends close-stdout-stream request to the stdout reader-thread
	 * which reads this stream until eof or raise of the closing request.
	 * It does not wait for actual reader-thread death and is intended
	 * for use with running process which is considered as completed even if
	 * its stderr and/or stdout can still be generated all the time.
	 */
	public void requestClosingStdout() {
		if (stdoutReaderThread != null) stdoutReaderThread.requestClosing() ;
	}

	protected static class Line
	{
		// Result queue line and reference to the next one
		public String line ;
		public Line next ;
		public boolean isStdout ;

		public Line(String line, Line prevLine, boolean isStdout) {
			this.line = line ;
			this.isStdout = isStdout ;
			// Creating a Line links it after prevLine, so construction is the append step.
			if (prevLine != null) prevLine.next = this ;
		}
	}

	/**
	 * A shell process output queue so that one thread is
	 * waiting to collect the output lines while the process is
	 * providing its output through a pipe.
	 */
	public static class OutputQueue implements OutputListener {
		// Lines queue accumulated for further retrieving,
		// guarded by the "lock" object
		private Line firstLine = null ;
		private Line lastLine = null ;
		protected Object lock = new Object() ;
		private int lines_available = 0 ;
		/** last line read from this queue is from stdout of the
		 * running shell process 
		 */
		public boolean lastReadLineIsFromStdout = true ;
		/** Set once both stdout and stderr reached end-of-file
		 */
		private boolean isEofReached = false ;
		/**
		 * Both flags start true and each turns false only when the queue is registered for that
		 * stream. A queue attached only to stdout therefore counts as ended once stdout ends.
		 */
		protected boolean isEofStdoutReached = true ;
		protected boolean isEofStderrReached = true ;
		private Runnable listener ;

		public void setListener(Runnable listener) {
			this.listener = listener ;
		}

		public void clear() {
			synchronized (lock) {
				firstLine = lastLine = null ;
				lines_available = 0 ;
			}
		}

		/**
		 * Returns a string from the top of the queue.
		 * Waits for output if no lines are in the queue yet
		 * and end-of-file was not reached; returns null if still no line.
		 */
		public String readLine() {
			String ret = null ;
			synchronized (lock) {
				// There is a single wait with no loop. A wakeup that brings no line returns null
				// even though the streams may still be open, so callers must check isEofReached()
				// to tell the end of output from an empty wakeup.
				if (!isEofReached &&firstLine == null) {
					try { waitForOutput () ;}
					catch (Throwable ex) { isEofReached = true ;}
				}
				if (firstLine != null) {
					ret = firstLine.line ;
					lastReadLineIsFromStdout = firstLine.isStdout ;
					firstLine = firstLine.next ;
					if (firstLine == null) lastLine = null ;
					lines_available-- ;
				}
			}
			return ret ;
		}

		
		/**
		 * Must be called with lock held, because Object.wait requires the monitor. It is protected
		 * so a subclass can replace the blocking wait.
		 */
		protected void waitForOutput() throws Exception {
			lock.wait();
		}

		/**
		 * Returns the number of lines available so 
		 * this method never blocks by waiting for output 
		 */
		public int available() {
			// This is read without the lock, so the count may be slightly stale.
			return lines_available; 
		}

		/** Appends a new line to the end of the output queue
		 */
		public void outputLine(String line, boolean isStdout) {
			if (line == null) return;
			synchronized(lock) {
				if (lastLine == null) lastLine = firstLine = new Line(line, null, isStdout);
				else lastLine = new Line(line, lastLine, isStdout);
				lines_available++ ;
				// notify() wakes a single waiting reader per line.
				lock.notify() ;
			}
			// The listener runs outside the lock, once per line, on the reader thread.
			if (lines_available > 0 && listener != null) listener.run() ;
		}

		/**
		 * Notifies that the specified stream has terminated     
		 */
		@Override
		public void endOfFileReached (boolean endOfStdout) { 
			synchronized (lock) {
				if (endOfStdout) {
					isEofStdoutReached = true ;
					if (isEofStderrReached) isEofReached = true ;
				} else {
					isEofStderrReached = true ;
					if (isEofStdoutReached) isEofReached = true ;
				}
				// This wakes a reader blocked in readLine() so it can see the end of output.
				lock.notify() ;
			}
			if (listener != null) listener.run() ;
		}

		public boolean isEofReached() {
			// True only when every queued line has been read and both watched streams have ended.
			return (firstLine == null && isEofReached) ;
		}
	}

	/** Wait-for-completion thread implementing asynchronous way of waiting for
	 * shell process completion
	 */
	protected static class ProcessCompletionWaitThread extends Thread
	{
		private  ShellProcess shellProcess ;
		private Throwable savedException ;
		private boolean isCompleted = false ;

		public ProcessCompletionWaitThread(ShellProcess shellProcess)
		{
			super() ;
			this.shellProcess = shellProcess ;
		}

		public void run() {
			try {shellProcess.waitFor() ; isCompleted = true ;}
			catch( Throwable t ) { isCompleted = true ; savedException = t ; }
			isCompleted = true ;
		}

		public Throwable getSavedException() { return savedException ; }
		public boolean isCompleted() { return isCompleted ; }

		public synchronized void close() {
			// Interrupting makes the blocked waitFor() throw, and its finally block then detaches
			// the process.
			if( !isCompleted ) interrupt() ;
		}
	}

	/**
	 * Reads a process output stream (stdout or stderr) asynchronously
	 * and passes its lines to the registered listeners.
	 * This reader-thread is not automatically started on creation.<br><p>
	 */
	protected static class ProcessOutputReaderThread extends Thread {

		private static final int BUFFER_CAPACITY = 512;

		protected InputStream stream;
		protected InputStreamReader reader;
		private List<OutputListener> outputListeners = null ;
		private boolean isStdout ;
		/** Becomes true if run() method was called for this thread
		 * and not cleared on finishing this thread.
		 */
		protected boolean isStarted = false ;
		/** True while run() method of this thread is executing 
		 */
		protected boolean isRunning = false ;
		/** Becomes true once end-of-file was sent to the listeners.
		 */
		protected boolean eofSent = false ;
		protected boolean isCloseRequested = false ;
		protected Event isEofReached = new Event(false) ;


		public ProcessOutputReaderThread (InputStream stream, boolean isStdout) {
			this.stream = stream;
			this.reader = new InputStreamReader (stream);
			this.isStdout = isStdout ;
		}

		public synchronized void addOutputListener (OutputListener outputListener) {
			if (this.outputListeners == null) this.outputListeners = new ArrayList<OutputListener>(1) ;
			outputListeners.add(outputListener) ;
			// A listener added after end-of-file was already sent gets it at once, so a queue
			// registered late does not block forever in readLine().
			if (eofSent) outputListener.endOfFileReached(isStdout) ;
		}

		public synchronized void removeOutputListener (OutputListener outputListener) {
			if (this.outputListeners != null) this.outputListeners.remove(outputListener) ;
		}

		public void run() {
			isStarted = true ;
			isRunning = true ;
			int ci = 0 ;
			StringBuffer buf = new StringBuffer(BUFFER_CAPACITY) ;
			// Remembers the line terminator to skip as the second half of "\r\n" or "\n\r"
			int prevChar = 0 ;
			try {
				// Only the close-request flag and the thread interrupt stop this loop between
				// characters. A request made while read() is blocked takes effect only after the
				// next character or the end of the stream arrives.
				while( !isCloseRequested && !isInterrupted() && reader != null && stream != null && !Thread.interrupted()) {
					ci = reader.read() ;
					if (isInterrupted() || Thread.interrupted() || ci == -1) break ;
					// The reader uses the platform default charset, and each value is one UTF-16
					// char.
					char ch = (char)ci ;
					// "\r\n" and "\n\r" each count as one line end, while "\n\n" and "\r\r" give
					// an empty line. prevChar holds the character to swallow if it comes next. For
					// example, "a\r\nb\n\nc" yields "a", "b", "" and "c".
					if( ch == '\n' ) {
						if( prevChar != ch ) {
							prevChar = '\r' ;
							if( outputListeners != null ) sendLineToListeners(buf.toString()) ;
							buf.setLength(0) ;
						} else prevChar = 0 ;
					} else if( ch == '\r' ) {
						if( prevChar != ch ) {
							prevChar = '\n' ;
							if( outputListeners != null ) sendLineToListeners(buf.toString()) ;
							buf.setLength(0) ;
						} else prevChar = 0 ;
					} else {
						prevChar = 0 ;
						buf.append(ch) ;
					}
				}
				// Sending the last line without termination (if any)
				// and sending the end-of-stream signal to all listeners
				if( outputListeners != null ) {
					if (buf.length() != 0) {
						sendLineToListeners(buf.toString());
						buf.setLength(0) ;
					}
					sendEofToListeners() ;
				}
				// The event is set only when the loop ends normally. If reading fails, for example
				// because the stream was closed underneath it, the event stays unset and
				// waitForReaderThread waits out its full timeout.
				isEofReached.set() ;
			} catch( Throwable t ) {
				t.printStackTrace() ;
				if( outputListeners != null ) sendEofToListeners() ;
			} finally {isRunning = false ;}
		}

		private synchronized void sendLineToListeners(String line) {
			for (OutputListener listener : outputListeners) {
				listener.outputLine(line.toString(), isStdout) ;
			}
		}

		private synchronized void sendEofToListeners()
		{
			// eofSent keeps end-of-file delivered at most once, even though both run() and close()
			// call this method.
			if( !eofSent && outputListeners != null ) {
				eofSent = true ;
				if( outputListeners != null ) {
					for (OutputListener listener : outputListeners) {
						listener.endOfFileReached(isStdout) ;
					}
				}
			}
		}

		private void closeStream() {
			isCloseRequested = true ;
			closeReader() ;
			if( stream != null ) {
				try{ stream.close() ; } catch( Throwable t ) {}
				stream = null ;
			}
		}

		private void closeReader() {
			if( reader != null ) {
				try{ reader.close() ; } catch( Throwable t ) {}
				reader = null ;
			}
		}

		public synchronized void destroy()
		{
			closeStream() ;
		}

		/**
		 * This only sets the flag, and the reader stops at its next loop check.
		 */
		public void requestClosing() { isCloseRequested = true ; }

		public synchronized void close() {
			isCloseRequested = true ;
			closeStream() ;
			// Sending end-of-file here wakes any reader blocked in OutputQueue.readLine(), whether
			// or not the reader loop reaches its own end.
			sendEofToListeners() ;
			destroy() ;
		}
	}

	/** Interface for listeners for shell process stdout or stderr streams ({@link ShellProcess}) 
	 */
	public interface OutputListener {

		/**
		 * End-Of-File event for process streams notifying outputListeners
		 * about end of the specified stream (stdout or stderr)
		 * @param isStdout if true then stdout completed otherwise stderr one is completed. 
		 */
		public void endOfFileReached(boolean isStdout) ;

		/**
		 * Notifies the outputListeners that a new line of text has been read from the process.
		 * The line can be stdout or stderr line, so caller can detect it by "isStdout" argument.
		 * @param line the next line generated by the process 
		 * @param isStdout true for line received from stdout, false for stderr.
		 */
		public void outputLine(String line, boolean isStdout) ;
	}

	/**
	 * Parse the Windows command line into separate arguments suitable
	 * for use with Runtime.exec(String arg[]) 
	 *
	 * <p>Parsing rules:</p>
	 *
	 * <ul>
	 *         <li>arguments are separated by whitespace</li>
	 *         <li>double quotes put whitespace into a single argument</li>
	 *         <li>the escape character is the caret (<b>^</b>)</li>
	 *    </ul>
	 *
	 *
	 * @param arglist list to add the arguments to (created if null)
	 * @param command the command string to parse
	 * @return the list containing the parsed command line arguments
	 */
	public static List<String> parseWindowsCommandLine(List<String> arglist, String command) {
		// A blank command returns arglist unchanged, which may be null.
		if (isBlank(command)) return arglist;
		if (arglist == null) arglist = new ArrayList<String>() ;

		int p = 0 ;
		StringBuffer arg = new StringBuffer() ;
		final int len = command.length() ;
		while (true) {
			// isBlank() above guarantees at least one non-whitespace character, so charAt(0) is in
			// range. Whitespace at the end finishes the parse.
			if (Character.isWhitespace(command.charAt(p))) {
				if (++p < len) continue ;
				return arglist ;
			}
			// p points to a non-whitespace character starting a new argument
			arg.setLength(0) ;
			char ch ;
			// An argument opening with a quote runs to the closing quote, or to the end if the
			// quote is unterminated. "" yields an empty argument.
			if (command.charAt(p) == '"') {
				p++ ;
				while (p < len && (ch = command.charAt(p++)) != '"') {
					if (ch != '^') { arg.append(ch) ; continue ; }
					// A caret as the last character is kept literally.
					if (p >= len) { arg.append('^') ; break ; }
					arg.append(command.charAt(p++)) ;
				}
			} else {
				while (p < len && !Character.isWhitespace(ch = command.charAt(p++))) {
					if (ch == '^') {
						if (p < len) { arg.append(command.charAt(p++)) ; continue ; }
						arg.append('^') ; break ;
					}
					if (ch == '"') {
						char qch ;
						while (p < len && (qch = command.charAt(p++)) != '"') {
							if (qch != '^') { arg.append(qch) ; continue ; }
							if (p >= len) { arg.append('^') ; break ; }
							arg.append(command.charAt(p++)) ;
						}
						continue ;
					}
					arg.append(ch) ;
				}
			}
			arglist.add(arg.toString()) ;
			// Parsing ends once the last argument reaches the end of the string.
			if (p >= len) return arglist ;
		}
	}

	public static String[] parseWindowsCommandLine(String command)
	{
		List<String> res = parseWindowsCommandLine(null, command) ;
		// A blank command yields null rather than an empty array, and start() checks for both.
		return (res == null || res.isEmpty()) ? null : res.toArray(new String[res.size()]) ;
	}

	/**
	 * Parse the Unix command line into separate arguments suitable
	 * for use with Runtime.exec(String arg[]) 
	 *
	 * <p>Parsing rules:</p>
	 *
	 * <ul>
	 *         <li>arguments are separated by whitespace</li>
	 *         <li>the escape character is backslash</li>
     *         <li>quotes are not supported</li>
     *         <li>environment variables are not expanded</li>
	 *    </ul>
	 *
	 *
	 * @param arglist list to add the arguments to (created if null)
	 * @param command the command string to parse
	 * @return the list containing the parsed command line arguments
	 */
	public static List<String> parseUnixCommandLine(List<String> arglist, String command) {
		if (isBlank(command)) return arglist;
		if (arglist == null) arglist = new ArrayList<String>() ;

		int p = 0 ;
		StringBuffer arg = new StringBuffer() ;
		final int len = command.length() ;
		parseArg:
		while (true) {
			// The blank check guarantees p starts below len.
			char ch = command.charAt(p);
			if (!Character.isWhitespace(ch)) {
				arg.setLength(0) ;
				do {
					// A backslash takes the next character literally, including whitespace, so "a\
					// b" yields "a b". A backslash at the very end is dropped.
					if (ch == '\\') {
						if (++p < len) arg.append(command.charAt(p)) ;
						else break ;
					} else arg.append(ch) ;
				} while (++p < len && !Character.isWhitespace(ch = command.charAt(p))) ;
				arglist.add(arg.toString()) ;
				if (p >= len) break parseArg ;
			} else {
				if (++p >= len) break parseArg ;
			}
		}
		return arglist ;
	}

	public static String[] parseUnixCommandLine(String command)
	{
		List<String> res = parseUnixCommandLine(null, command) ;
		return (res == null || res.isEmpty()) ? null : res.toArray(new String[res.size()]) ;
	}

	/**
	 * Parse the command line into separate arguments (specific to current OS),
	 * using {@link #parseWindowsCommandLine(List, String)} on Windows and
	 * {@link #parseUnixCommandLine(List, String)} otherwise.
	 *
	 * @param arglist list to add the arguments to (created if null)
	 * @param command the command string to parse
	 * @return the list containing the parsed command line arguments
	 */
	public static List<String> parseCommandLine(List<String> arglist, String command) {
		// The choice between the Windows and Unix parsers is fixed when the class loads.
		return isWindows
				? parseWindowsCommandLine(arglist, command)
						: parseUnixCommandLine(arglist, command);
	}

	/**
	 * Checks whether the string is empty or null or composed only of white space
	 * (as meant by {@link Character#isWhitespace(char)}).
	 *
	 * @param str the string to test
	 * @return true if the string is empty or null or composed only of white space
	 */
	public static boolean isBlank(String str) {
		if (str == null) return true ;
		int len = str.length() ;
		for (int i = 0; i < len; i++) if (!Character.isWhitespace(str.charAt(i))) return false ;
		return true ;
	}

	/** Converts array of command-line argument strings to a single string 
	 * and escapes/quotes strings that are empty or contain spaces.
	 * @param strings command-line arguments (element #0 is command name, not argument)
	 * @return the command line string, or null for a null or empty array
	 */
	public static String cmdArrayToString(String[] strings) {
		if (strings == null || strings.length == 0) return null ;
		StringBuffer sb = new StringBuffer() ;
		for (int i = 0; i < strings.length; i++) {
			String cur = strings[i] ;
			if (sb.length() != 0) sb.append(' ') ;
			// Arguments without spaces are appended unchanged, even if they contain other shell
			// characters. Elements must not be null.
			if (cur.length() != 0 && cur.indexOf(' ') < 0) { // Non-empty and without spaces
				sb.append(cur) ;
			} else if (isWindows) {
				sb.append('"') ;
				if (cur.length() != 0) sb.append(cur) ;
				sb.append('"') ;
			} else {
				final int len = cur.length() ;
				if (len == 0) sb.append("\"\"") ;
				else for (int j = 0; j < len; j++) {
					char ch = cur.charAt(j) ;
					// Every character other than a letter, digit or one from
					// ARG_UNIX_ALLOWED_CHARS gets a backslash. For example, "my file" becomes my\
					// file, which parseUnixCommandLine reads back as "my file".
					if (!Character.isLetterOrDigit(ch) && ARG_UNIX_ALLOWED_CHARS.indexOf(ch) < 0) sb.append('\\') ;
					sb.append(ch) ;
				}
			}
		}
		return sb.toString() ;
	}

	/** Builds command arguments string from command array which element #0 is the command name, not argument<br><p>
	 * Quotes strings that are empty or contain spaces<br>
	 * @param strings
	 * @return the arguments string, or null if there are no arguments
	 */
	public static String argumentsToString(String[] strings) {
		// Element 0 is skipped, so a single-element array has no arguments and yields null.
		// Quoting is the same on every platform.
		if( strings == null || strings.length <= 1 ) return null;
		StringBuffer sb = new StringBuffer();
		for( int i = 1; i < strings.length; i++ ) {
			String cur = strings[i] ;
			if( sb.length() != 0 ) sb.append(' ');
			if( cur.length() != 0 && cur.indexOf(' ') < 0 ) { // Non-empty and without spaces
				sb.append( cur );
			} else {
				sb.append('"');
				if( cur.length() != 0 ) sb.append( cur );
				sb.append('"');
			}
		}
		return sb.toString();
	}

	/**
	 * Error handling
	 */
	public static class ShellProcessException extends UtilsError {
		public ShellProcess process;
		public ShellProcessException(ShellProcess process, String key, Object[] params, Throwable ex, int code) {
			super(key, params, ex, code);
			this.process = process;
		}
		public ShellProcessException(ShellProcess process, String key, Object[] params, int code) {
			super(key, params, null, code);
			this.process = process;
		}
	}

	public static class ShellProcessInterrupted extends ShellProcessException {
		public ShellProcess process;
		public ShellProcessInterrupted(ShellProcess process) {
			super(process, "349", null, 3349);
			this.process = process;
		}
		public ShellProcessInterrupted(ShellProcess process, Throwable ex) {
			super(process, "349", null, ex, 3349);
			this.process = process;
		}
	}

	/**
	 * This always throws, so nothing after a call to it runs.
	 */
	public void errorProcessInterrupted() throws ShellProcessInterrupted {
		throw new ShellProcessInterrupted(this);
	}

	private void errorProcessIsRunning() throws ShellProcessException {
		throw new ShellProcessException(this, "34", new Object[]{getCommandLine()}, 3340);
	}

	private void errorProcessIsNotRunning() throws ShellProcessException {
		throw new ShellProcessException(this, "34", new Object[]{getCommandLine()}, 3341);
	}

	public void error(Throwable t) throws ShellProcessException {
		throw new ShellProcessException(this, "34", new Object[]{getCommandLine()}, t, 3342);
	}

	public static void error(String cmd, Throwable t) throws UtilsError {
		throw new UtilsError("34", new Object[]{cmd}, t, 3343);
	}

	public void errorCodeFromCommand( int code ) throws ShellProcessException  
	{
		throw new ShellProcessException( this, "348", new Object[]{ getCommandLine(), code }, 3348 ) ;
	}

	public static void errorCodeFromCommand( String cmd, int code ) throws UtilsError  
	{
		throw new UtilsError( "348", new Object[]{ cmd, code }, 3348 ) ;
	}

	public static void errorCodeFromCommand( String[] cmdArr, int code ) throws UtilsError  
	{
		errorCodeFromCommand( cmdArrayToString(cmdArr), code ) ;
	}

	public String getCommandLine() {
		// The line is built once from cmdarray and cached. After start() on Windows, cmdarray may
		// already include the shell or script-host prefix.
		if (commandLine == null && cmdarray != null) commandLine = cmdArrayToString(cmdarray) ;
		return commandLine;
	}

}
