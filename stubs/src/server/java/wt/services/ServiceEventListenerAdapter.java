// Stand-in for the application server's base class of service event listeners.
package wt.services;

public class ServiceEventListenerAdapter {
    private final String serviceId;

    public ServiceEventListenerAdapter(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    /** Called for an event the listener may veto by throwing. */
    public void notifyVetoableEvent(Object event) throws Exception {
    }
}
