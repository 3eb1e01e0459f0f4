/*
 * Stand-in for the application server's table metadata (wt.introspection): the columns of one
 * database table, as read from the database.
 */
package wt.introspection;

import java.util.Map;

public class TableInfo {
    private final String tablename;
    private final Map<String, ColumnDescriptor> columns;

    /** @param columns the table's columns by upper-case column name */
    public TableInfo(String tablename, Map<String, ColumnDescriptor> columns) {
        this.tablename = tablename;
        this.columns = columns;
    }

    public String getTablename() {
        return tablename;
    }

    /** Every column of the table. */
    public ColumnDescriptor[] getColumnDescriptors() {
        return columns.values().toArray(new ColumnDescriptor[columns.size()]);
    }

    /**
     * The column holding the attribute path (see {@link #columnNameOf(String)}).
     * @throws WTIntrospectionException if the table has no such column
     */
    public ColumnDescriptor getColumnDescriptor(String path) throws WTIntrospectionException {
        ColumnDescriptor c = getColumnDescriptorByColumn(columnNameOf(path));
        return new ColumnDescriptor(c.getColumnName(), c.getSQLType(), path);
    }

    /**
     * The column name of an attribute path: "thePersistInfo.theObjectIdentifier.id" is idA2A2
     * (".classname" classnameA2A2), "thePersistInfo.createStamp" createStampA2, "roleAObjectRef.key.id" idA3A5 (B: idA3B5),
     * "x.key.id" idA3x, "x.key.classname" classnamekeyx, "a.b" ba ("iterationInfo.branchId" is
     * branchIditerationInfo), "a.b.c" cA2a ("versionInfo.identifier.versionId" is
     * versionIdA2versionInfo), a plain name itself, "typeInfo.x" (a flex attribute's column) x; names longer than 28 characters are cut to 28
     * ("typeDefinitionReference.key.branchId" is branchIdA2typeDefinitionRefe).
     */
    public static String columnNameOf(String path) {
        String c = columnNameOf0(path);
        return c.length() > 28 ? c.substring(0, 28) : c;
    }

    private static String columnNameOf0(String path) {
        if (path.startsWith("typeInfo."))
            return path.substring(9);
        if (path.startsWith("thePersistInfo.")) {
            String last = path.substring(path.lastIndexOf('.') + 1);
            return "id".equals(last) ? "idA2A2" : "classname".equals(last) ? "classnameA2A2" : last + "A2";
        }
        if (path.equals("roleAObjectRef.key.id"))
            return "idA3A5";
        if (path.equals("roleBObjectRef.key.id"))
            return "idA3B5";
        String[] s = path.split("\\.");
        if (path.endsWith(".key.id") || path.endsWith(".key.classname")) {
            StringBuilder b = new StringBuilder(path.endsWith(".key.id") ? "idA3" : "classnamekey");
            for (int i = s.length - 3; i >= 0; i--)
                b.append(s[i]);
            return b.toString();
        }
        if (s.length == 2)
            return s[1] + s[0];
        if (s.length == 3)
            return s[2] + "A2" + s[0];
        return path;
    }

    /**
     * The column of that name (in any case).
     * @throws WTIntrospectionException if the table has no such column
     */
    public ColumnDescriptor getColumnDescriptorByColumn(String column) throws WTIntrospectionException {
        ColumnDescriptor descriptor = columns.get(column.toUpperCase());
        if (descriptor == null)
            throw new WTIntrospectionException("No column " + column + " in table " + tablename);
        return descriptor;
    }
}
