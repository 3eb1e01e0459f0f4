/*
 * Stand-in for the application server's column metadata (wt.introspection): one column of a
 * database table, as the database describes it.
 */
package wt.introspection;

public class ColumnDescriptor {
    private final String columnName;
    private final int sqlType;
    private final String name;

    public ColumnDescriptor(String columnName, int sqlType) {
        this(columnName, sqlType, null);
    }

    /** @param name the attribute path the column holds, e.g. "iterationInfo.branchId" */
    public ColumnDescriptor(String columnName, int sqlType, String name) {
        this.columnName = columnName;
        this.sqlType = sqlType;
        this.name = name;
    }

    /** The attribute path the column holds (the column name when it is not known). */
    public String getName() {
        return name != null ? name : columnName;
    }

    public String getColumnName() {
        return columnName;
    }

    /** The column's type, a java.sql.Types constant. */
    public int getSQLType() {
        return sqlType;
    }

    public String toString() {
        return columnName;
    }
}
