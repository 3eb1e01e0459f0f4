// Stand-in for the application server's service manager: starts the services named by the
// settings wt.services.service.<n>=<service interface>/<implementation class> (n = 1, 2, ...; in
// wt.properties or the service.properties resources the program ships; the
// implementation's static new<ClassName>() makes it), then dispatches ALL_SERVICES_STARTED; keeps
// the event listeners by event key and calls them when an event is dispatched.
package wt.services;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import wt.util.WTException;
import wt.util.WTProperties;

public class ManagerService {
    private final Map<String, List<Object>> listeners = new LinkedHashMap<String, List<Object>>();
    private final Map<String, Object> services = new LinkedHashMap<String, Object>();

    public synchronized void addEventListener(Object listener, String eventKey) {
        listeners.computeIfAbsent(eventKey, k -> new ArrayList<Object>()).add(listener);
    }

    /** Removes the listener equal to the given one. */
    public synchronized void removeEventListener(Object listener, String eventKey) {
        List<Object> l = listeners.get(eventKey);
        if (l != null)
            l.remove(listener);
    }

    public synchronized List<Object> getEventListeners(String eventKey) {
        List<Object> l = listeners.get(eventKey);
        return l == null ? new ArrayList<Object>() : new ArrayList<Object>(l);
    }

    /** Calls the listeners of the key in turn; the first veto (exception) stops the event. */
    public void dispatchVetoableEvent(Object event, String eventKey) throws WTException {
        for (Object o : getEventListeners(eventKey)) {
            try {
                ((ServiceEventListenerAdapter) o).notifyVetoableEvent(event);
            } catch (WTException e) {
                throw e;
            } catch (Exception e) {
                throw new WTException(e);
            }
        }
    }

    /** The started service of the interface (or implementation) name; null when none. */
    public synchronized Object getService(String name) {
        return services.get(name);
    }

    void startServices() throws WTException {
        // The services the program ships are named in its service.properties resources; an entry
        // of wt.properties takes the place of the shipped entry of the same key.
        java.util.Properties props = new java.util.Properties();
        try {
            for (java.util.Enumeration<java.net.URL> e = ManagerService.class.getClassLoader().getResources("service.properties"); e.hasMoreElements();) {
                try (java.io.InputStream in = e.nextElement().openStream()) {
                    props.load(in);
                }
            }
            props.putAll(WTProperties.getLocalProperties());
        } catch (java.io.IOException e) {
            throw new ManagerException(e);
        }
        for (int n = 1; props.getProperty("wt.services.service." + n) != null; n++) {
            String[] s = props.getProperty("wt.services.service." + n).split("/");
            String impl = s[s.length - 1].trim();
            try {
                Class<?> c = Class.forName(impl);
                Object service = c.getMethod("new" + c.getSimpleName()).invoke(null);
                services.put(s[0].trim(), service);
                services.put(impl, service);
            } catch (InvocationTargetException e) {
                throw new ManagerException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new ManagerException(e);
            }
        }
        dispatchVetoableEvent("ALL_SERVICES_STARTED", StandardManagerServiceEvent.generateEventKey("ALL_SERVICES_STARTED"));
    }
}
