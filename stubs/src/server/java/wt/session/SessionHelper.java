// Stand-in for the application server's session service. The session user is named by the
// setting wt.session.user (system property or wt.properties, default "Administrator"); its row in
// WTUSER gives its details.
package wt.session;

import java.util.Locale;

import wt.org.OrganizationServicesHelper;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.util.WTContext;
import wt.util.WTException;
import wt.util.WTProperties;

public class SessionHelper {
    public static class SessionManager {
        public WTPrincipal getPrincipal() throws WTException {
            String name = System.getProperty("wt.session.user");
            if (name == null) {
                try {
                    name = WTProperties.getLocalProperties().getProperty("wt.session.user", "Administrator");
                } catch (java.io.IOException e) {
                    throw new WTException(e);
                }
            }
            WTUser u = OrganizationServicesHelper.manager.getUser(name);
            return u != null ? u : new WTUser(name, name, null);
        }
    }

    public static final SessionManager manager = new SessionManager();

    public static WTPrincipal getPrincipal() throws WTException {
        return manager.getPrincipal();
    }

    public static Locale getLocale() throws WTException {
        return WTContext.getContext().getLocale();
    }
}
