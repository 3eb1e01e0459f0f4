package com.lorlevik.windchill.dbtrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

import wt.dataservice.DSProperties;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Represents a table that needs to be tracked.
 * This is augmented by subclasses that can perform debugging related tasks specific to databases.
 *
 */
public abstract class TrackedTable {
    
    @SuppressWarnings("hiding")
    private static final Logger LOG = LogR.getLogger(TrackedTable.class.getName());

    /**
     * The total name of the table to be tracked.
     */
    protected String tableName;

    /**
     * The exhaustive list of columns whose updates should be tracked. This list may 
     * be empty if trackOthers is true.
     */
    protected List<String> columnNames;

    /**
     * Represents that all updates that were not otherwise mentioned should be tracked 
     * against a single pseudo-column.
     */
    protected boolean trackOthers;

    /**
     * Should inserts to the table being tracked be recorded?
     */
    protected boolean trackInserts;

    /**
     * Should deletions from the table being tracked be recorded?
     */
    protected boolean trackDeletes;

    //DO NOT ASSUME GLOBAL UNIQUENESS FOR THIS COUNTER
    protected static int triggerCounter = 1;

    /**
     * The table name is the identity used by equals.
     */
    @Override
    public String toString() {
        return tableName;
    }
    
    @Override
    public int hashCode() {
        return toString() == null ? 0 : toString().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // Two tables with the same name are equal regardless of their columns or tracking flags,
        // and two unnamed tables are also equal.
        return (toString() == null && o.toString() == null) || (toString() != null && toString().equals(o.toString()));
    }

    /**
     * Construct a table from the ground up
     */
    public static TrackedTable construct(TrackingContext context, String tableName, List<String> columnNames, boolean trackOthers, boolean trackInserts, boolean trackDeletes) throws WTException {
        // The dialect is chosen case-insensitively from DSProperties.DATASTORE; any value other
        // than Oracle or SQLServer throws WTException.
        TrackedTable retval;
        if ("Oracle".equalsIgnoreCase(DSProperties.DATASTORE)) {
            retval = new TrackedOracleTable();
        } else if ("SQLServer".equalsIgnoreCase(DSProperties.DATASTORE)) {
            retval = new TrackedSQLServerTable();
        } else {
            throw new WTException("Unsupported Datastore: " + DSProperties.DATASTORE);
        }
        retval.context = context;
        retval.tableName = tableName;
        // The caller's list is kept as is; merge copies it before adding anything.
        retval.columnNames = columnNames;
        retval.trackOthers = trackOthers;
        retval.trackInserts = trackInserts;
        retval.trackDeletes = trackDeletes;
        return retval;
    }
    
    /**
     * Merge the tracking parameters into this table.
     * 
     * @param newColumnNames Columns to be tracked from this point forward
     * @param others Should <u>other</u> columns be tracked?
     * @param inserts Should inserts be tracked?
     * @param deletes Should deletes be tracked?
     */
    public void merge(List<String> newColumnNames, boolean others, boolean inserts, boolean deletes) {
        // The copy keeps additions from showing up in any list shared with the caller or with
        // another TrackedTable.
        columnNames = new ArrayList<String>(columnNames); //So that the original list instance is not modified
        for (String s : newColumnNames) {
            // Blank names and names already present are skipped. Entries must be non-null, because
            // trim() is called on each one.
            if (s.trim().length() > 0 && !columnNames.contains(s)) {
                columnNames.add(s);
            }
        }
        // Flags can only be switched on; merging never turns tracking off.
        if (others && !this.trackOthers) {
            trackOthers = true;
        }
        if (inserts && !this.trackInserts) {
            trackInserts = true;
        }
        if (deletes && !this.trackDeletes) {
            trackDeletes = true;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Merged: " + this.tableName + " / " + columnNames + " / others=" + trackOthers + " / inserts=" + trackInserts + " / deletes=" + trackDeletes);
        }
    }

    /**
     * Merge the tracking parameters of another table into this table.
     * 
     * @param newData Information that may have extra tracked columns, more debug specificity
     */
    public void merge(TrackedTable newData) {
        // Only newData's columns and flags are taken; its name and context are ignored.
        merge(newData.columnNames, newData.trackOthers, newData.trackInserts, newData.trackDeletes);
    }

    /**
     * Retrieve the SQL to drop all of the triggers whose names start with the given prefix,
     * rather than dropping each trigger individually.
     * 
     * @return The required DROP TRIGGER statements
     * @throws WTException
     */
    public static String getDropAllTriggers(String triggerPrefix) throws WTException {
        if ("Oracle".equalsIgnoreCase(DSProperties.DATASTORE)) {
            return TrackedOracleTable.getDropAllTriggers(triggerPrefix);
        } else if ("SQLServer".equalsIgnoreCase(DSProperties.DATASTORE)) {
            return TrackedSQLServerTable.getDropAllTriggers(triggerPrefix);
        } else {
            throw new WTException("Unsupported Datastore: " + DSProperties.DATASTORE);
        }
    }

    /**
     * Retrieve the SQL to create the tracking table.
     * @return The required CREATE TABLE tracking table statement.
     * @throws WTException
     */
    public static String getCreateTrackingTable(String trackingTableName) throws WTException {
        if ("Oracle".equalsIgnoreCase(DSProperties.DATASTORE)) {
            return TrackedOracleTable.getCreateTrackingTable(trackingTableName);
        } else if ("SQLServer".equalsIgnoreCase(DSProperties.DATASTORE)) {
            return TrackedSQLServerTable.getCreateTrackingTable(trackingTableName);
        } else {
            throw new WTException("Unsupported Datastore: " + DSProperties.DATASTORE);
        }
    }

    /**
     * Does this table need updates tracked?
     * @return True if there are columns set to track updates or if <code>trackOthers</code> is true
     */
    protected boolean trackUpdates() {
        // A null or empty column list with trackOthers off means no update tracking, so the
        // trigger records only inserts and deletes.
        return (columnNames != null && columnNames.size() > 0) || trackOthers;
    }

    /**
     * Retrieve the SQL to create the tracking table.
     * @return The required CREATE TABLE tracking table statement.
     * @throws WTException
     */
    public String getCreateTrackingTable() throws WTException {
        return getCreateTrackingTable(context.getTrackingTableName());
    }
    
    /**
     * Retrieve the SQL to create the trigger.
     * @return the required CREATE TRIGGER for this table.
     */
    public abstract String getCreateTrigger(String context);
    
    /**
     * Retrieve the SQL to drop the trigger.
     * @return the required DROP TRIGGER for this table.
     */
    public String getDropTrigger(String context) {
        return "DROP TRIGGER " + getTriggerName(context);
    }

    /**
     * Retrieve the SQL to disable the trigger.
     * @return the required ALTER TRIGGER for this table.
     */
    public abstract String getDisableTrigger(String context);

    /**
     * Retrieve the SQL to enable the trigger.
     * @return the required ALTER TRIGGER for this table.
     */
    public abstract String getEnableTrigger(String context);

    /**
     * Retrieve the name of any trigger created on this table.
     * @return the name of any trigger created on this table.
     */
    protected String getTriggerName(String context) {
        // The cache key is tracking table, context and tracked table. Repeated calls return the
        // same name, so the create, drop, enable and disable statements all target one trigger.
        String retval = triggerNames.get(this.context.getTrackingTableName() + '.' + context + '.' + tableName);
        if (retval == null) {
            Integer x;
            if ((x = triggerCounters.get(context)) == null) {
                x = 0;
            }
            // Counters are kept per context and start at 1. With tracking table DBTRACK, the first
            // table gets DBTRACK1 and the second DBTRACK2.
            triggerCounters.put(context, ++x);
            retval = computeTriggerName(this.context.getTrackingTableName(), x);
            triggerNames.put(this.context.getTrackingTableName() + '.' + context + '.' + tableName, retval);
        }
        return retval;
    }

    /**
     * These maps are static and therefore shared by every instance for the life of the JVM.
     */
    private static HashMap<String, String> triggerNames = new HashMap<String, String>();

    private static HashMap<String, Integer> triggerCounters = new HashMap<String, Integer>();

    private static String computeTriggerName(String tableName, int triggerCounter) {
        // Names over 26 characters are cut to 25 before the counter is added: a 30-character name
        // plus counter 12 gives 27 characters, and a 26-character name is kept whole.
        if (tableName.length() > 26) {
            tableName = tableName.substring(0, 25);
        }
        return tableName + triggerCounter;
    }
    
    protected TrackingContext context;
    
    public static String getClearTrackingTable(String trackingTableName) throws WTException {
        return "DELETE FROM " + trackingTableName;
    }

    /**
     * Retrieve summary all summary results from the tracking table. This applies any filters
     * that will concisely inform the user where they need to look for changes. This will include
     * results from all contexts.  If you want to limit the output to a single context, invoke
     * {@link #getQuerySummaryResults(String, String)} instead.
     * @param trackingTableName the table in which tracked updates are stored.
     * @return A SQL SELECT statement.
     * @throws WTException A wrapper for any exception that may arise.
     */
    public static String getQuerySummaryResults(String trackingTableName) throws WTException {
        // Inserts and deletes are always counted. Updates count only for Other(s) or when the
        // values differ. Coalesce turns NULL into ' ', so NULL to NULL is not counted, and neither
        // is NULL to a single space.
        return "SELECT TABLE_NAME, COL_NAME, MODIFICATION, COUNT(*) AS CNT FROM " + trackingTableName + " WHERE MODIFICATION != 'Update' OR (COL_NAME = 'Other(s)' OR coalesce(old_VALUE,' ') != coalesce(new_VALUE,' ')) GROUP BY TABLE_NAME, COL_NAME, MODIFICATION ORDER BY TABLE_NAME, COL_NAME, MODIFICATION";
    }

    /**
     * Retrieve summary results from the tracking table. This applies any filters
     * that will concisely inform the user where they need to look for changes.
     * @param trackingTableName the table in which tracked updates are stored.
     * @param context Specific tracking context, if desired. Otherwise, this method
     * acts exactly like {@link #getQuerySummaryResults}.
     * @return A SQL SELECT statement.
     * @throws WTException A wrapper for any exception that may arise.
     */
    public static String getQuerySummaryResults(String trackingTableName, String context) throws WTException {
        // A null or blank context falls back to the summary across all contexts.
        if (context == null || context.trim().length() == 0) {
            return getQuerySummaryResults(trackingTableName);
        } else {
            // The parentheses keep the OR inside, so the CONTEXT filter applies to every row.
            return "SELECT TABLE_NAME, COL_NAME, MODIFICATION, COUNT(*) AS CNT FROM " + trackingTableName + " WHERE (MODIFICATION != 'Update' OR (COL_NAME = 'Other(s)' OR coalesce(old_VALUE,' ') != coalesce(new_VALUE,' '))) AND CONTEXT = '" + context + "' GROUP BY TABLE_NAME, COL_NAME, MODIFICATION ORDER BY TABLE_NAME, COL_NAME, MODIFICATION";
        }
    }

    /**
     * Retrieve summary details from the tracking table. This applies any filters
     * that concisely report on the updated columns.
     * @param trackingTableName the table in which tracked updates are stored.
     * @return A SQL SELECT statement.
     */
    public static String getQueryUpdateDetailResults(String trackingTableName) {
        // This includes per-column update rows whose old and new values are equal.
        return "SELECT * FROM " + trackingTableName + " WHERE COL_NAME <> 'Other(s)' AND MODIFICATION = 'Update'";
    }

    /**
     * Retrieve the SQL to query the tracking table results.
     * @param trackingTableName the table in which tracked updates are stored.
     * @return A SQL SELECT statement.
     */
    public static String getQueryDetailResults(String trackingTableName) {
        // Every row is returned.
        return "SELECT * FROM " + trackingTableName;
    }

    /**
     * Retrieve the SQL to query the tracking table results.
     * @param trackingTableName the table in which tracked updates are stored.
     * @param context The context for which you are collecting results.
     * @return A SQL SELECT statement.
     */
    public static String getQueryDetailResults(String trackingTableName, String context) {
        // A null or blank context returns rows from all contexts.
        if (context == null || context.trim().length() == 0) {
            return getQueryDetailResults(trackingTableName);
        } else {
            return "SELECT * FROM " + trackingTableName + " WHERE CONTEXT = '" + context + "'";
        }
    }

    /**
     * Retrieve the table name that this object will track values against.
     * @return the table name mentioned here.
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Retrieve the value indicating that <code>trackOthers</code> updates will be tracked.
     * @return The current value for this field.  This does not indicate that there ARE
     * others that will be tracked.
     */
    public boolean isTrackOthers() {
        return trackOthers;
    }

    /**
     * Retrieve the value indicating that inserts will be tracked.
     * @return The current value for this field.
     */
    public boolean isTrackInserts() {
        return trackInserts;
    }

    /**
     * Retrieve the value indicating that deletes will be tracked.
     * @return The current value for this field.
     */
    public boolean isTrackDeletes() {
        return trackDeletes;
    }

    /**
     * Default constructor is protected to ensure proper construction.
     */
    protected TrackedTable() {
        // Do nothing with the protected constructor
    }
}
