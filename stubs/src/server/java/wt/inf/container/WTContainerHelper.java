// Stand-in for the application server's container service: the site (exchange) container and one
// container per organization and per named library.
package wt.inf.container;

import java.util.ArrayList;
import java.util.List;

import wt.org.WTGroup;
import wt.org.WTOrganization;
import wt.org.WTUser;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class WTContainerHelper {
    public interface WTContainerService {
        WTContainerRef getExchangeRef() throws WTException;

        WTContainerRef getOrgContainerRef(WTOrganization org) throws WTException;

        WTContainerRef getByPath(String name) throws WTException;

        java.util.Map<Boolean, List<WTGroup>> getProfileGroupsForUser(WTUser user) throws WTException;
    }

    private static final WTContainerRef EXCHANGE = new WTContainerRef(new ExchangeContainer());

    public static final WTContainerService service = new WTContainerService() {
        public WTContainerRef getExchangeRef() {
            return EXCHANGE;
        }

        // Each call here builds a new container named after the organization; the application
        // server returns the organization's stored container.
        public WTContainerRef getOrgContainerRef(WTOrganization org) throws WTException {
            if (org == null)
                throw new WTException("No organization");
            return new WTContainerRef(new WTContainer(org.getName()));
        }

        // Any name gives a container here; the server resolves a path to a stored one.
        public WTContainerRef getByPath(String name) {
            return new WTContainerRef(new WTContainer(name));
        }

        /** Under true the profile groups (groups of container path "/profiles") the user is in, under false the others. */
        public java.util.Map<Boolean, List<WTGroup>> getProfileGroupsForUser(WTUser user) throws WTException {
            java.util.Map<Boolean, List<WTGroup>> m = new java.util.HashMap<Boolean, List<WTGroup>>();
            m.put(Boolean.TRUE, new ArrayList<WTGroup>());
            m.put(Boolean.FALSE, new ArrayList<WTGroup>());
            List<WTGroup> mine = wt.org.OrganizationServicesHelper.manager.parentGroups(user);
            for (WTGroup g : wt.org.OrganizationServicesHelper.manager.allGroups())
                if ("/profiles".equalsIgnoreCase(g.getContainerPath()))
                    m.get(mine.contains(g)).add(g);
            return m;
        }
    };

    public static WTContained setContainer(WTContained obj, WTContainerRef ref) throws WTPropertyVetoException {
        obj.setContainerReference(ref);
        return obj;
    }
}
