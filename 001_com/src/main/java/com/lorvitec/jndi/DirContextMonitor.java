package com.lorvitec.jndi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;
import javax.management.openmbean.TabularData;
import javax.management.openmbean.TabularDataSupport;
import javax.management.openmbean.TabularType;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.jmx.core.AttributeListWrapper;
import wt.jmx.core.MBeanRegistry;
import wt.jmx.core.MBeanUtilities;
import wt.jmx.core.PeriodicTaskSupport;
import wt.jmx.core.SelfAwareMBean;
import wt.log4j.Log4jUtilities;
import wt.log4j.LogR;

/**
 * This class implements the directory context monitor MBean.
 * It also optionally registers MBeans for each context that it is
 * monitoring, beneath this parent MBean in the MBean hierarchy, and logs
 * each context when it is closed as well as periodic summary statistics
 * per service.
 */
public class DirContextMonitor
    extends SelfAwareMBean
    implements DirContextMonitorMBean, NotificationEmitter {


    /**
     * {@inheritDoc}
     */
    public String[][] getObjectNameSuffix() {
        // The shared static array is returned, so callers see any later change to
        // OBJECT_NAME_POSTFIX.
        return OBJECT_NAME_POSTFIX;
    }

    //
    // Suffix appended to the object name of this MBean.
    //
    protected static String[][] OBJECT_NAME_POSTFIX = {
        { "wt.subsystem",   "Monitors"    },
        { "wt.monitorType", "DirContexts" },
    };

    //
    // This class' resource bundle.
    //
    static private ResourceBundle RESOURCE =
        ResourceBundle.getBundle (JNDIResource.class.getName());

    //
    // SUPPORTING MEMBERS - NOTIFICATION.
    //
    private final NotificationBroadcasterSupport notificationEmitter =
        new NotificationBroadcasterSupport();

    /**
     * Notification type sent by this MBean when the configured maximum
     * average number of active contexts has been exceeded.
     */
    public static final String[] NOTIF_TYPES = {
        MAX_ACTIVE_CONTEXTS_NOTIF_TYPE
    };

    /**
     * Is the registration of context MBeans enabled?  Child context MBeans
     * of this monitor will be registered if and only if this is true.
     */
    private boolean contextRegistrationEnabled = false;


    //
    // SUPPORTING MEMBERS - CONTEXT LOGGING.
    //
    /**
     * This logger prints each wrapped context when closed.
     */
    private final Logger contextLogger;

    /**
     * This logger prints the periodically aggregated statistics.
     */
    private final Logger summaryStatsLogger;

    //
    // Default attributes output by the contexts logger.
    //
    private static final String[] DEFAULT_CONTEXT_LOG_ATTRS = {
        "StartTime", "Id", "ServiceName",
        "Description",
        "ElapsedTotalSeconds",
    };

    //
    // These are the attributes (properties, really) which may be output
    // to the summary statistics log.
    //
    private static final String[] SUPPORTED_STATISTICS_LOG_ATTRS = {
        "ServiceName",             // attribute of the service summary only
        "IntervalSeconds",         // ditto - measurement interval of summary
        "TotalContexts",           // since last summary
        "ErrorCount",              // ditto
        "ContextsPerSecond",       // ditto
        "AverageContextSeconds",   // ditto
        "LongestContextSeconds",   // ditto
        "AverageActiveContexts",
        "MaxActiveContexts",
    };

    //
    // Which attributes of the context MBean will actually be output into
    // context log messages.
    //
    private String[] contextLoggerOutputAttributes =
        DEFAULT_CONTEXT_LOG_ATTRS;
    //
    // This flag determines whether short formatting for logged context
    // attributes is utilized.
    //
    private boolean contextLoggerUseShortFormat = true;

    /**
     * Does context information logged by the contexts logger use
     * multi-line format?
     */
    private boolean contextLoggerMultiLineFormat;

    /**
     * What to put between attribute key/value pairs in the context log output.
     */
    private String contextLoggerSeparatorString =
        AttributeListWrapper.getDefaultSeparator();

    /**
     * The format string used to output the context logger information.
     */
    private String contextLoggerFormatString;


    //
    // SUPPORTING MEMBERS - STATISTICS LOGGING.
    //
    //
    // By default all supported statistics attributes are output.
    //
    private static final String[] DEFAULT_STATISTICS_LOG_ATTRS =
        SUPPORTED_STATISTICS_LOG_ATTRS;
    //
    // Which attributes will actually be output into summary statistics
    // log messages.
    //
    private String[] statisticsLoggerOutputAttributes =
        DEFAULT_STATISTICS_LOG_ATTRS;
    /**
     * Unlike the context log, statistics are logged in long format by default.
     */
    private boolean statisticsLoggerUseShortFormat = false;

    //
    // Does information logged by the summary statistics logger use
    // multi-line format?
    //
    private boolean statisticsLoggerMultiLineFormat;

    //
    // What to put between attribute key/values pairs in the statistics log
    // output.
    //
    private String statisticsLoggerSeparatorString =
        AttributeListWrapper.getDefaultSeparator();

    //
    // The format string used to output the statistics information.
    //
    private String statisticsLoggerFormatString;


    //
    // SUPPORTING MEMBERS - CONTEXT TIME WARNING.
    //
    /**
     * Conversion factor from nanoseconds to seconds.
     */
    private static final double NANOSECONDS_PER_SECOND = 1000000000D;

    //
    // DEFAULT_CONTEXT_TIME_WARN_THRESHOLD_SECS - default number of seconds
    // that a single context can be open before a warning is generated.
    //
    private static final double DEFAULT_CONTEXT_TIME_WARN_THRESHOLD_SECS = 7D;

    /**
     * How many seconds a context can stay open before its closing is
     * logged as a warning.
     */
    private volatile double contextTimeWarnThreshold =
        DEFAULT_CONTEXT_TIME_WARN_THRESHOLD_SECS;

    /**
     * The max number of nanoseconds that a context stays open before a
     * warning message is issued.
     */
    private volatile long contextTimeWarnThresholdNanos =
        Math.round (contextTimeWarnThreshold * NANOSECONDS_PER_SECOND);

    /**
     * Whether a stack trace will be logged on logging a context which
     * stayed open too long.
     */
    private boolean logStackTraceOnWarn;


    //
    // SUPPORTING MEMBERS - NOTIFICATION.
    //
    //
    // Threshold for the average number of active contexts of a service
    // above which a warning is logged and a notification is sent.
    //
    private int maxAverageActiveContextsThreshold;


    //
    // SUPPORTING MEMBERS - SCHEDULED TASKS.
    //
    //
    // Periodic task support for dumping statistics.  The default is every 10
    // minutes.
    //
    private final PeriodicTaskSupport summaryStatisticsTask =
        new PeriodicTaskSupport (600) {
            // Each call builds a new task, so no state carries over between task instances.
            protected Runnable createTask() {
                return new SummaryStatisticsTask();
            }
        };

    //
    // Periodic task support for updating the recent statistics.  The default
    // is every minute (60 seconds).
    //
    private final PeriodicTaskSupport updateTask =
        new PeriodicTaskSupport (60) {
            // A new UpdateTask takes its baseline in its constructor, so a freshly created task
            // reports only the contexts completed after it was built.
            protected Runnable createTask() {
                return new UpdateTask();
            }
        };

    //
    // IMPLEMENTATION.
    //
    /**
     * Creates the monitor and its loggers.
     *
     * @throws NotCompliantMBeanException
     *   If the MBean is not compliant.
     */
    public DirContextMonitor()
        throws NotCompliantMBeanException {

        // The MBean interface is passed so the management interface is taken from
        // DirContextMonitorMBean, not from every public method of this class.
        super (DirContextMonitorMBean.class);
        String className = getClass().getName();

        //
        // The loggers are named after this class with a suffix per category.
        //
        contextLogger = LogR.getLogger (className + ".contexts");
        // The summary logger is a separate category, so its level can be set apart from the
        // per-context logger.
        summaryStatsLogger = LogR.getLogger (className + ".stats.summary");
    }

    //
    // ACCESSORS/MUTATORS.
    //
    @Override // is-a DirContextMonitorMBean
    public int getActiveContexts()   { return DirContextWrapper.getTotalActiveContexts(); }
    @Override // is-a DirContextMonitorMBean
    public long getTotalContexts()  { return DirContextWrapper.getTotalContexts(); }
    @Override // is-a DirContextMonitorMBean
    public long getTotalErrorCount()   { return DirContextWrapper.getTotalErrorCount(); }

    @Override // is-a DirContextMonitorMBean
    public double getTotalContextsSeconds() {
        // Example: 2,500,000,000 total elapsed nanoseconds give 2.5 seconds.
        return DirContextWrapper.getTotalElapsedNanos() / NANOSECONDS_PER_SECOND;
    }

    @Override // is-a DirContextMonitorMBean
    public double getAverageContextSeconds() {
        double ccl = getTotalContexts();
        double average = 0D;

        // With no contexts yet the average is 0 rather than a division by zero.
        if (ccl > 0) {
            average = getTotalContextsSeconds() / ccl;
        }
        return average;
    }

    private double recentTotalContextSeconds;
    @Override
    public double getRecentTotalContextSeconds()   { return recentTotalContextSeconds; }
    private double recentAverageContextSeconds = 0d;
    @Override // is-a DirContextMonitorMBean
    public double getRecentAverageContextSeconds() {
        return recentAverageContextSeconds;
    }

    private long recentContexts;

    @Override // is-a DirContextMonitorMBean
    public long getRecentContexts() {
        return recentContexts;
    }

    @Override // is-a DirContextMonitorMBean
    public int getRecentIntervalSeconds() {
        // The "recent" figures cover one run of the update task, so this interval is also the
        // width of the recent window.
        return updateTask.getTaskIntervalSeconds();
    }
    @Override // is-a DirContextMonitorMBean
    public void setRecentIntervalSeconds(int seconds) {
        updateTask.setTaskIntervalSeconds(seconds);
    }

    public boolean isContextRegistrationEnabled() {
        return contextRegistrationEnabled;
    }
    public void setContextRegistrationEnabled(boolean contextRegistrationEnabled) {
        this.contextRegistrationEnabled = contextRegistrationEnabled;
    }

    //
    // UTILITIES.
    //
    /**
     * Register the MBean of the passed {@code DirContextWrapper} beneath
     * this monitor, if context registration is enabled.
     */
    void register (DirContextWrapper context) {
        // The flag is checked only here, when a context is opened; turning it off later does not
        // stop unregister from removing MBeans already registered.
        if (!contextRegistrationEnabled) {
            return;
        }
        String postfix;
        DirContextWrapper.MBean mbean = context.mbean;
        postfix = MBeanRegistry.getPostfixedObjectNameString (
            getObjectName(),
            new String[][] {
                { "DirContextSet", "ActiveContexts" },
                { "DirContext",    "DirContext-" + mbean.getId() },
            });

        // The object name is stored on the MBean so unregister can find it; it stays null when
        // registration was disabled.
        mbean.objectName = MBeanRegistry.registerMBean (mbean, postfix);
    }

    /**
     * Unregister the MBean of the passed {@code DirContextWrapper} and log
     * the closed context.
     */
    void unregister (DirContextWrapper context) {
        DirContextWrapper.MBean mbean = context.mbean;

        // A null name means the MBean was never registered or was already removed; clearing it
        // keeps a second call from unregistering again, though the context is still logged.
        if (mbean.objectName != null) {
            MBeanRegistry.unregisterMBean (mbean.objectName);
            mbean.objectName = null;
        }

        //
        // Contexts open longer than the warning threshold are logged at
        // WARN, all others at INFO.
        //
        long ctwt = this.contextTimeWarnThresholdNanos;
        // A threshold of zero or less turns the warning off, and every closed context is logged at
        // INFO.
        boolean longContext = ctwt > 0
                              && mbean.getElapsedTotalNanos() > ctwt;
        Level level = longContext ? Level.WARN : Level.INFO;

        // The attribute list is built only when the chosen level is enabled, saving the formatting
        // cost otherwise.
        if (contextLogger.isEnabledFor (level)) {
            AttributeListWrapper attributes = AttributeListWrapper.newInstance(mbean.getAttributes(contextLoggerOutputAttributes));
            attributes.setShortFormat(contextLoggerUseShortFormat);
            attributes.setMultiLineFormat(contextLoggerMultiLineFormat);
            attributes.setSeparator(contextLoggerSeparatorString);
            attributes.setFormatString(contextLoggerFormatString);

            Throwable exception = null;
            // The stack trace is attached only to WARN messages. The context's own recorded
            // exception is preferred; otherwise a new Exception captures the stack of the thread
            // closing the context.
            if (longContext && this.logStackTraceOnWarn) {
                exception = mbean.getException();
                if (exception == null) {
                    exception = new Exception ("Stack trace");
                }
            }
            // A null exception logs the message without a stack trace.
            contextLogger.log (level, attributes, exception);
        }
    }

    /**
     * Return the name of the logger used to record contexts concluded.
     */
    @Override // is-a DirContextMonitorMBean
    public String getContextLoggerName() {
        return contextLogger.getName();
    }

    @Override // is-a DirContextMonitorMBean
    public String getContextLoggerLevel() {
        return Log4jUtilities.getLevelAsString(contextLogger);
    }
    @Override // is-a DirContextMonitorMBean
    public void setContextLoggerLevel(String level) {
        Log4jUtilities.setLoggerLevel(contextLogger, level);
    }

    /**
     * Return the attributes output by the contexts logger.
     */
    @Override // is-a DirContextMonitorMBean
    public String getContextLoggerOutputAttributes() {
        return MBeanUtilities.getStringArrayAsString (
            contextLoggerOutputAttributes);
    }

    @Override // is-a DirContextMonitorMBean
    public void setContextLoggerOutputAttributes(String linesOfAttrs) {
        // DEFAULT_CONTEXT_LOG_ATTRS is passed as the fallback list.
        contextLoggerOutputAttributes = MBeanUtilities.getStringArrayFromString (
            linesOfAttrs, DEFAULT_CONTEXT_LOG_ATTRS);
    }

    /**
     * Return the sorted names of all readable attributes of the context
     * MBean, which are available for output by the contexts logger.
     */
    @Override // is-a DirContextMonitorMBean
    public String[] getContextLoggerOutputAttributesSupported() {
        // A throwaway MBean with no context is built only to read its MBeanInfo. The array is
        // sorted in place before it is returned.
        DirContextWrapper.MBean context = DirContextWrapper.MBean.newMBean (null);
        String[] attrs =
            AttributeListWrapper.getNamesOfReadableAttributes (
                context.getMBeanInfo());
        Arrays.sort (attrs);
        return attrs;
    }

    @Override // is-a DirContextMonitorMBean
    public boolean isContextLoggerUseShortFormat() {
        return contextLoggerUseShortFormat;
    }
    @Override // is-a DirContextMonitorMBean
    public void setContextLoggerUseShortFormat(
        boolean contextLoggerUseShortFormat) {

        this.contextLoggerUseShortFormat = contextLoggerUseShortFormat;
    }

    @Override // is-a DirContextMonitorMBean
    public boolean isContextLoggerMultiLineFormat() {
        return contextLoggerMultiLineFormat;
    }
    @Override // is-a DirContextMonitorMBean
    public void setContextLoggerMultiLineFormat(boolean contextLoggerMultiLineFormat) {
        this.contextLoggerMultiLineFormat = contextLoggerMultiLineFormat;
    }

    @Override // is-a DirContextMonitorMBean
    public String getContextLoggerSeparatorString() {
        return contextLoggerSeparatorString;
    }

    @Override // is-a DirContextMonitorMBean
    public void setContextLoggerSeparatorString(String separator) {
        this.contextLoggerSeparatorString =
            AttributeListWrapper.getActualSeparator (separator);
    }

    @Override // is-a DirContextMonitorMBean
    public String getContextLoggerFormatString() {
        return contextLoggerFormatString;
    }

    @Override // is-a DirContextMonitorMBean
    public void setContextLoggerFormatString(String format) {
        // Null is passed as the fallback value for the format string.
        this.contextLoggerFormatString = MBeanUtilities.cleanupString (format, null);
    }

    @Override // is-a DirContextMonitorMBean
    public double getContextTimeWarnThreshold() {
        return contextTimeWarnThreshold;
    }
    @Override // is-a DirContextMonitorMBean
    public void setContextTimeWarnThreshold(double contextTimeWarnThreshold) {
        this.contextTimeWarnThreshold = contextTimeWarnThreshold;
        // The nanosecond value is derived here because unregister reads only the nanoseconds.
        // Example: 7 seconds give 7,000,000,000 ns, and 0.25 seconds give 250,000,000 ns.
        this.contextTimeWarnThresholdNanos =
            Math.round (this.contextTimeWarnThreshold * NANOSECONDS_PER_SECOND);
    }

    @Override // is-a DirContextMonitorMBean
    public boolean isLogStackTraceOnWarn() {
        return logStackTraceOnWarn;
    }
    @Override // is-a DirContextMonitorMBean
    public void setLogStackTraceOnWarn(boolean logStackTraceOnWarn) {
        this.logStackTraceOnWarn = logStackTraceOnWarn;
    }


    /**
     * Starts the periodic tasks and installs this monitor on
     * {@code DirContextWrapper}.
     */
    @Override // is-a SelfAwareMBean
    protected void onStart () {
        // The tasks start before the monitor is installed on DirContextWrapper; onStop undoes
        // these steps in reverse order.
        super.onStart();

        //
        // Start the tasks.
        //
        summaryStatisticsTask.start();
        updateTask.start();

        //
        // From now on the wrapped contexts report to this monitor.
        //
        DirContextWrapper.setMonitor (this);
    }

    @Override // is-a SelfAwareMBean
    protected void onStop () {

        //
        // Stop the tasks.
        //
        summaryStatisticsTask.stop();
        updateTask.stop();

        //
        // Unset the monitor.
        //
        DirContextWrapper.setMonitor (null);
        super.onStop();
    }

    //
    // INTERFACE NOTIFICATIONEMITTER
    //
    /**
     * {@inheritDoc}
     */
    @Override // is-a NotificationEmitter
    public void addNotificationListener (
        NotificationListener listener,
        NotificationFilter filter,
        Object handback)
        throws IllegalArgumentException {

        notificationEmitter.addNotificationListener(listener, filter, handback);
    }

    /**
     * {@inheritDoc}
     */
    @Override // is-a NotificationEmitter
    public MBeanNotificationInfo[] getNotificationInfo() {
        // One info entry describes the single notification type in NOTIF_TYPES.
        return new MBeanNotificationInfo[] {
            new MBeanNotificationInfo (
                NOTIF_TYPES,
                Notification.class.getName(),
                RESOURCE.getString ("38")),
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override // is-a NotificationEmitter
    public void removeNotificationListener (NotificationListener listener)
        throws ListenerNotFoundException {

        notificationEmitter.removeNotificationListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override // is-a NotificationEmitter
    public void removeNotificationListener (
        NotificationListener listener,
        NotificationFilter filter,
        Object handback)
        throws ListenerNotFoundException {

        notificationEmitter.removeNotificationListener(
            listener, filter, handback);
    }


    @Override // DirContextMonitorMBean
    public int getMaxAverageActiveContextsThreshold() {
        return maxAverageActiveContextsThreshold;
    }

    @Override // DirContextMonitorMBean
    public void setMaxAverageActiveContextsThreshold(int maxAveActCon) {
        // A value of zero or less disables both the WARN summary and the notification, since both
        // checks require a positive threshold.
        this.maxAverageActiveContextsThreshold = maxAveActCon;
    }

    @Override
    public void setStatisticsLoggerOutputAttributes(String linesOfAttrs) {
        this.statisticsLoggerOutputAttributes =
            MBeanUtilities.getStringArrayFromString (
                linesOfAttrs, DEFAULT_STATISTICS_LOG_ATTRS);
    }

    @Override
    public String getStatisticsLoggerOutputAttributes() {
        return MBeanUtilities.getStringArrayAsString (
            statisticsLoggerOutputAttributes);
    }

    /**
     * Return the attributes that the statistics logger is able to display
     * in its log output.
     */
    @Override
    public String[] getStatisticsLoggerOutputAttributesSupported() {
        // The static array itself is returned.
        return SUPPORTED_STATISTICS_LOG_ATTRS;
    }

    /**
     * Return whether the statistics logger uses short format.
     */
    @Override
    public boolean isStatisticsLoggerUseShortFormat() {
        return statisticsLoggerUseShortFormat;
    }
    @Override
    public void setStatisticsLoggerUseShortFormat(
        boolean statisticsLoggerUseShortFormat) {

        this.statisticsLoggerUseShortFormat = statisticsLoggerUseShortFormat;
    }

    /**
     * Return whether the statistics logger uses multi-line output.
     */
    @Override // DirContextMonitorMBean
    public boolean isStatisticsLoggerMultiLineFormat() {
        return statisticsLoggerMultiLineFormat;
    }
    /**
     * Set multi-line output for the statistics logger.
     */
    @Override // DirContextMonitorMBean
    public void setStatisticsLoggerMultiLineFormat (
        boolean statisticsLoggerMultiLineFormat) {

        this.statisticsLoggerMultiLineFormat = statisticsLoggerMultiLineFormat;
    }

    @Override // DirContextMonitorMBean
    public String getStatisticsLoggerSeparatorString() {
        return statisticsLoggerSeparatorString;
    }
    @Override // DirContextMonitorMBean
    public void setStatisticsLoggerSeparatorString(String separator) {
        this.statisticsLoggerSeparatorString =
            AttributeListWrapper.getActualSeparator (separator);
    }

    @Override // DirContextMonitorMBean
    public String getStatisticsLoggerFormatString() {
        return statisticsLoggerFormatString;
    }
    @Override // DirContextMonitorMBean
    public void setStatisticsLoggerFormatString(String format) {
        this.statisticsLoggerFormatString = MBeanUtilities.cleanupString (format, null);
    }

    @Override
    public int getSummaryIntervalSeconds() {
        return summaryStatisticsTask.getTaskIntervalSeconds();
    }

    @Override
    public void setSummaryIntervalSeconds(int summaryIntervalSeconds) {
        // The next summary's interval is measured from the previous run's timestamp, so the first
        // summary after a change covers the time actually elapsed, not the new setting.
        summaryStatisticsTask.setTaskIntervalSeconds(summaryIntervalSeconds);
    }

    @Override
    public String getSummaryStatisticsLoggerName() {
        return summaryStatsLogger.getName();
    }

    @Override
    public String getSummaryStatisticsLoggerLevel() {
        return Log4jUtilities.getLevelAsString(summaryStatsLogger);
    }

    @Override
    public void setSummaryStatisticsLoggerLevel(String level) {
        Log4jUtilities.setLoggerLevel(summaryStatsLogger, level);
    }

    //
    // Per service statistics stuff.
    //
    //
    // Open MBean types for the per service statistics table.
    //
    private static final String[] SERVICE_STATS_ITEM_NAMES = {
        "ServiceName", "ActiveContexts",
        "TotalContexts", "TotalErrorCount",
        "TotalContextSeconds", "TotalActiveContextSeconds" };
    /**
     * If building the type fails, it stays null and only a stack trace is printed.
     */
    static CompositeType SERVICE_STATS_TYPE;
    static {
        try {
            SERVICE_STATS_TYPE = new CompositeType (
                "DirContextServiceStats", "DirContextServiceStats",
                SERVICE_STATS_ITEM_NAMES, SERVICE_STATS_ITEM_NAMES,
                new OpenType[] {
                    SimpleType.STRING, SimpleType.INTEGER,
                    SimpleType.LONG, SimpleType.LONG,
                    SimpleType.DOUBLE, SimpleType.DOUBLE
                });
        }
        catch (OpenDataException ode) {
            ode.printStackTrace (System.err);
        }
    }

    /**
     * This block must stay after the one above: it reads SERVICE_STATS_TYPE, which is null until
     * that block has run.
     */
    static TabularType SERVICE_TABLE_TYPE;
    static {
        try {
            // ServiceName is the row index, so table.put throws if two rows share a service name.
            SERVICE_TABLE_TYPE = new TabularType (
                "DirContextServiceStatsTable", "DirContextServiceStatsTable",
                SERVICE_STATS_TYPE,
                new String[] { "ServiceName" });
        }
        catch (OpenDataException ode) {
            ode.printStackTrace (System.err);
        }
    }

    /**
     * Null is returned when the values do not fit the composite type; the caller skips that
     * service.
     */
    private CompositeData getCompositeData (
        DirContextWrapper.DirContextServiceList serviceList) {
        CompositeData cd = null;

        try {
            // The values must keep the order of SERVICE_STATS_ITEM_NAMES and match its open types:
            // a String, an Integer, two Longs and two Doubles, so nanoseconds are converted to
            // seconds as doubles. A type mismatch drops the row.
            cd = new CompositeDataSupport (
                SERVICE_STATS_TYPE,
                SERVICE_STATS_ITEM_NAMES,
                new Object[] {
                    serviceList.service,
                    serviceList.activeContexts,
                    serviceList.totalContexts,
                    serviceList.totalErrorCount,
                    serviceList.totalContextNanos / NANOSECONDS_PER_SECOND,
                    serviceList.totalActiveContextNanos / NANOSECONDS_PER_SECOND
                });
        }
        catch (OpenDataException ode) {
            ode.printStackTrace (System.err);
        }
        return cd;
    }

    @Override
    public TabularData getServiceStatistics() {
        String[] serviceNames =
            DirContextWrapper.activeServiceNames();
        TabularData table = new TabularDataSupport (SERVICE_TABLE_TYPE);

        for (String serviceName : serviceNames) {
            DirContextWrapper.DirContextServiceList serviceList =
                DirContextWrapper.getContextList (serviceName);

            //
            // Hold the service's lock so its statistics are read
            // consistently.
            //
            synchronized (serviceList) {
                CompositeData cd;
                if ((cd = getCompositeData (serviceList)) != null) {
                    table.put (cd);
                }
            }
        } // ...for all active services
        return table;
    }

    //
    // UTILITY.
    //
    /**
     * Log the summary statistics of a service, as a warning if its average
     * active contexts exceed the configured threshold.
     */
    private void logSummaryStatistics (
        String service,
        double intervalSeconds,
        long contexts,
        long errors,
        double contextsPerSecond,
        double averageContextSeconds,
        double longestContextSeconds,
        double averageActiveContexts,
        int maxActiveContexts) {

        //
        // Are active contexts exceeding the threshold and need to warn?
        //
        boolean warn =
            maxAverageActiveContextsThreshold > 0
            && averageActiveContexts > maxAverageActiveContextsThreshold;
        // Since && binds tighter than ||, a message is built when it is a warning and WARN is
        // enabled, or whenever INFO is enabled. With only WARN enabled, ordinary summaries are
        // skipped.
        if (   warn && summaryStatsLogger.isEnabledFor (Level.WARN)
            || summaryStatsLogger.isInfoEnabled()) {

            HashMap<String, Object> attributes = new HashMap<String, Object>();
            attributes.put ("ServiceName", service);
            attributes.put ("IntervalSeconds",       intervalSeconds);
            attributes.put ("TotalContexts",         contexts);
            attributes.put ("ErrorCount",            errors);
            attributes.put ("ContextsPerSecond",     contextsPerSecond);
            attributes.put ("AverageContextSeconds", averageContextSeconds);
            attributes.put ("LongestContextSeconds", longestContextSeconds);
            attributes.put ("AverageActiveContexts", averageActiveContexts);
            attributes.put ("MaxActiveContexts",     maxActiveContexts);
            //
            // Use the statistics logger-specific attributes for this
            // message.
            //
            AttributeListWrapper attrWrapper = AttributeListWrapper.newInstance(
                attributes, statisticsLoggerOutputAttributes);
            attrWrapper.setShortFormat(statisticsLoggerUseShortFormat);
            attrWrapper.setMultiLineFormat(statisticsLoggerMultiLineFormat);
            attrWrapper.setSeparator(statisticsLoggerSeparatorString);
            attrWrapper.setFormatString(statisticsLoggerFormatString);

            // When the threshold is exceeded the summary is logged at WARN even if INFO is
            // enabled.
            if (warn) {
                summaryStatsLogger.warn (attrWrapper);
            }
            else {
                summaryStatsLogger.info (attrWrapper);
            }
        }
    }

    /**
     * Send a max average active contexts exceeded notification.
     */
    private void sendMaxAveActiveContextThresholdNotification(
        String service, double averageActiveContexts) {

        Notification notif = new Notification (
            MAX_ACTIVE_CONTEXTS_NOTIF_TYPE,
            getObjectName(),
            MBeanUtilities.getNotificationSequenceNumber(),
            MBeanUtilities.formatMessage (
                RESOURCE.getString ("39"),
                new Object[] { service, Double.valueOf (averageActiveContexts) }));
        // The average is attached as user data, so listeners can read the number without parsing
        // the message.
        notif.setUserData (averageActiveContexts);
        notificationEmitter.sendNotification (notif);
    }

    //
    // INNER CLASS - SUMMARY STATISTICS TASK.
    //
    private class SummaryStatisticsTask
        implements Runnable {

        /**
         * Log each service and its pertinent summary statistics and reset those
         * summary stats.
         */
        @Override
        public void run() {
            // Only services returned by activeServiceNames are summarised in this run.
            String[] serviceNames =
                DirContextWrapper.activeServiceNames();
            for (String service : serviceNames) {
                DirContextWrapper.DirContextServiceList serviceList =
                    DirContextWrapper.getContextList (service);

                //
                // Copy the data we will require out of the service list
                // while holding its lock.
                //
                double elapsedTimeSeconds;
                long currentTime;
                double longestContextSeconds;
                long totalContexts;
                long totalErrorCount;
                long contexts;
                long errors;
                double averageContextSeconds;
                double contextsPerSecond;
                int maxActiveContexts;
                double averageActiveContexts;
                long totalContextNanos;
                long totalActiveContextNanos;
                // Only the raw counters are copied under the lock; the arithmetic below runs
                // outside it so context threads are blocked as briefly as possible.
                synchronized (serviceList) {
                    currentTime = System.currentTimeMillis();
                    long currentNanos = System.nanoTime();
                    totalContexts = serviceList.totalContexts;
                    totalErrorCount = serviceList.totalErrorCount;
                    totalContextNanos = serviceList.totalContextNanos;

                    //
                    // Add the time of the still active contexts.
                    //
                    serviceList.calculateLastActiveContextNanos (currentNanos);

                    totalActiveContextNanos =
                        serviceList.totalActiveContextNanos;
                    longestContextSeconds =
                        serviceList.summaryLongestContextNanos / NANOSECONDS_PER_SECOND;
                    maxActiveContexts = serviceList.summaryMaxActiveContexts;
                } // ...synchronized

                //
                // Compute the statistics since the last summary.
                //
                elapsedTimeSeconds = (currentTime - serviceList.lastTime) / 1000d;
                contexts = totalContexts - serviceList.lastTotalCompletedContexts;
                errors   = totalErrorCount - serviceList.lastTotalErrorCount;
                // Example: 1,200 contexts in 600 seconds give 2 contexts per second.
                contextsPerSecond = contexts / elapsedTimeSeconds;
                // Context time accumulated in the interval divided by the interval's length gives
                // the mean number of open contexts. Example: 1.2e12 ns over 600 s gives 1.2e12 /
                // 600 / 1e9 = 2.0.
                averageActiveContexts =
                    (totalActiveContextNanos - serviceList.lastTotalActiveContextNanos)
                    / elapsedTimeSeconds
                    / NANOSECONDS_PER_SECOND;

                // With no completed contexts in the interval the average is reported as 0 instead
                // of dividing by zero.
                if (contexts > 0) {
                    averageContextSeconds =
                        (totalContextNanos - serviceList.lastTotalContextNanos)
                        / (double) contexts
                        / NANOSECONDS_PER_SECOND;
                }
                else {
                    averageContextSeconds = 0;
                }
                logSummaryStatistics (
                    service,
                    elapsedTimeSeconds,
                    contexts,
                    errors,
                    contextsPerSecond,
                    averageContextSeconds,
                    longestContextSeconds,
                    averageActiveContexts,
                    maxActiveContexts);

                //
                // Check if notification should be sent...
                //
                if (   maxAverageActiveContextsThreshold > 0
                    && averageActiveContexts > maxAverageActiveContextsThreshold) {

                    sendMaxAveActiveContextThresholdNotification (
                        service, averageActiveContexts);
                }

                //
                // Now reset the summary information in
                // preparation of the next scheduled run.
                //
                synchronized (serviceList) {
                    serviceList.lastTime = currentTime;
                    serviceList.lastTotalCompletedContexts =
                        totalContexts;
                    serviceList.lastTotalErrorCount =
                        totalErrorCount;
                    serviceList.lastTotalContextNanos =
                        totalContextNanos;
                    serviceList.lastTotalActiveContextNanos =
                        totalActiveContextNanos;
                    // The longest context restarts from zero, while the maximum restarts from the
                    // contexts open now, because those stay active into the next interval.
                    serviceList.summaryLongestContextNanos = 0;
                    serviceList.summaryMaxActiveContexts =
                        serviceList.activeContexts;
                } // ...serviceList synchronized
            } // ...for all services
        }
    }

    //
    // INNER CLASS - UPDATE TASK.
    //
    private class UpdateTask
        implements Runnable {

        private long lastContexts;
        private long lastContextNanos;

        /**
         * The baseline is taken when the task is built, so its first run does not report every
         * context since startup as recent.
         */
        UpdateTask() {
            lastContexts = getTotalContexts();
            lastContextNanos = DirContextWrapper.getTotalElapsedNanos();
        }
        /**
         * Calculate the recent context statistics.
         */
        @Override
        public void run() {
            long currentContexts = getTotalContexts();
            long currentContextNanos = DirContextWrapper.getTotalElapsedNanos();

            // Each run reports only the difference from the previous run's totals.
            recentContexts =
                currentContexts - lastContexts;
            recentTotalContextSeconds =
                (currentContextNanos - lastContextNanos)
                / NANOSECONDS_PER_SECOND;
            // With no completed contexts the recent average is 0 instead of a division by zero.
            recentAverageContextSeconds = recentContexts > 0
                ? recentTotalContextSeconds / recentContexts
                : 0;

            lastContexts = currentContexts;
            lastContextNanos = currentContextNanos;
        }
    } // ...end INNER CLASS - UPDATE TASK
}
