/*
 * SQLScriptExecutor reads the whole script into statements before connecting, then runs them in
 * order over one connection and one statement, echoing each to the output stream. The setters must
 * be called before executeScript, and the user name, password and connect string take effect only
 * once setConfigureConnectionFromPropertyFiles(false) has been called. Nothing is committed
 * explicitly until every statement has run.
 */
package wt.dataservice;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import wt.log4j.LogR;
import wt.util.WTProperties;

/**
 * Runs a SQL script over JDBC. Statements end with ';' at the end of a line or with a line
 * holding only '/'; lines starting with "--" are comments. The connection is either given
 * (user name, password, JDBC connect string) or configured from the local settings
 * (wt.properties): <code>wt.pds.url</code> (default <code>jdbc:h2:&lt;wt.home&gt;/db/wcdb</code>),
 * <code>wt.pds.user</code> (default sa) and <code>wt.pds.password</code>. The script stops at the
 * first failing statement.
 */
public class SQLScriptExecutor {
    private static final Logger logger = LogR.getLogger(SQLScriptExecutor.class.getName());

    /**
     * Defaults to true, so the three fields below are ignored unless this is switched off.
     */
    private boolean configureConnectionFromPropertyFiles = true;
    private String userName;
    private String password;
    private String connectString;

    public void setConfigureConnectionFromPropertyFiles(boolean fromPropertyFiles) {
        this.configureConnectionFromPropertyFiles = fromPropertyFiles;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** The JDBC URL of the database. */
    public void setConnectString(String connectString) {
        this.connectString = connectString;
    }

    /**
     * Runs every statement of the script, writing each statement and its outcome (update count or
     * rows) to out.
     */
    public void executeScript(File script, PrintStream out) throws ExecutionException {
        List<String> statements;
        try {
            // Splitting comes first, so an unreadable script fails before any connection is
            // opened.
            statements = split(script);
        } catch (IOException e) {
            throw new ExecutionException("Cannot read " + script + ": " + e.getMessage(), e);
        }
        // One Statement is reused for every SQL text; try-with-resources closes the statement and
        // then the connection, also when a statement fails.
        try (Connection connection = connect(); Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                out.println(sql);
                // execute returns true when the statement produced a result set, such as a SELECT,
                // and false when it produced an update count.
                if (statement.execute(sql)) {
                    try (ResultSet rs = statement.getResultSet()) {
                        print(rs, out);
                    }
                } else {
                    out.println(statement.getUpdateCount() + " row(s)");
                }
            }
            // With auto-commit on (the JDBC default) each statement is already committed;
            // otherwise this single commit runs only if no statement threw, because a SQLException
            // jumps past it.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (SQLException e) {
            throw new ExecutionException("Executing " + script + " failed: " + e.getMessage(), e);
        }
    }

    private Connection connect() throws SQLException, ExecutionException {
        String url = connectString;
        String user = userName;
        String pass = password;
        if (configureConnectionFromPropertyFiles) {
            try {
                WTProperties props = WTProperties.getLocalProperties();
                String home = props.getProperty("wt.home");
                // Backslashes in wt.home are turned into slashes for the URL, e.g. a home of C:\wt
                // gives jdbc:h2:C:/wt/db/wcdb.
                url = props.getProperty("wt.pds.url", "jdbc:h2:" + home.replace('\\', '/') + "/db/wcdb");
                user = props.getProperty("wt.pds.user", "sa");
                pass = props.getProperty("wt.pds.password", "");
            } catch (IOException e) {
                throw new ExecutionException("Cannot read the database settings: " + e.getMessage(), e);
            }
        }
        // Only the URL and user are logged, not the password.
        logger.debug("connect: " + url + " as " + user);
        return DriverManager.getConnection(url, user, pass);
    }

    private static List<String> split(File script) throws IOException {
        List<String> statements = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        try (BufferedReader in = Files.newBufferedReader(script.toPath(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null) {
                String trimmed = line.trim();
                // Comment lines are dropped anywhere, but blank lines are dropped only between
                // statements; inside a statement they fall through to the append below.
                if (trimmed.startsWith("--") || (trimmed.length() == 0 && current.length() == 0)) {
                    continue;
                }
                // The "/" line ends the statement and is not itself kept.
                if (trimmed.equals("/")) {
                    add(statements, current);
                } else if (trimmed.endsWith(";")) {
                    // The trailing ';' is cut off and no newline is added, e.g. "SELECT *" then
                    // "FROM t;" gives "SELECT *\nFROM t"; a ';' in mid-line does not split.
                    current.append(trimmed, 0, trimmed.length() - 1);
                    add(statements, current);
                } else {
                    // Unterminated lines keep their indentation and a newline, so multi-line
                    // statements keep their line breaks.
                    current.append(line).append('\n');
                }
            }
        }
        // Flushes a last statement that has no ';' or '/' terminator.
        add(statements, current);
        return statements;
    }

    private static void add(List<String> statements, StringBuilder current) {
        // Whitespace-only text is discarded, e.g. a lone ";" line or a "/" after a ';'-terminated
        // statement; the buffer is reset either way.
        if (current.toString().trim().length() > 0) {
            statements.add(current.toString().trim());
        }
        current.setLength(0);
    }

    private static void print(ResultSet rs, PrintStream out) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int rows = 0;
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            // JDBC columns count from 1; each cell prints as label=value, and a SQL NULL from
            // getString prints as "null".
            for (int i = 1; i <= md.getColumnCount(); i++) {
                row.append(i > 1 ? " | " : "").append(md.getColumnLabel(i)).append('=').append(rs.getString(i));
            }
            out.println(row);
            rows++;
        }
        // The count is printed even for an empty result.
        out.println(rows + " row(s) selected");
    }

    /** A script that cannot be read or a statement that fails. */
    public static class ExecutionException extends Exception {
        private static final long serialVersionUID = 1L;

        public ExecutionException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
