// Stand-in for the application server's database layer (persistent data service): one embedded H2
// database under the product home, holding the stored objects and the tables the code queries.
package wt.pds;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.h2.tools.RunScript;

import wt.util.WTException;
import wt.util.WTProperties;

/**
 * The JDBC connection of this virtual machine. The URL is the setting <code>wt.pds.url</code>
 * (system property or wt.properties), by default <code>jdbc:h2:&lt;wt.home&gt;/db/wcdb</code>.
 * On first connect the stand-in's own tables (stored objects, users, groups, folders) are created
 * if missing, then the schema scripts named by <code>wt.pds.schema</code> (classpath resources,
 * comma separated; default <code>db/schema-002.sql</code>) are run; they only create what does not
 * exist yet. Then the data script named by <code>wt.pds.load</code> (a file, else a classpath
 * resource), if set, is run: the rows a run starts from (the variable @DATA_DIR holds the folder of a
 * script file, for the files it reads). A script is run once into a database
 * (its name is kept in table WTLOADED); the rows it wrote into the tables named as classes are then
 * stored as objects ({@link wt.fc.ObjectStore#storeRows()}).
 */
public final class StandInDatabase {
    private static Connection connection;

    private static final String[] STORE_DDL = {
        "CREATE TABLE IF NOT EXISTS WTOBJECTSTORE (IDA2A2 BIGINT PRIMARY KEY, CLASSNAME VARCHAR(200), BRANCHID BIGINT, LATEST BOOLEAN, MASTERID BIGINT, DATA BLOB)",
        "CREATE SEQUENCE IF NOT EXISTS WTOBJECT_SEQ START WITH 1000",
        "CREATE TABLE IF NOT EXISTS WTUSER (IDA2A2 BIGINT PRIMARY KEY, NAME VARCHAR(200), FULLNAME VARCHAR(200), EMAIL VARCHAR(200), DISABLED NUMBER(1) DEFAULT 0, ORGANIZATION VARCHAR(200))",
        "CREATE TABLE IF NOT EXISTS WTGROUP (IDA2A2 BIGINT PRIMARY KEY, NAME VARCHAR(200), DESCRIPTION VARCHAR(400), CONTAINERPATH VARCHAR(400))",
        "CREATE TABLE IF NOT EXISTS WTGROUPMEMBER (GROUPID BIGINT, MEMBERNAME VARCHAR(200))",
        "CREATE TABLE IF NOT EXISTS WTFOLDER (FOLDERPATH VARCHAR(400))",
        "CREATE TABLE IF NOT EXISTS WTLOADED (SCRIPT VARCHAR(400) PRIMARY KEY)" };

    private StandInDatabase() {
    }

    private static String setting(String key, String def) {
        String v = System.getProperty(key);
        if (v == null) {
            try {
                v = WTProperties.getLocalProperties().getProperty(key);
            } catch (java.io.IOException e) {
                v = null;
            }
        }
        return v == null ? def : v;
    }

    public static synchronized Connection getConnection() throws WTException {
        try {
            if (connection == null || connection.isClosed()) {
                String home = setting("wt.home", System.getProperty("user.dir"));
                String url = setting("wt.pds.url", "jdbc:h2:" + home.replace('\\', '/') + "/db/wcdb");
                Connection c = DriverManager.getConnection(url, setting("wt.pds.user", "sa"), setting("wt.pds.password", ""));
                try (java.sql.Statement st = c.createStatement()) {
                    for (String ddl : STORE_DDL)
                        st.execute(ddl);
                }
                runSchema(c);
                connection = c;
                String load = setting("wt.pds.load", null);
                if (load != null && !loaded(c, load)) {
                    java.io.File f = new java.io.File(load);
                    InputStream in = f.isFile() ? new java.io.FileInputStream(f) : StandInDatabase.class.getClassLoader().getResourceAsStream(load.startsWith("/") ? load.substring(1) : load);
                    if (in == null)
                        throw new WTException("No data script " + load);
                    try (java.sql.PreparedStatement ps = c.prepareStatement("SET @DATA_DIR = ?")) {
                        ps.setString(1, f.isFile() ? f.getAbsoluteFile().getParent() + "/" : "");
                        ps.execute();
                    }
                    try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        RunScript.execute(c, r);
                    }
                    runSchema(c); // the views again, with the columns the script added
                    wt.fc.ObjectStore.get().storeRows();
                    try (java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO WTLOADED (SCRIPT) VALUES (?)")) {
                        ps.setString(1, load);
                        ps.executeUpdate();
                    }
                }
            }
            return connection;
        } catch (Exception e) {
            close();
            throw new WTException(e, "Cannot open the database");
        }
    }

    private static void runSchema(Connection c) throws Exception {
        for (String res : setting("wt.pds.schema", "db/schema-002.sql").split(",")) {
            InputStream in = StandInDatabase.class.getClassLoader().getResourceAsStream(res.trim());
            if (in == null)
                continue;
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                RunScript.execute(c, r);
            }
        }
    }

    /** True when the script was loaded into the database before. */
    private static boolean loaded(Connection c, String script) throws SQLException {
        try (java.sql.PreparedStatement ps = c.prepareStatement("SELECT SCRIPT FROM WTLOADED WHERE SCRIPT = ?")) {
            ps.setString(1, script);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }

    /** Closes the connection (a later call opens it again, e.g. on another URL). */
    public static synchronized void close() {
        try {
            if (connection != null)
                connection.close();
        } catch (SQLException e) {
            // nothing to do
        }
        connection = null;
    }
}
