// Stand-in for the application server's type-administration events: dispatched through the
// service manager, before and after attributes or types are deleted; the target is a map of the
// EVENT_DATA_KEYS.
package wt.type;

import java.util.Map;

public class TypeModificationEvent {
    public enum EVENT_TYPES { PRE_DELETE_ATT, POST_DELETE_ATT, PRE_DELETE_TYPE, POST_UPDATE_TYPE }

    public enum EVENT_DATA_KEYS { TYPE_NAME, ATT_INFOS }

    private final Map<EVENT_DATA_KEYS, Object> target;

    /** The type is the one the event is dispatched under (its key, see generateEventKey). */
    public TypeModificationEvent(EVENT_TYPES type, Map<EVENT_DATA_KEYS, Object> target) {
        this.target = target;
    }

    public static String generateEventKey(String eventType) {
        return TypeModificationEvent.class.getName() + "/" + eventType;
    }

    public Object getEventTarget() {
        return target;
    }
}
