// Stand-in for the application server's persistence layer: objects are kept across runs in the
// embedded database (table WTOBJECTSTORE, one serialized copy per object id) and, where a table
// named as the class exists, as one row of that table, so that the SQL the code writes finds them.
package wt.fc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.enterprise.RevisionControlled;
import wt.pds.StandInDatabase;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Versioned;

public final class ObjectStore {
    private static final ObjectStore INSTANCE = new ObjectStore();
    private final Map<String, List<String>> tableColumns = new HashMap<String, List<String>>();

    private ObjectStore() {
    }

    public static ObjectStore get() {
        return INSTANCE;
    }

    public Connection connection() throws WTException {
        return StandInDatabase.getConnection();
    }

    /** The next value of the named database sequence (created on first use). */
    public synchronized long nextSequence(String name) throws WTException {
        String seq = name.replaceAll("[^A-Za-z0-9_]", "_");
        try (Statement st = connection().createStatement()) {
            st.execute("CREATE SEQUENCE IF NOT EXISTS " + seq + " START WITH 1");
            try (ResultSet rs = st.executeQuery("SELECT NEXT VALUE FOR " + seq)) {
                rs.next();
                return rs.getLong(1);
            }
        } catch (SQLException e) {
            throw new WTException(e);
        }
    }

    /** Stores a new object: assigns its id (and branch, for an iteration) and writes it. */
    public synchronized Persistable store(Persistable p) throws WTException {
        PersistInfo pi = p.getPersistInfo();
        if (pi.persisted)
            throw new WTException("Object is already persistent: " + pi.objectIdentifier);
        if (p instanceof Versioned) {
            Persistable master = ((Versioned) p).getMaster();
            if (master != null && !master.getPersistInfo().persisted)
                store(master);
        }
        long id = nextSequence("WTOBJECT_SEQ");
        Timestamp now = new Timestamp(System.currentTimeMillis());
        pi.objectIdentifier = new ObjectIdentifier(p.getClass().getName(), id);
        pi.createStamp = now;
        pi.modifyStamp = now;
        pi.updateStamp = now;
        pi.persisted = true;
        if (p instanceof RevisionControlled) {
            RevisionControlled rc = (RevisionControlled) p;
            rc.getCreator(); // the creator is the user who stores the object
            if (rc.getBranchIdentifier() == 0)
                rc.setIterationInfo(id, true);
            else if (rc.isLatestIteration())
                markOlderIterations(rc);
        }
        write(p, true);
        return p;
    }

    private void markOlderIterations(RevisionControlled rc) throws WTException {
        for (Persistable old : readAll(rc.getClass().getName(), "BRANCHID = " + rc.getBranchIdentifier())) {
            if (old instanceof RevisionControlled && ((RevisionControlled) old).isLatestIteration()
                    && !old.getPersistInfo().getObjectIdentifier().equals(rc.getPersistInfo().getObjectIdentifier())) {
                ((RevisionControlled) old).setIterationInfo(rc.getBranchIdentifier(), false);
                write(old, false);
            }
        }
    }

    /** Gives an object read from a table of its own (users, groups) its identity. */
    public static void setIdentity(Persistable p, long id) {
        PersistInfo pi = p.getPersistInfo();
        pi.objectIdentifier = new ObjectIdentifier(p.getClass().getName(), id);
        pi.persisted = true;
    }

    /** Writes the changed state of a stored object. */
    public synchronized Persistable update(Persistable p) throws WTException {
        PersistInfo pi = p.getPersistInfo();
        if (!pi.persisted)
            throw new WTException("Object is not persistent: " + p);
        pi.modifyStamp = new Timestamp(System.currentTimeMillis());
        pi.updateStamp = pi.modifyStamp;
        write(p, false);
        return p;
    }

    public synchronized void delete(Persistable p) throws WTException {
        PersistInfo pi = p.getPersistInfo();
        if (!pi.persisted)
            throw new WTException("Object is not persistent: " + p);
        long id = pi.objectIdentifier.getId();
        try {
            try (PreparedStatement ps = connection().prepareStatement("DELETE FROM WTOBJECTSTORE WHERE IDA2A2 = ?")) {
                ps.setLong(1, id);
                ps.executeUpdate();
            }
            String table = tableOf(p.getClass());
            if (table != null) {
                try (PreparedStatement ps = connection().prepareStatement("DELETE FROM " + table + " WHERE IDA2A2 = ?")) {
                    ps.setLong(1, id);
                    ps.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw new WTException(e);
        }
        pi.persisted = false;
    }

    public synchronized Persistable read(String className, long id) throws WTException {
        try (PreparedStatement ps = connection().prepareStatement("SELECT DATA FROM WTOBJECTSTORE WHERE IDA2A2 = ?")) {
            ps.setLong(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next())
                    throw new WTException("No object " + className + ":" + id);
                return deserialize(rs.getBytes(1));
            }
        } catch (SQLException e) {
            throw new WTException(e);
        }
    }

    public synchronized Persistable readLatestOfBranch(String className, long branch) throws WTException {
        List<Persistable> l = readAll(className, "BRANCHID = " + branch + " AND LATEST = TRUE");
        if (l.isEmpty())
            throw new WTException("No latest iteration of " + className + " branch " + branch);
        return l.get(0);
    }

    /** The latest iterations of every version of the master, oldest version first. */
    public synchronized List<Persistable> readLatestOfMaster(long masterId) throws WTException {
        List<Persistable> l = new ArrayList<Persistable>();
        try (PreparedStatement ps = connection().prepareStatement("SELECT DATA FROM WTOBJECTSTORE WHERE MASTERID = ? AND LATEST = TRUE ORDER BY IDA2A2")) {
            ps.setLong(1, masterId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    l.add(deserialize(rs.getBytes(1)));
            }
        } catch (SQLException e) {
            throw new WTException(e);
        }
        return l;
    }

    /** Every stored object of the class (and its subclasses stored under their own names are not included). */
    public synchronized List<Persistable> readAll(String className, String where) throws WTException {
        List<Persistable> l = new ArrayList<Persistable>();
        String sql = "SELECT DATA FROM WTOBJECTSTORE WHERE CLASSNAME = ?" + (where == null ? "" : " AND " + where) + " ORDER BY IDA2A2";
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            ps.setString(1, className);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    l.add(deserialize(rs.getBytes(1)));
            }
        } catch (SQLException e) {
            throw new WTException(e);
        }
        return l;
    }

    private void write(Persistable p, boolean insert) throws WTException {
        PersistInfo pi = p.getPersistInfo();
        long id = pi.objectIdentifier.getId();
        long branch = p instanceof Iterated ? ((Iterated) p).getBranchIdentifier() : 0;
        boolean latest = !(p instanceof Iterated) || ((Iterated) p).isLatestIteration();
        try {
            String sql = insert ? "INSERT INTO WTOBJECTSTORE (CLASSNAME, BRANCHID, LATEST, MASTERID, DATA, IDA2A2) VALUES (?, ?, ?, ?, ?, ?)"
                    : "UPDATE WTOBJECTSTORE SET CLASSNAME = ?, BRANCHID = ?, LATEST = ?, MASTERID = ?, DATA = ? WHERE IDA2A2 = ?";
            try (PreparedStatement ps = connection().prepareStatement(sql)) {
                ps.setString(1, p.getClass().getName());
                ps.setLong(2, branch);
                ps.setBoolean(3, latest);
                ps.setLong(4, p instanceof RevisionControlled ? ((RevisionControlled) p).getMasterId() : 0);
                ps.setBytes(5, serialize(p));
                ps.setLong(6, id);
                ps.executeUpdate();
            }
            writeRow(p, insert);
        } catch (SQLException e) {
            throw new WTException(e);
        }
    }

    /** The table named as the class (without package), if the schema has it. */
    public String tableOf(Class<?> c) throws WTException {
        String t = c.getSimpleName().toUpperCase();
        return columns(t).isEmpty() ? null : t;
    }

    public synchronized List<String> columns(String table) throws WTException {
        List<String> cols = tableColumns.get(table);
        if (cols == null) {
            cols = new ArrayList<String>();
            try {
                DatabaseMetaData md = connection().getMetaData();
                try (ResultSet rs = md.getColumns(null, null, table, null)) {
                    while (rs.next())
                        if (!cols.contains(rs.getString("COLUMN_NAME")))
                            cols.add(rs.getString("COLUMN_NAME"));
                }
            } catch (SQLException e) {
                throw new WTException(e);
            }
            tableColumns.put(table, cols);
        }
        return cols;
    }

    /** Forgets the table layouts read so far (after the schema changed). */
    public synchronized void clearTableCache() {
        tableColumns.clear();
    }

    private void writeRow(Persistable p, boolean insert) throws WTException, SQLException {
        String table = tableOf(p.getClass());
        if (table == null)
            return;
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (String col : columns(table))
            row.put(col, columnValue(p, col));
        row.remove("IDA2A2");
        StringBuilder sql = new StringBuilder();
        if (insert) {
            sql.append("INSERT INTO ").append(table).append(" (");
            for (String c : row.keySet())
                sql.append(c).append(", ");
            sql.append("IDA2A2) VALUES (");
            for (int i = 0; i <= row.size(); i++)
                sql.append(i == 0 ? "?" : ", ?");
            sql.append(")");
        } else {
            sql.append("UPDATE ").append(table).append(" SET ");
            int i = 0;
            for (String c : row.keySet())
                sql.append(i++ == 0 ? "" : ", ").append(c).append(" = ?");
            sql.append(" WHERE IDA2A2 = ?");
        }
        try (PreparedStatement ps = connection().prepareStatement(sql.toString())) {
            int i = 1;
            for (Object v : row.values())
                ps.setObject(i++, v);
            ps.setLong(i, p.getPersistInfo().getObjectIdentifier().getId());
            ps.executeUpdate();
        }
    }

    private static Object columnValue(Persistable p, String col) {
        PersistInfo pi = p.getPersistInfo();
        switch (col) {
        case "IDA2A2":
            return pi.objectIdentifier.getId();
        case "CLASSNAMEA2A2":
            return p.getClass().getName();
        case "CREATESTAMPA2":
            return pi.createStamp;
        case "MODIFYSTAMPA2":
            return pi.modifyStamp;
        case "UPDATESTAMPA2":
            return pi.updateStamp;
        default:
            break;
        }
        if (p instanceof RevisionControlled) {
            RevisionControlled rc = (RevisionControlled) p;
            switch (col) {
            case "BRANCHIDITERATIONINFO":
                return rc.getBranchIdentifier();
            case "LATESTITERATIONINFO":
                return rc.isLatestIteration() ? 1 : 0;
            case "IDA3MASTERREFERENCE":
                return rc.getMasterId();
            case "CLASSNAMEKEYMASTERREFERENCE":
                return rc.getMaster() == null ? null : rc.getMaster().getClass().getName();
            case "VERSIONIDA2VERSIONINFO":
                return rc.getVersionIdentifier() == null ? null : rc.getVersionIdentifier().getValue();
            case "STATESTATE":
                return rc.getLifeCycleState() == null ? null : rc.getLifeCycleState().toString();
            case "STATECHECKOUTINFO":
                return rc.getCheckoutInfo().getState().toString();
            case "IDA3A2OWNERSHIP":
            case "IDA3D2ITERATIONINFO":
                return null;
            default:
                break;
            }
        }
        Object v = property(p, col);
        if (v == null && col.startsWith("IDA3"))
            v = property(p, col.substring(4));
        if (v instanceof ObjectReference)
            return ((ObjectReference) v).getKey().getId();
        if (v instanceof ObjectIdentifier)
            return ((ObjectIdentifier) v).getId();
        if (v instanceof Persistable) {
            ObjectIdentifier oid = ((Persistable) v).getPersistInfo().getObjectIdentifier();
            return oid == null ? null : oid.getId();
        }
        if (v instanceof java.util.Date && !(v instanceof Timestamp))
            return new Timestamp(((java.util.Date) v).getTime());
        if (v instanceof Boolean)
            return ((Boolean) v) ? 1 : 0;
        if (v != null && !(v instanceof Number) && !(v instanceof Timestamp))
            return v.toString();
        return v;
    }

    /** A bean property named as the column (any case), else the object's getValue(column). */
    private static Object property(Object o, String col) {
        for (Method m : o.getClass().getMethods()) {
            if (m.getParameterCount() == 0 && (m.getName().equalsIgnoreCase("get" + col) || m.getName().equalsIgnoreCase("is" + col))) {
                try {
                    return m.invoke(o);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        try {
            Method m = o.getClass().getMethod("getValue", String.class);
            return m.invoke(o, col);
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] serialize(Persistable p) throws WTException {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ObjectOutputStream oo = new ObjectOutputStream(bo)) {
                oo.writeObject(p);
            }
            return bo.toByteArray();
        } catch (IOException e) {
            throw new WTException(e, "Cannot store " + p);
        }
    }

    private static Persistable deserialize(byte[] b) throws WTException {
        try (InputStream in = new ByteArrayInputStream(b); ObjectInputStream oi = new ObjectInputStream(in) {
            protected Class<?> resolveClass(ObjectStreamClass d) throws IOException, ClassNotFoundException {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                try {
                    return Class.forName(d.getName(), false, cl);
                } catch (ClassNotFoundException e) {
                    return super.resolveClass(d);
                }
            }
        }) {
            return (Persistable) oi.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new WTException(e, "Cannot read stored object");
        }
    }
}
