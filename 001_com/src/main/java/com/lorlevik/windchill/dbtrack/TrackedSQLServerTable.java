/*
 * Builds SQL Server statements as strings for change tracking: the tracking table, one trigger per
 * tracked table that writes audit rows into it, and statements to enable, disable or drop those
 * triggers. getCreateTrigger assembles the trigger body from colUpdates, otherUpdates, rowInserts
 * and rowDeletes, whose IF or ELSE prefixes depend on the tracking flags so that the pieces chain
 * into one IF/ELSE structure. Trigger names come from the inherited getTriggerName, which caches
 * each name, so create, enable, disable and drop calls for the same context all refer to the same
 * trigger. Nothing is executed here; callers run the returned SQL.
 */
package com.lorlevik.windchill.dbtrack;

import java.sql.Types;

import org.apache.log4j.Logger;

import wt.introspection.WTIntrospectionException;
import wt.introspection.WTIntrospector;
import wt.log4j.LogR;
import wt.util.WTException;

public class TrackedSQLServerTable extends TrackedTable {

    @SuppressWarnings("hiding")
    private static final Logger LOG = LogR.getLogger(TrackedSQLServerTable.class.getName());

    /**
     * The table name, column list, flags and TrackingContext stay null or false until
     * TrackedTable.construct assigns them.
     */
    protected TrackedSQLServerTable() {
        // Must be created via construct()
    }

    // CONTEXT        nvarchar(200),
    // MODIFICATION   nvarchar(10),
    // CREATESTAMP    datetime2,
    // TABLE_NAME     nvarchar(128) NOT NULL,
    // IDA2A2         bigint NOT NULL,
    // COL_NAME       nvarchar(128),
    // old_VALUE      nvarchar(8000),
    // new_VALUE      nvarchar(8000)
    public static String getCreateTrackingTable(String tableName) {
        // These columns match the column list named in every INSERT that the trigger pieces
        // generate.
        return "CREATE TABLE " + tableName + "(" + "CONTEXT      nvarchar(200), " + "MODIFICATION nvarchar(10), "
                + "CREATESTAMP  datetime2, " + "TABLE_NAME   nvarchar(128) NOT NULL, " + "IDA2A2       bigint NOT NULL, "
                + "COL_NAME     nvarchar(128), " + "old_VALUE    nvarchar(8000), " + "new_VALUE    nvarchar(8000))";
    }

    // Builds one AFTER trigger that records updates, inserts and deletes on the table into the tracking table.
    @Override
    public String getCreateTrigger(String context) {
        // A null context would otherwise be written into the SQL literals as the text null.
        if (context == null) {
            context = "";
        }
        // The fired statement is told apart by its pseudo-tables: inserted and deleted both
        // non-empty means update, only inserted means insert, and otherwise the statement was a
        // delete.
        String retval = "CREATE TRIGGER " + getTriggerName(context) + " " + "ON " + tableName + " AFTER UPDATE, INSERT, DELETE AS "
                + "BEGIN " + "IF @@ROWCOUNT = 0 " + "RETURN; " + (trackUpdates() || trackInserts
                        ? "IF EXISTS(SELECT * FROM inserted) BEGIN "
                                + (trackUpdates() ? ("IF EXISTS(SELECT * FROM deleted) BEGIN " + colUpdates(context) + " " + otherUpdates(context) + " " + "END ") : "")
                                + rowInserts(context) + " END "
                        : "");
        // When updates or inserts are tracked, rowDeletes starts with ELSE, which attaches to IF
        // EXISTS(SELECT * FROM inserted); otherwise it brings its own IF NOT EXISTS test.
        retval += rowDeletes(context) + " " + "END";
        return retval;
    }

    private String colUpdates(String context) {
        String retval = "";
        for (String column : columnNames) {
            // Each tracked column gets its own IF UPDATE block, so one row update can produce
            // several tracking rows, one per changed column, matched to its old row by idA2A2.
            retval += "IF UPDATE(" + column + ") " + "INSERT INTO " + this.context.getTrackingTableName() + " (CONTEXT, MODIFICATION, CREATESTAMP, TABLE_NAME, IDA2A2, COL_NAME, old_VALUE, new_VALUE) "
                    + "SELECT '" + context + "', 'Update', " + "CURRENT_TIMESTAMP, " + "'" + tableName + "', " + "OLD.idA2A2, " + "'" + column + "', " + oldNewValue(column, 1) + ", "
                    + oldNewValue(column, 2) + "FROM inserted NEW, deleted OLD WHERE NEW.idA2A2 = OLD.idA2A2 ";
        }
        return retval;
    }

    private String oldNewValue(String column, int old) {
        try {
            // BLOB columns get a fixed placeholder text instead of converted data. If the
            // introspection lookup throws, a warning is logged and the CONVERT form is used.
            if (WTIntrospector.getBaseTableInfo(tableName).getColumnDescriptorByColumn(column).getSQLType() == Types.BLOB) {
                return old == 1 ? "'old BLOB value ignored'" : "'new BLOB value ignored'";
            }
        } catch (WTIntrospectionException e) {
            LOG.warn(e.getMessage());
        }
        // An old value of 1 selects the OLD (deleted) side; any other value selects the NEW
        // (inserted) side.
        return old == 1 ? "CONVERT(varchar(8000),OLD." + column + ")" : "CONVERT(varchar(8000),NEW." + column + ")";
    }

    private String otherUpdates(String context) {
        StringBuilder retval = new StringBuilder("");
        if (trackOthers) {
            // Records a single 'Other(s)' row with empty values for each updated row, rather than
            // naming the column.
            retval.append("INSERT INTO " + this.context.getTrackingTableName() + " (CONTEXT, MODIFICATION, CREATESTAMP, TABLE_NAME, IDA2A2, COL_NAME, old_VALUE, new_VALUE) "
                    + "SELECT '" + context + "', 'Update', " + "CURRENT_TIMESTAMP, " + "'" + tableName + "', " + "OLD.idA2A2, " + "'Other(s)', " + "'', " + "'' " + "FROM inserted NEW, deleted OLD WHERE NEW.idA2A2 = OLD.idA2A2");
            // With columns A and B, the prefix becomes IF NOT UPDATE(A) AND NOT UPDATE(B), so the
            // 'Other(s)' row is written only when none of the named columns was updated. With no
            // named columns the INSERT runs for every update.
            if (columnNames.size() > 0) {
                StringBuilder cond = new StringBuilder("IF ");
                for (String c : columnNames) {
                    cond.append("NOT UPDATE(" + c + ") AND ");
                }
                // The loop leaves a trailing AND; only that last one is cut out.
                int indexAnd = cond.lastIndexOf("AND");
                retval.insert(0, cond.replace(indexAnd, indexAnd + 3, ""));
            }
        }
        return retval.toString();
    }

    private String rowInserts(String context) {
        if (trackInserts) {
            // With updates tracked, ELSE attaches to IF EXISTS(SELECT * FROM deleted), so the
            // insert branch runs only when inserted has rows and deleted is empty.
            return (trackUpdates() ? "ELSE " : "IF NOT EXISTS(SELECT * FROM deleted) ") + "INSERT INTO " + this.context.getTrackingTableName()
                    + " (CONTEXT, MODIFICATION, CREATESTAMP, TABLE_NAME, IDA2A2, COL_NAME, old_VALUE, new_VALUE) " + "SELECT '" + context + "', " + "'Insert', "
                    + "CURRENT_TIMESTAMP, " + "'" + tableName + "', " + "idA2A2, " + "'N/A', " + "'', " + "'' " + "FROM inserted";
        } else {
            return "";
        }
    }

    private String rowDeletes(String context) {
        if (trackDeletes) {
            return (trackUpdates() || trackInserts ? "ELSE " : "IF NOT EXISTS(SELECT * FROM inserted) ") + "INSERT INTO " + this.context.getTrackingTableName()
                    + " (CONTEXT, MODIFICATION, CREATESTAMP, TABLE_NAME, IDA2A2, COL_NAME, old_VALUE, new_VALUE) " + "SELECT '" + context + "', " + "'Delete', "
                    + "CURRENT_TIMESTAMP, " + "'" + tableName + "', " + "idA2A2, " + "'N/A', " + "'', " + "'' " + "FROM deleted";
        } else {
            return "";
        }
    }

    @Override
    public String getDisableTrigger(String context) {
        // Enable and disable depend on getTriggerName returning the same cached name that was used
        // when the trigger was created.
        return "ALTER TABLE " + tableName + " DISABLE TRIGGER " + getTriggerName(context) + ";";
    }

    @Override
    public String getEnableTrigger(String context) {
        return "ALTER TABLE " + tableName + " ENABLE TRIGGER " + getTriggerName(context) + ";";
    }

    @Override
    public String getDropTrigger(String context) {
        // BEGIN
        // IF EXISTS(SELECT name FROM sys.triggers WHERE name = '{trigger name}')
        // DROP TRIGGER {trigger name}
        // END
        return "BEGIN " + "IF EXISTS(SELECT name FROM sys.triggers WHERE name = '" + getTriggerName(context) + "') " + "DROP TRIGGER " + getTriggerName(context) + " "
                + "END";
    }

    // DECLARE commands CURSOR FOR SELECT 'DROP TRIGGER ' + name FROM
    // sys.triggers WHERE name LIKE '{trigger prefix}%'
    // DECLARE @cmd nvarchar(600)
    // OPEN commands
    // FETCH NEXT FROM commands INTO @cmd
    // while @@FETCH_STATUS=0 BEGIN
    // EXEC(@cmd)
    // FETCH NEXT FROM commands INTO @cmd
    // END
    // CLOSE commands
    // DEALLOCATE commands

    /**
     * Retrieve the SQL to drop all of the triggers whose names start with the
     * given prefix, rather than dropping each trigger individually.
     * 
     * @return The required DROP TRIGGER statements
     * @throws WTException
     */
    public static String getDropAllTriggers(String triggerPrefix) throws WTException {
        // Each matching trigger is dropped by running a DROP TRIGGER statement built by the
        // cursor. LIKE treats any % or _ inside the prefix as a wildcard.
        return "DECLARE commands CURSOR FOR SELECT 'DROP TRIGGER ' + name FROM sys.triggers WHERE name LIKE '" + triggerPrefix + "%' " + "DECLARE @cmd nvarchar(600) "
                + "OPEN commands " + "FETCH NEXT FROM commands INTO @cmd " + "while @@FETCH_STATUS=0 " + "BEGIN " + "  EXEC(@cmd) " + "  FETCH NEXT FROM commands INTO @cmd " + "END "
                + "CLOSE commands " + "DEALLOCATE commands";
    }

}
