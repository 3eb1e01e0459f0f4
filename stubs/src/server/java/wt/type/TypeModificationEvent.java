// Stand-in for the application server's type-administration events: dispatched through the
// service manager, before and after attributes or types are deleted; the target is a map of the
// EVENT_DATA_KEYS.
package wt.type;

import java.util.Map;

public class TypeModificationEvent {
    public enum EVENT_TYPES { PRE_DELETE_ATT, POST_DELETE_ATT, PRE_DELETE_TYPE, POST_UPDATE_TYPE }

    public enum EVENT_DATA_KEYS { TYPE_NAME, ATT_INFOS }

    private final EVENT_TYPES type;
    private final Map<EVENT_DATA_KEYS, Object> target;

    public TypeModificationEvent(EVENT_TYPES type, Map<EVENT_DATA_KEYS, Object> target) {
        this.type = type;
        this.target = target;
    }

    public static String generateEventKey(String eventType) {
        return TypeModificationEvent.class.getName() + "/" + eventType;
    }

    public EVENT_TYPES getEventType() {
        return type;
    }

    public Object getEventTarget() {
        return target;
    }
}
