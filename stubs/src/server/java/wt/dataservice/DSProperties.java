/*
 * Stand-in for the application server's data-store settings (wt.dataservice.DSProperties):
 * which database product the server runs on. Read once from the local settings (wt.properties
 * through WTProperties; a system property of the same name wins); by default H2, the embedded
 * database of the stand-in's JDBC connection (wt.pds.StandInDatabase).
 */
package wt.dataservice;

import wt.util.WTProperties;

public class DSProperties {

    /** Setting naming the database product ("Oracle", "SQLServer", "H2"). */
    public static final String DATASTORE_PROPERTY = "wt.db.dataStore";

    /** The database product the server runs on. */
    public static String DATASTORE = get(DATASTORE_PROPERTY, "H2");

    private DSProperties() {
    }

    private static String get(String key, String defaultValue) {
        String value = System.getProperty(key);
        if (value == null) {
            try {
                value = WTProperties.getLocalProperties().getProperty(key);
            } catch (java.io.IOException e) {
                value = null;
            }
        }
        return value == null ? defaultValue : value.trim();
    }
}
