package wt.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Runs an external program to its end, copying its standard output and error to the writers
 * given (or discarding them).
 */
public class ProcessLauncher {
    private static final Logger logger = LogR.getLogger(ProcessLauncher.class.getName());

    private final String executable;
    private final String[] args;
    private final Properties environment;
    private PrintWriter errorWriter;
    private PrintWriter outWriter;

    /**
     * @param executable the program
     * @param args its arguments, or null
     * @param environment variables set for the program on top of this process's environment, or null
     */
    public ProcessLauncher(String executable, String[] args, Properties environment) {
        this.executable = executable;
        this.args = args;
        this.environment = environment;
    }

    public void setErrorWriter(PrintWriter errorWriter) {
        this.errorWriter = errorWriter;
    }

    public void setOutWriter(PrintWriter outWriter) {
        this.outWriter = outWriter;
    }

    /**
     * Starts the program and waits for it.
     * @return its exit code
     * @throws IOException if it cannot be started, or the wait is interrupted
     */
    public int runProcess() throws IOException {
        List<String> command = new ArrayList<String>();
        command.add(executable);
        if (args != null) {
            for (String arg : args)
                command.add(arg);
        }
        ProcessBuilder builder = new ProcessBuilder(command);
        if (environment != null) {
            Map<String, String> env = builder.environment();
            for (String name : environment.stringPropertyNames())
                env.put(name, environment.getProperty(name));
        }
        logger.debug("runProcess: " + command);
        Process process = builder.start();
        process.getOutputStream().close();
        Thread out = copy(process.getInputStream(), outWriter);
        Thread err = copy(process.getErrorStream(), errorWriter);
        try {
            int code = process.waitFor();
            out.join();
            err.join();
            return code;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for " + executable, e);
        }
    }

    private static Thread copy(final InputStream from, final PrintWriter to) {
        Thread t = new Thread("ProcessLauncher") {
            public void run() {
                char[] buf = new char[4096];
                try (Reader in = new InputStreamReader(from)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (to != null) {
                            synchronized (to) {
                                to.write(buf, 0, n);
                            }
                        }
                    }
                } catch (IOException e) {
                    logger.debug("copy", e);
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }
}
