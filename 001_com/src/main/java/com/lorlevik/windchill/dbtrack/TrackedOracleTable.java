package com.lorlevik.windchill.dbtrack;

import java.sql.Types;

import org.apache.log4j.Logger;

import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.log4j.LogR;

/**
 * Emits SQL and PL/SQL for Oracle: the tracking table DDL, a single row-level AFTER trigger,
 * and trigger maintenance statements.
 */
public class TrackedOracleTable extends TrackedTable {

    @SuppressWarnings("hiding")
    private static final Logger LOG = LogR.getLogger(TrackedOracleTable.class.getName());

    /**
     * TrackedTable.construct creates this class when DSProperties.DATASTORE is "Oracle".
     */
    protected TrackedOracleTable() {
        // Must be created via construct()
    }

    public static String getCreateTrackingTable(String tableName) {
        return "CREATE TABLE " + tableName + "(" + "CONTEXT      VARCHAR2(200), " + "MODIFICATION VARCHAR2(10), "
                + "CREATESTAMP  TIMESTAMP, " + "TABLE_NAME   VARCHAR2(128) NOT NULL, " + "IDA2A2       NUMBER NOT NULL, "
                + "COL_NAME     VARCHAR2(128), " + "old_VALUE    VARCHAR2(4000), " + "new_VALUE    VARCHAR2(4000))";
    }

    // Builds one row-level AFTER trigger that records updates, inserts and deletes on the table into the tracking table.
    @Override
    public String getCreateTrigger(String context) {
        if (context == null) {
            context = "";
        }
        String events = (trackInserts ? "INSERT OR " : "") + (trackUpdates() ? "UPDATE OR " : "") + (trackDeletes ? "DELETE OR " : "");
        if (events.length() == 0) {
            events = "INSERT OR UPDATE OR DELETE OR ";
        }
        String retval = "CREATE OR REPLACE TRIGGER " + getTriggerName(context) + " AFTER " + events.substring(0, events.length() - 4)
                + " ON " + tableName + " FOR EACH ROW BEGIN ";
        if (trackUpdates()) {
            retval += "IF UPDATING THEN " + colUpdates(context) + otherUpdates(context) + "END IF; ";
        }
        if (trackInserts) {
            retval += "IF INSERTING THEN " + row(context, "Insert", ":NEW") + "END IF; ";
        }
        if (trackDeletes) {
            retval += "IF DELETING THEN " + row(context, "Delete", ":OLD") + "END IF; ";
        }
        return retval + "NULL; END;";
    }

    private String insertInto() {
        return "INSERT INTO " + this.context.getTrackingTableName() + " (CONTEXT, MODIFICATION, CREATESTAMP, TABLE_NAME, IDA2A2, COL_NAME, old_VALUE, new_VALUE) ";
    }

    private String colUpdates(String context) {
        String retval = "";
        for (String column : columnNames) {
            retval += "IF UPDATING('" + column + "') THEN " + insertInto() + "VALUES ('" + context + "', 'Update', SYSTIMESTAMP, '" + tableName
                    + "', :OLD.idA2A2, '" + column + "', " + oldNewValue(column, 1) + ", " + oldNewValue(column, 2) + "); END IF; ";
        }
        return retval;
    }

    private String oldNewValue(String column, int old) {
        try {
            // BLOB columns get a fixed marker instead of their value.
            if (WTIntrospector.getBaseTableInfo(tableName).getColumnDescriptorByColumn(column).getSQLType() == Types.BLOB) {
                return old == 1 ? "'old BLOB value ignored'" : "'new BLOB value ignored'";
            }
        } catch (WTIntrospectionException e) {
            LOG.warn(e.getMessage());
        }
        return old == 1 ? "SUBSTR(TO_CHAR(:OLD." + column + "),1,4000)" : "SUBSTR(TO_CHAR(:NEW." + column + "),1,4000)";
    }

    private String otherUpdates(String context) {
        if (!trackOthers) {
            return "";
        }
        String retval = insertInto() + "VALUES ('" + context + "', 'Update', SYSTIMESTAMP, '" + tableName + "', :OLD.idA2A2, 'Other(s)', '', ''); ";
        // The Other(s) row is written only when no listed column was updated.
        if (columnNames.size() > 0) {
            String cond = "";
            for (String c : columnNames) {
                cond += (cond.length() == 0 ? "" : " AND ") + "NOT UPDATING('" + c + "')";
            }
            retval = "IF " + cond + " THEN " + retval + "END IF; ";
        }
        return retval;
    }

    private String row(String context, String modification, String alias) {
        return insertInto() + "VALUES ('" + context + "', '" + modification + "', SYSTIMESTAMP, '" + tableName + "', " + alias
                + ".idA2A2, 'N/A', '', ''); ";
    }

    @Override
    public String getDisableTrigger(String context) {
        return "ALTER TRIGGER " + getTriggerName(context) + " DISABLE";
    }

    @Override
    public String getEnableTrigger(String context) {
        return "ALTER TRIGGER " + getTriggerName(context) + " ENABLE";
    }

    /**
     * Retrieve the PL/SQL to drop all of the triggers whose names start with the
     * given prefix, rather than dropping each trigger individually.
     * 
     * @return The required DROP TRIGGER statements
     */
    public static String getDropAllTriggers(String triggerPrefix) {
        return "BEGIN FOR t IN (SELECT trigger_name FROM user_triggers WHERE trigger_name LIKE '" + triggerPrefix.toUpperCase() + "%') LOOP "
                + "EXECUTE IMMEDIATE 'DROP TRIGGER ' || t.trigger_name; END LOOP; END;";
    }
}
