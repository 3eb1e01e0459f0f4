// Stand-in for the application server's database naming: the column of an attribute path.
package wt.pds;

import wt.introspection.ClassInfo;
import wt.introspection.TableInfo;

public class DatabaseInfoUtilities {
    /** The column name of the attribute path in the class's table (see TableInfo.columnNameOf). */
    public static String getValidColumnName(ClassInfo classInfo, String path) {
        return TableInfo.columnNameOf(path);
    }
}
