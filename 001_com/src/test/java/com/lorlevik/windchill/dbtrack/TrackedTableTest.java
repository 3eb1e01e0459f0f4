/*
 * Checks the SQL that TrackedTable generates to record row changes of one table into a tracking
 * table named DBTRACK. The setup points wt.pds.url at an in-memory H2 database and creates
 * TRACKEDPART there, because construct reads column types from the table's metadata. Afterwards
 * restore puts back the saved DSProperties.DATASTORE and clears the URL. Each case sets DATASTORE
 * before calling construct, because that static field picks the SQL dialect.
 */
package com.lorlevik.windchill.dbtrack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.dataservice.DSProperties;
import wt.pds.StandInDatabase;
import wt.util.WTException;

class TrackedTableTest {

    private static String datastore;

    @BeforeAll
    static void table() throws Exception {
        // DATASTORE is a static field shared by the whole JVM, so its value is saved here and put
        // back in restore.
        datastore = DSProperties.DATASTORE;
        // Closes first, so the connection opened below follows the wt.pds.url set next.
        StandInDatabase.close();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // so the table lasts from this setup through the tests.
        System.setProperty("wt.pds.url", "jdbc:h2:mem:dbtrack;DB_CLOSE_DELAY=-1");
        try (Statement st = StandInDatabase.getConnection().createStatement()) {
            st.execute("CREATE TABLE TRACKEDPART (IDA2A2 BIGINT, NAME VARCHAR(60), THUMB BLOB)");
        }
    }

    @AfterAll
    static void restore() {
        DSProperties.DATASTORE = datastore;
        StandInDatabase.close();
        System.clearProperty("wt.pds.url");
    }

    private static TrackedTable table(String datastore) throws WTException {
        DSProperties.DATASTORE = datastore;
        // NAME and THUMB are the tracked columns; THUMB is the BLOB column whose values the
        // trigger must not copy.
        return TrackedTable.construct(new TrackingContext("DBTRACK"), "TRACKEDPART", new ArrayList<String>(Arrays.asList("NAME", "THUMB")), true, true, true);
    }

    /** The change-tracking SQL of each dialect; BLOB columns, known from the table's metadata, are not copied. */
    @Test
    void trackingSql() throws Exception {
        TrackedTable oracle = table("Oracle");
        assertTrue(oracle.getCreateTrackingTable().startsWith("CREATE TABLE DBTRACK(CONTEXT      VARCHAR2(200)"));
        String trigger = oracle.getCreateTrigger("ctx");
        // The trigger name is the word after the CREATE prefix, up to the next space, and it is
        // reused to check the DISABLE statement.
        String name = trigger.substring("CREATE OR REPLACE TRIGGER ".length(), trigger.indexOf(' ', "CREATE OR REPLACE TRIGGER ".length()));
        assertTrue(name.startsWith("DBTRACK"), trigger);
        assertTrue(trigger.contains(" AFTER INSERT OR UPDATE OR DELETE ON TRACKEDPART FOR EACH ROW "), trigger);
        assertTrue(trigger.contains("IF UPDATING('NAME') THEN INSERT INTO DBTRACK"), trigger);
        assertTrue(trigger.contains("'THUMB', 'old BLOB value ignored', 'new BLOB value ignored'"), trigger);
        // The trigger also has a branch for updates that change neither tracked column.
        assertTrue(trigger.contains("IF NOT UPDATING('NAME') AND NOT UPDATING('THUMB') THEN"), trigger);
        assertEquals("ALTER TRIGGER " + name + " DISABLE", oracle.getDisableTrigger("ctx"));
        // getDropAllTriggers is static and selects triggers by the name prefix DBTRACK.
        assertTrue(TrackedTable.getDropAllTriggers("DBTRACK").contains("user_triggers WHERE trigger_name LIKE 'DBTRACK%'"));

        String sqlServer = table("SQLServer").getCreateTrigger("ctx");
        assertTrue(sqlServer.contains("'THUMB', 'old BLOB value ignored', 'new BLOB value ignored'"), sqlServer);
        // The "SQLServer" dialect converts the old NAME value to varchar(8000).
        assertTrue(sqlServer.contains("CONVERT(varchar(8000),OLD.NAME)"), sqlServer);
        // A datastore value with no dialect, here "H2", makes construct throw WTException.
        assertThrows(WTException.class, () -> table("H2"));
    }
}
