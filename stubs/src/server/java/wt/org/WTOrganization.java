// Stand-in for the application server's organization.
package wt.org;

public class WTOrganization extends WTPrincipal {
    private static final long serialVersionUID = 1L;

    public WTOrganization(String name) {
        super(name);
    }
}
