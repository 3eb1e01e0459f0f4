/*
 * Declares the JMX management interface for monitoring directory-service contexts: read-only
 * counters and timings for all contexts and for a recent window, per-service statistics, and
 * read-write settings for a per-context log and a periodic summary log. Under the standard MBean
 * naming rules each getX or isX with a matching setX becomes a writable attribute X, and a getter
 * with no setter stays read-only. The notification type string for the average-active-contexts
 * threshold is also declared here, next to the threshold attribute it is named after.
 */
package com.lorvitec.jndi;

import javax.management.openmbean.TabularData;

import wt.jmx.core.mbeans.SelfEmailingMBean;

/**
 * Management interface for monitoring the contexts of an LorviTec directory service.
 */

public interface DirContextMonitorMBean
    extends SelfEmailingMBean
{
    /**
     * Built from the class name, so this evaluates to
     * "com.lorvitec.jndi.DirContextMonitorMBean.maxAverageActiveContextsThreshold.exceeded".
     * Moving or renaming the interface changes the type string that notification listeners match
     * on.
     */
    String MAX_ACTIVE_CONTEXTS_NOTIF_TYPE = DirContextMonitorMBean.class.getName() + ".maxAverageActiveContextsThreshold.exceeded";

    int getActiveContexts();

    long getTotalContexts();

    /**
     * Returned as TabularData, an open type, so generic JMX clients can read the per-service rows
     * without loading any custom classes.
     */
    TabularData getServiceStatistics();

    long getTotalErrorCount();

    double getTotalContextsSeconds();

    double getAverageContextSeconds();

    double getRecentTotalContextSeconds();

    double getRecentAverageContextSeconds();

    long getRecentContexts();

    /**
     * The recent interval and the summary interval are separate attributes, each in seconds, so
     * the recent-window figures and summary logging can use different lengths.
     */
    int getRecentIntervalSeconds();

    void setRecentIntervalSeconds(int recentIntervalSeconds);

    String getContextLoggerName();
    
    String getContextLoggerLevel();
    void setContextLoggerLevel(String level);

    String getContextLoggerOutputAttributes();

    void setContextLoggerOutputAttributes(String contextLoggerOutputAttributeString);

    String[] getContextLoggerOutputAttributesSupported();

    boolean isContextLoggerUseShortFormat(); 

    void setContextLoggerUseShortFormat(boolean contextLoggerUseShortFormat);

    boolean isContextLoggerMultiLineFormat();

    void setContextLoggerMultiLineFormat(boolean contextLoggerMultiLineFormat);

    String getContextLoggerSeparatorString();

    void setContextLoggerSeparatorString(String contextLoggerSeparatorString);
    
    String getContextLoggerFormatString();

    void setContextLoggerFormatString(String contextLoggerFormatString);

    double getContextTimeWarnThreshold();

    void setContextTimeWarnThreshold(double contextTimeWarnThreshold);

    boolean isLogStackTraceOnWarn();

    void setLogStackTraceOnWarn(boolean logStackTraceOnWarn);

    int getMaxAverageActiveContextsThreshold();
    
    void setMaxAverageActiveContextsThreshold(int maxAverageActiveContextsThreshold);
   
    //
    // Items for summary statistics logging
    //

    void setStatisticsLoggerOutputAttributes(
        String statisticsLoggerOutputAttributesString);

    /**
     * Declared after its setter; declaration order has no effect, and the pair still forms one
     * writable attribute named StatisticsLoggerOutputAttributes.
     */
    String getStatisticsLoggerOutputAttributes();

    String[] getStatisticsLoggerOutputAttributesSupported();

    boolean isStatisticsLoggerUseShortFormat();

    void setStatisticsLoggerUseShortFormat(boolean statisticsLoggerUseShortFormat);

    boolean isStatisticsLoggerMultiLineFormat();

    void setStatisticsLoggerMultiLineFormat(boolean statisticsLoggerMultiLineFormat);

    String getStatisticsLoggerSeparatorString();

    void setStatisticsLoggerSeparatorString(String statisticsLoggerSeparatorString);
    
    String getStatisticsLoggerFormatString();

    void setStatisticsLoggerFormatString(String statisticsLoggerFormatString);
    
    int getSummaryIntervalSeconds();

    void setSummaryIntervalSeconds(int summaryIntervalSeconds);

    String getSummaryStatisticsLoggerName();
    
    /**
     * The summary logger's level is its own attribute, apart from the context logger's, so the two
     * logs can be set to different levels.
     */
    String getSummaryStatisticsLoggerLevel();
    
    void setSummaryStatisticsLoggerLevel(String summaryStatisticsLoggerLevel);
}
