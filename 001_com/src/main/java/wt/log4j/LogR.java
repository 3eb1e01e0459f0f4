package wt.log4j;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Access to the application's log4j loggers.
 */
public class LogR {

    /** The logger of the given name, usually a class name. */
    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }

    /**
     * Makes sure log4j is configured: when no configuration (such as a log4j.properties on the
     * class path) has given the root logger an appender, logging goes to the console.
     */
    public static synchronized void initProperties() {
        Logger root = Logger.getRootLogger();
        if (!root.getAllAppenders().hasMoreElements())
            BasicConfigurator.configure();
    }
}
