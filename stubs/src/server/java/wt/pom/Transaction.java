// Stand-in for the application server's database transaction on the embedded database connection;
// transactions nest, only the outermost one commits.
package wt.pom;

import java.sql.Connection;
import java.sql.SQLException;

import wt.fc.ObjectStore;
import wt.util.WTException;

public class Transaction {
    private static int depth;
    private boolean active;

    public void start() throws WTException {
        try {
            synchronized (Transaction.class) {
                if (depth++ == 0)
                    ObjectStore.get().connection().setAutoCommit(false);
            }
            active = true;
        } catch (SQLException e) {
            throw new WTException(e);
        }
    }

    public void commit() throws WTException {
        if (!active)
            throw new WTException("Transaction not started");
        active = false;
        try {
            synchronized (Transaction.class) {
                if (--depth == 0) {
                    Connection c = ObjectStore.get().connection();
                    c.commit();
                    c.setAutoCommit(true);
                }
            }
        } catch (SQLException e) {
            throw new WTException(e);
        }
    }

    /** Rolls back the whole transaction (a no-op after commit). */
    public void rollback() {
        if (!active)
            return;
        active = false;
        try {
            synchronized (Transaction.class) {
                depth = 0;
                Connection c = ObjectStore.get().connection();
                c.rollback();
                c.setAutoCommit(true);
            }
        } catch (SQLException | WTException e) {
            // nothing more to undo
        }
    }
}
