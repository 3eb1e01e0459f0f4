package com.lorlevik.windchill.install.util;

/**
 * Central place to put some of the constants used
 * 
 */
public interface Constants
{
    /**
     * Charset name string for use with String and stream APIs.
     */
    public final static String UTF_8 = "UTF-8";

    /**
     * The default charset for I/O operations
     */
    public final static String DEFAULT_CHARSET = UTF_8;

    /**
     * Date format for log entries
     */
    public static final String LOG_TIMESTAMPT_FORMAT = "MM/dd/yyyy HH:mm:ss";

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    public final static Integer ZERO = new Integer(0);

    /**
     * Durations in milliseconds: MINUTE = 60,000, HOUR = 3,600,000, DAY = 86,400,000.
     */
    public static final long SECOND = 1000;
    public static final long MINUTE = SECOND * 60;
    public static final long HOUR = MINUTE * 60;
    public static final long DAY = HOUR * 24;

    /**
     * A shared empty array for calls that take an argument list but need none.
     */
    public static final Object[] NO_ARGUMENTS = new Object[0];
}
