// Stand-in for the application server's lifecycle service. The templates are named by the setting
// wt.lifecycle.templates (comma separated, default "Default,Basic"); "Basic" ones are basic.
package wt.lifecycle;

import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

public class LifeCycleHelper {
    public interface LifeCycleService {
        LifeCycleTemplate getLifeCycleTemplate(String name, WTContainerRef container) throws WTException;
    }

    public static final LifeCycleService service = new LifeCycleService() {
        public LifeCycleTemplate getLifeCycleTemplate(String name, WTContainerRef container) throws WTException {
            String list;
            try {
                list = WTProperties.getLocalProperties().getProperty("wt.lifecycle.templates", "Default,Basic");
            } catch (java.io.IOException e) {
                throw new WTException(e);
            }
            for (String t : list.split(","))
                if (t.trim().equals(name))
                    return new LifeCycleTemplate(name);
            return null;
        }
    };

    /** Puts a new object on the template's lifecycle, in its first state. */
    public static LifeCycleManaged setLifeCycle(LifeCycleManaged obj, LifeCycleTemplate template) throws WTException, WTPropertyVetoException {
        if (template == null)
            throw new WTException("No lifecycle template");
        obj.setLifeCycle(template.getName(), template.getInitialState());
        return obj;
    }
}
