/*
 * Supplies description text and parameter names for the monitoring interface's attributes and
 * operations as a ListResourceBundle, one key/value row per entry. Each key is built from the Java
 * method signature: the method name, then for a setter its parameter type with dots turned into
 * underscores, the parts joined by double underscores, and finally a suffix of __descr for the
 * description or __param_0__name for the name of the first parameter. The class holds no state
 * apart from the static table and needs no particular order of calls.
 */
package com.lorvitec.jndi;

import java.util.ListResourceBundle;

/**
 * Extending ListResourceBundle means lookups by key go through the table returned by getContents;
 * asking for a key that is absent from the table makes ResourceBundle.getObject throw
 * MissingResourceException unless a parent bundle holds that key.
 */
public class DirContextMonitorMBeanResource
    extends ListResourceBundle
{
    /**
     * Worked key: setContextTimeWarnThreshold(double) yields
     * setContextTimeWarnThreshold__double__descr and
     * setContextTimeWarnThreshold__double__param_0__name, while the no-argument getter yields only
     * getContextTimeWarnThreshold__descr; a String parameter appears as java_lang_String. Renaming
     * a method or changing its parameter type changes its keys, so the matching rows here must be
     * renamed too. Rows are sorted by key for reading only, since lookup is by key and not by
     * position. Getter and setter rows repeat the same description for one attribute, so editing
     * one without the other leaves them out of step. The level descriptions list accepted level
     * names as plain text; this table checks nothing.
     */
    static final Object[][] contents =
    {
         {"getActiveContexts__descr", "Total number of contexts currently being processed"},
         {"getAverageContextSeconds__descr", "Average context duration."},
         {"getContextLoggerFormatString__descr", "Low-level (java.util.Formatter) context log format string; if specified, overrides ContextLoggerUseShortFormat and ContextLoggerSeparatorString"},
         {"getContextLoggerLevel__descr", "Context logging level (not persisted with MBean); valid values are ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF (or blank/unspecified)."},
         {"getContextLoggerName__descr", "Name of the logger used to log IeContexts."},
         {"getContextLoggerOutputAttributesSupported__descr", "List of supported ContextMBean attributes to be output to context log"},
         {"getContextLoggerOutputAttributes__descr", "List of ContextMBean attributes to be output to context log"},
         {"getContextLoggerSeparatorString__descr", "Item separator string used in context log format"},
         {"getContextTimeWarnThreshold__descr", "Maximum context duration (in seconds) before related log messages become warnings"},
         {"getMaxAverageActiveContextsThreshold__descr", "Maximum average context concurrency before log messages become warnings and notifications are sent when this statistic is maintained for a summary interval"},
         {"getRecentAverageContextSeconds__descr", "Average context duration in \"recent\" time interval"},
         {"getRecentContexts__descr", "Number of contexts in \"recent\" time interval"},
         {"getRecentIntervalSeconds__descr", "Length of \"recent\" statistics interval in seconds"},
         {"getRecentTotalContextSeconds__descr", "Total duration of completed contexts in \"recent\" time interval"},
         {"getServiceStatistics__descr", "Statistical data per JNDI repository."},
         {"getStatisticsLoggerFormatString__descr", "Low-level (java.util.Formatter) statistics log format string; if specified, overrides StatisticsLoggerUseShortFormat and StatisticsLoggerSeparatorString"},
         {"getStatisticsLoggerOutputAttributesSupported__descr", "List of ContextMBean attributes to be output to summary log"},
         {"getStatisticsLoggerOutputAttributes__descr", "List of ContextMBean attributes to be output to summary log"},
         {"getStatisticsLoggerSeparatorString__descr", "Item separator string used in summary log format"},
         {"getSummaryIntervalSeconds__descr", "Length of \"summary\" statistics interval in seconds"},
         {"getSummaryStatisticsLoggerLevel__descr", "Summary logging level (not persisted with MBean); valid values are ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF (or blank/unspecified)"},
         {"getSummaryStatisticsLoggerName__descr", "Name of the \"summary\" logger."},
         {"getTotalContextsSeconds__descr", "Total duration of all completed contexts"},
         {"getTotalContexts__descr", "Total number of contexts processed"},
         {"getTotalErrorCount__descr", "Total number of errors."},
         {"isContextLoggerMultiLineFormat__descr", "Whether multi-line format is used for context logging"},
         {"isContextLoggerUseShortFormat__descr", "Whether short format (which contains only attribute values, not names) is used for context logging"},
         {"isLogStackTraceOnWarn__descr", "Whether stack trace should be logged when logging a context warning"},
         {"isStatisticsLoggerMultiLineFormat__descr", "Whether multi-line format is used for statistics logging"},
         {"isStatisticsLoggerUseShortFormat__descr", "Whether short format (which contains only attribute values, not names) is used for summary logging"},
         {"setContextLoggerFormatString__java_lang_String__descr", "Low-level (java.util.Formatter) context log format string; if specified, overrides ContextLoggerUseShortFormat and ContextLoggerSeparatorString"},
         {"setContextLoggerFormatString__java_lang_String__param_0__name", "contextLoggerFormatString"},
         {"setContextLoggerLevel__java_lang_String__descr", "Context logging level (not persisted with MBean); valid values are ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF (or blank/unspecified)."},
         {"setContextLoggerLevel__java_lang_String__param_0__name", "level"},
         {"setContextLoggerMultiLineFormat__boolean__descr", "Whether multi-line format is used for context logging"},
         {"setContextLoggerMultiLineFormat__boolean__param_0__name", "contextLoggerMultiLineFormat"},
         {"setContextLoggerOutputAttributes__java_lang_String__descr", "List of ContextMBean attributes to be output to context log"},
         {"setContextLoggerOutputAttributes__java_lang_String__param_0__name", "contextLoggerOutputAttributeString"},
         {"setContextLoggerSeparatorString__java_lang_String__descr", "Item separator string used in context log format"},
         {"setContextLoggerSeparatorString__java_lang_String__param_0__name", "contextLoggerSeparatorString"},
         {"setContextLoggerUseShortFormat__boolean__descr", "Whether short format (which contains only attribute values, not names) is used for context logging"},
         {"setContextLoggerUseShortFormat__boolean__param_0__name", "contextLoggerUseShortFormat"},
         {"setContextTimeWarnThreshold__double__descr", "Maximum context duration (in seconds) before related log messages become warnings"},
         {"setContextTimeWarnThreshold__double__param_0__name", "contextTimeWarnThreshold"},
         {"setLogStackTraceOnWarn__boolean__descr", "Whether stack trace should be logged when logging a context warning"},
         {"setLogStackTraceOnWarn__boolean__param_0__name", "logStackTraceOnWarn"},
         {"setMaxAverageActiveContextsThreshold__int__descr", "Maximum average context concurrency before log messages become warnings and notifications are sent when this statistic is maintained for a summary interval"},
         {"setMaxAverageActiveContextsThreshold__int__param_0__name", "maxAverageActiveContextsThreshold"},
         {"setRecentIntervalSeconds__int__descr", "Length of \"recent\" statistics interval in seconds"},
         {"setRecentIntervalSeconds__int__param_0__name", "recentIntervalSeconds"},
         {"setStatisticsLoggerFormatString__java_lang_String__descr", "Low-level (java.util.Formatter) statistics log format string; if specified, overrides StatisticsLoggerUseShortFormat and StatisticsLoggerSeparatorString"},
         {"setStatisticsLoggerFormatString__java_lang_String__param_0__name", "statisticsLoggerFormatString"},
         {"setStatisticsLoggerMultiLineFormat__boolean__descr", "Whether multi-line format is used for statistics logging"},
         {"setStatisticsLoggerMultiLineFormat__boolean__param_0__name", "statisticsLoggerMultiLineFormat"},
         {"setStatisticsLoggerOutputAttributes__java_lang_String__descr", "List of ContextMBean attributes to be output to summary log"},
         {"setStatisticsLoggerOutputAttributes__java_lang_String__param_0__name", "statisticsLoggerOutputAttributesString"},
         {"setStatisticsLoggerSeparatorString__java_lang_String__descr", "Item separator string used in summary log format"},
         {"setStatisticsLoggerSeparatorString__java_lang_String__param_0__name", "statisticsLoggerSeparatorString"},
         {"setStatisticsLoggerUseShortFormat__boolean__descr", "Whether short format (which contains only attribute values, not names) is used for summary logging"},
         {"setStatisticsLoggerUseShortFormat__boolean__param_0__name", "statisticsLoggerUseShortFormat"},
         {"setSummaryIntervalSeconds__int__descr", "Length of \"summary\" statistics interval in seconds"},
         {"setSummaryIntervalSeconds__int__param_0__name", "summaryIntervalSeconds"},
         {"setSummaryStatisticsLoggerLevel__java_lang_String__descr", "Summary logging level (not persisted with MBean); valid values are ALL, TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF (or blank/unspecified)"},
         {"setSummaryStatisticsLoggerLevel__java_lang_String__param_0__name", "summaryStatisticsLoggerLevel"}
    };
    /**
     * ListResourceBundle casts the first element of each row to String and rejects a null key or
     * value, so a row holding null makes loading the bundle throw NullPointerException and a
     * non-String key throws ClassCastException; each row must also hold at least two elements, as
     * only the first two are read.
     */
    @Override
    public Object[][] getContents()
    {
        // The shared static array is returned directly, not a copy. Because contents is
        // package-visible, code in com.lorvitec.jndi can change it, but a bundle that is already
        // loaded keeps the values it read first.
        return (contents);
    }
}
