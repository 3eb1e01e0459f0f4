// Stand-in for the application server's group (a row of table WTGROUP).
package wt.org;

public class WTGroup extends WTPrincipal {
    private static final long serialVersionUID = 1L;
    private final String description;
    private final String containerPath;

    public WTGroup(String name, String description, String containerPath) {
        super(name);
        this.description = description;
        this.containerPath = containerPath;
    }

    public String getDescription() {
        return description;
    }

    /** "/" for a site group, else "/wt.inf.container.OrgContainer=&lt;org&gt;" or another path. */
    public String getContainerPath() {
        return containerPath;
    }
}
