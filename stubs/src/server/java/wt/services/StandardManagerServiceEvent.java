// Stand-in for the application server's service-manager events (e.g. ALL_SERVICES_STARTED).
package wt.services;

public class StandardManagerServiceEvent {
    public static String generateEventKey(String eventType) {
        return StandardManagerServiceEvent.class.getName() + "/" + eventType;
    }
}
