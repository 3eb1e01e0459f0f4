/*
 * Stand-in for the application server's introspection service (wt.introspection): describes
 * database tables by reading the JDBC metadata of the stand-in's database (wt.pds.StandInDatabase).
 */
package wt.introspection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import wt.pds.StandInDatabase;
import wt.util.WTException;

public class WTIntrospector {
    private static final Map<String, TableInfo> tables = new HashMap<String, TableInfo>();

    /** The attribute paths of the persisted classes' standard columns, by upper-case column name. */
    private static final Map<String, String> standardPaths = new HashMap<String, String>();
    static {
        for (String path : new String[] { "thePersistInfo.createStamp", "thePersistInfo.modifyStamp", "state.state",
                "iterationInfo.creator.key.id", "iterationInfo.modifier.key.id", "creator.key.id", "modifier.key.id" })
            standardPaths.put(TableInfo.columnNameOf(path).toUpperCase(), path);
    }

    private WTIntrospector() {
    }

    /** The class's persistence description: its table is the one named as the class (without package). */
    public static ClassInfo getClassInfo(Class<?> c) throws WTIntrospectionException {
        return new ClassInfo(c);
    }

    public static ClassInfo getClassInfo(String className) throws WTIntrospectionException {
        try {
            return new ClassInfo(Class.forName(className));
        } catch (ClassNotFoundException e) {
            throw new WTIntrospectionException(e);
        }
    }

    /** Forgets the table layouts read so far. */
    public static synchronized void clear() {
        tables.clear();
    }

    /**
     * The columns of the table (its name in any case), read once from the database; a standard
     * column is named by its attribute path.
     * @throws WTIntrospectionException if the database cannot be reached or has no such table
     */
    public static synchronized TableInfo getBaseTableInfo(String table) throws WTIntrospectionException {
        TableInfo info = tables.get(table.toUpperCase());
        if (info != null)
            return info;
        Map<String, ColumnDescriptor> columns = new HashMap<String, ColumnDescriptor>();
        try {
            Connection connection = StandInDatabase.getConnection();
            DatabaseMetaData meta = connection.getMetaData();
            for (String name : new String[] { table, table.toUpperCase(), table.toLowerCase() }) {
                try (ResultSet rs = meta.getColumns(null, null, name, null)) {
                    while (rs.next()) {
                        String column = rs.getString("COLUMN_NAME");
                        columns.put(column.toUpperCase(), new ColumnDescriptor(column, rs.getInt("DATA_TYPE"), standardPaths.get(column.toUpperCase())));
                    }
                }
                if (!columns.isEmpty())
                    break;
            }
        } catch (SQLException | WTException e) {
            throw new WTIntrospectionException(e);
        }
        if (columns.isEmpty())
            throw new WTIntrospectionException("No table " + table + " in the database");
        info = new TableInfo(table, columns);
        tables.put(table.toUpperCase(), info);
        return info;
    }
}
