// Stand-in for the application server's organization services: users, groups and memberships are
// the rows of tables WTUSER, WTGROUP and WTGROUPMEMBER; organizations are named by the setting
// wt.org.organizations (comma separated, default "Demo Organization"), a user's by the ORGANIZATION
// column of its row.
package wt.org;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import wt.fc.ObjectStore;
import wt.util.WTException;
import wt.util.WTProperties;

public class OrganizationServicesHelper {
    public static class OrganizationServicesManager {
        /**
         * The directory context argument is ignored in this stub, unlike the application server's
         * manager, which looks the name up in the directory that context names.
         */
        public WTOrganization getOrganization(String name, DirectoryContextProvider dcp) throws WTException {
            String list;
            try {
                list = WTProperties.getLocalProperties().getProperty("wt.org.organizations", "Demo Organization");
            } catch (java.io.IOException e) {
                throw new WTException(e);
            }
            for (String o : list.split(","))
                if (o.trim().equals(name))
                    return new WTOrganization(name);
            return null;
        }

        public WTUser getUser(String name) throws WTException {
            try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement("SELECT IDA2A2, NAME, FULLNAME, EMAIL, ORGANIZATION FROM WTUSER WHERE NAME = ?")) {
                ps.setString(1, name);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next())
                        return null;
                    WTUser u = new WTUser(rs.getString(2), rs.getString(3), rs.getString(4));
                    u.organization = rs.getString(5);
                    ObjectStore.setIdentity(u, rs.getLong(1));
                    return u;
                }
            } catch (SQLException e) {
                throw new WTException(e);
            }
        }

        /** The organization of a user (null for a user of none, and for a group). */
        public WTOrganization getOrganization(WTPrincipal p) {
            String name = p instanceof WTUser ? ((WTUser) p).organization : null;
            return name == null ? null : new WTOrganization(name);
        }

        public List<WTGroup> allGroups() throws WTException {
            return groups("SELECT IDA2A2, NAME, DESCRIPTION, CONTAINERPATH FROM WTGROUP ORDER BY NAME", null);
        }

        /** The groups the principal is a direct member of. */
        public List<WTGroup> parentGroups(WTPrincipal p) throws WTException {
            return groups("SELECT G.IDA2A2, G.NAME, G.DESCRIPTION, G.CONTAINERPATH FROM WTGROUP G, WTGROUPMEMBER M WHERE M.GROUPID = G.IDA2A2 AND M.MEMBERNAME = ? ORDER BY G.NAME", p.getName());
        }

        private List<WTGroup> groups(String sql, String arg) throws WTException {
            List<WTGroup> l = new ArrayList<WTGroup>();
            try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement(sql)) {
                if (arg != null)
                    ps.setString(1, arg);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        WTGroup g = new WTGroup(rs.getString(2), rs.getString(3), rs.getString(4));
                        ObjectStore.setIdentity(g, rs.getLong(1));
                        l.add(g);
                    }
                }
            } catch (SQLException e) {
                throw new WTException(e);
            }
            return l;
        }
    }

    public static final OrganizationServicesManager manager = new OrganizationServicesManager();
}
