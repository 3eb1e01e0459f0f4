/*
 * Stand-in for the application server's class metadata (wt.introspection): a persisted class and
 * its table (named as the class without package).
 */
package wt.introspection;

public class ClassInfo {
    private final Class<?> businessClass;

    public ClassInfo(Class<?> businessClass) {
        this.businessClass = businessClass;
    }

    public Class<?> getBusinessClass() {
        return businessClass;
    }

    public String getClassname() {
        return businessClass.getName();
    }

    public DatabaseInfo getDatabaseInfo() {
        return new DatabaseInfo(businessClass.getSimpleName());
    }

    /** The table side of a class. */
    public static class DatabaseInfo {
        private final String table;

        DatabaseInfo(String table) {
            this.table = table;
        }

        /** @throws WTIntrospectionException if the database has no such table */
        public TableInfo getBaseTableInfo() throws WTIntrospectionException {
            return WTIntrospector.getBaseTableInfo(table);
        }
    }
}
