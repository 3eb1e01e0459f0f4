package wt.log4j;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Reading and setting the level of a log4j logger by name.
 */
public class Log4jUtilities {

    /** The name of the logger's own level, or null when it inherits its level. */
    public static String getLevelAsString(Logger logger) {
        Level level = logger.getLevel();
        return level != null ? level.toString() : null;
    }

    /**
     * Sets the logger's level from its name (ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF); a
     * null or blank name makes the logger inherit its level again.
     */
    public static void setLoggerLevel(Logger logger, String level) {
        if (level == null || level.trim().length() == 0)
            logger.setLevel(null);
        else
            logger.setLevel(Level.toLevel(level.trim().toUpperCase(), logger.getLevel()));
    }
}
