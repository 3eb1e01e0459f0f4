// Stand-in for the application server's team-managed object contract.
package wt.team;

import wt.fc.Persistable;

public interface TeamManaged extends Persistable {
    String getTeamTemplateName();

    void setTeamTemplateName(String name);
}
