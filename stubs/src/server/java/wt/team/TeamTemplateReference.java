// Stand-in for the application server's reference to a team template.
package wt.team;

public class TeamTemplateReference {
    private final TeamTemplate template;

    public TeamTemplateReference(TeamTemplate template) {
        this.template = template;
    }

    public String getName() {
        return template.getName();
    }

    public TeamTemplate getObject() {
        return template;
    }
}
