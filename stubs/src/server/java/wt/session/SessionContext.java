// Stand-in for the application server's session context: values kept for the current session
// (this thread).
package wt.session;

import java.util.HashMap;
import java.util.Map;

public class SessionContext {
    private static final ThreadLocal<SessionContext> CONTEXT = ThreadLocal.withInitial(SessionContext::new);
    private final Map<Object, Object> values = new HashMap<Object, Object>();

    public static SessionContext getContext() {
        return CONTEXT.get();
    }

    public Object get(Object key) {
        return values.get(key);
    }

    public Object put(Object key, Object value) {
        return values.put(key, value);
    }

    public Object remove(Object key) {
        return values.remove(key);
    }
}
