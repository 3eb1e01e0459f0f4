// Stand-in for the application server's persistence layer: objects are kept across runs in the
// embedded database (table WTOBJECTSTORE, one serialized copy per object id) and, where a table
// named as the class exists, as one row of that table, so that the SQL the code writes finds them.
// A row that a data script wrote into such a table (no serialized copy) is read back as the object.
package wt.fc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.enterprise.RevisionControlled;
import wt.introspection.TableInfo;
import wt.lifecycle.State;
import wt.pds.StandInDatabase;
import wt.util.WTException;
import wt.vc.Iterated;
import wt.vc.Mastered;
import wt.vc.VersionIdentifier;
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
                    return fromRow(className, id);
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

    /**
     * Stores the rows that a data script wrote as objects: each row of a table named as a class whose
     * CLASSNAMEA2A2 names its class and that has no serialized copy yet.
     */
    public synchronized void storeRows() throws WTException {
        List<String> tables = new ArrayList<String>();
        List<Object[]> rows = new ArrayList<Object[]>();
        try (Statement st = connection().createStatement()) {
            try (ResultSet rs = st.executeQuery("SELECT C.TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS C, INFORMATION_SCHEMA.TABLES T WHERE C.COLUMN_NAME = 'CLASSNAMEA2A2'"
                    + " AND T.TABLE_NAME = C.TABLE_NAME AND T.TABLE_SCHEMA = C.TABLE_SCHEMA AND T.TABLE_TYPE = 'BASE TABLE'")) {
                while (rs.next())
                    tables.add(rs.getString(1));
            }
            for (String t : tables) {
                if (columns(t).contains("CREATESTAMPA2")) // stored now, unless the row says when
                    st.executeUpdate("UPDATE " + t + " SET CREATESTAMPA2 = COALESCE(CREATESTAMPA2, CURRENT_TIMESTAMP), MODIFYSTAMPA2 = COALESCE(MODIFYSTAMPA2, CURRENT_TIMESTAMP),"
                        + " UPDATESTAMPA2 = COALESCE(UPDATESTAMPA2, CURRENT_TIMESTAMP) WHERE IDA2A2 NOT IN (SELECT IDA2A2 FROM WTOBJECTSTORE)");
                try (ResultSet rs = st.executeQuery("SELECT CLASSNAMEA2A2, IDA2A2 FROM " + t + " WHERE CLASSNAMEA2A2 IS NOT NULL AND IDA2A2 NOT IN (SELECT IDA2A2 FROM WTOBJECTSTORE)")) {
                    while (rs.next())
                        rows.add(new Object[] { rs.getString(1), rs.getLong(2) });
                }
            }
        } catch (SQLException e) {
            throw new WTException(e);
        }
        for (Object[] r : rows)
            write(fromRow((String) r[0], (Long) r[1]), true, false);
    }

    /**
     * The object of the class built from its row in the table named as the class: identity and
     * stamps; iteration, master, version and state columns; each idA3x column with its classnamekeyx
     * column as reference field x; each other column into the field of its name (any case), else
     * through the object's setValue(column, value).
     */
    private Persistable fromRow(String className, long id) throws WTException {
        Map<String, Object> row = new HashMap<String, Object>();
        Persistable p;
        try {
            Class<?> c = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
            String table = tableOf(c);
            if (table == null)
                throw new WTException("No object " + className + ":" + id);
            try (PreparedStatement ps = connection().prepareStatement("SELECT * FROM " + table + " WHERE IDA2A2 = ?")) {
                ps.setLong(1, id);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next())
                        throw new WTException("No object " + className + ":" + id);
                    ResultSetMetaData md = rs.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        Object v = rs.getObject(i);
                        row.put(md.getColumnName(i).toUpperCase(), v instanceof Blob ? ((Blob) v).getBytes(1, (int) ((Blob) v).length()) : v);
                    }
                }
            }
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            p = (Persistable) k.newInstance();
        } catch (ReflectiveOperationException | SQLException e) {
            throw new WTException(e, "Cannot read " + className + ":" + id);
        }
        setIdentity(p, id);
        PersistInfo pi = p.getPersistInfo();
        pi.createStamp = (Timestamp) row.remove("CREATESTAMPA2");
        pi.modifyStamp = (Timestamp) row.remove("MODIFYSTAMPA2");
        pi.updateStamp = (Timestamp) row.remove("UPDATESTAMPA2");
        if (p instanceof RevisionControlled) {
            RevisionControlled rc = (RevisionControlled) p;
            Object branch = row.remove("BRANCHIDITERATIONINFO"), latest = row.remove("LATESTITERATIONINFO");
            rc.setIterationInfo(branch == null ? id : ((Number) branch).longValue(), latest == null || ((Number) latest).intValue() == 1);
            Object master = row.remove("IDA3MASTERREFERENCE"), masterClass = row.remove("CLASSNAMEKEYMASTERREFERENCE");
            if (master != null && masterClass != null)
                rc.setMaster((Mastered) read((String) masterClass, ((Number) master).longValue()));
            Object version = row.remove("VERSIONIDA2VERSIONINFO"), state = row.remove("STATESTATE");
            if (version != null)
                rc.setVersionIdentifier(new VersionIdentifier((String) version));
            if (state != null)
                rc.setLifeCycle(null, State.toState((String) state));
        }
        for (Map.Entry<String, Object> e : row.entrySet())
            if (e.getValue() != null && !e.getKey().startsWith("CLASSNAME"))
                setColumn(p, e.getKey(), e.getValue(), row);
        return p;
    }

    private static void setColumn(Persistable p, String col, Object v, Map<String, Object> row) throws WTException {
        try {
            Field f = field(p.getClass(), col);
            if (f == null && col.startsWith("IDA3") && (f = field(p.getClass(), col.substring(4))) != null) {
                Object c = row.get(TableInfo.columnNameOf(f.getName() + ".key.classname").toUpperCase());
                if (c == null)
                    return;
                v = new ObjectReference(new ObjectIdentifier((String) c, ((Number) v).longValue()));
            }
            if (f != null) {
                f.setAccessible(true);
                f.set(p, convert(v, f.getType()));
                return;
            }
            Method m = p.getClass().getMethod("setValue", String.class, Object.class);
            m.invoke(p, col, v);
        } catch (NoSuchMethodException e) {
            // a column the object has no place for
        } catch (ReflectiveOperationException e) {
            throw new WTException(e, "Cannot set " + col + " of " + p);
        }
    }

    /** The field of that name (any case) of the class or a superclass. */
    private static Field field(Class<?> c, String name) {
        for (; c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equalsIgnoreCase(name) && !java.lang.reflect.Modifier.isStatic(f.getModifiers()))
                    return f;
        return null;
    }

    private static Object convert(Object v, Class<?> t) {
        if (v instanceof Number) {
            Number n = (Number) v;
            if (t == long.class || t == Long.class)
                return n.longValue();
            if (t == int.class || t == Integer.class)
                return n.intValue();
            if (t == double.class || t == Double.class)
                return n.doubleValue();
            if (t == boolean.class || t == Boolean.class)
                return n.intValue() != 0;
        }
        return t == String.class ? v.toString() : v;
    }

    private void write(Persistable p, boolean insert) throws WTException {
        write(p, insert, true);
    }

    private void write(Persistable p, boolean insert, boolean withRow) throws WTException {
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
            if (withRow)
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
