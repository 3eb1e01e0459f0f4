// Stand-in for the application server's team service. The templates are named by the setting
// wt.team.templates (comma separated; a name ending in "(disabled)" is a disabled one).
package wt.team;

import java.util.Vector;

import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * Reads templates from the comma-separated setting wt.team.templates and ignores the container; a
 * trailing "(disabled)" is stripped and marks one disabled. setTeamTemplate only records the name.
 */
public class TeamHelper {
    public interface TeamService {
        Vector<TeamTemplateReference> findTeamTemplates(WTContainerRef container) throws WTException;
    }

    public static final TeamService service = new TeamService() {
        public Vector<TeamTemplateReference> findTeamTemplates(WTContainerRef container) throws WTException {
            Vector<TeamTemplateReference> v = new Vector<TeamTemplateReference>();
            String list;
            try {
                list = WTProperties.getLocalProperties().getProperty("wt.team.templates", "");
            } catch (java.io.IOException e) {
                throw new WTException(e);
            }
            for (String t : list.split(",")) {
                t = t.trim();
                if (t.isEmpty())
                    continue;
                boolean off = t.endsWith("(disabled)");
                v.add(new TeamTemplateReference(new TeamTemplate(off ? t.substring(0, t.length() - 10).trim() : t, !off)));
            }
            return v;
        }
    };

    public static TeamManaged setTeamTemplate(TeamManaged obj, TeamTemplate template) throws WTException, WTPropertyVetoException {
        obj.setTeamTemplateName(template.getName());
        return obj;
    }
}
