/*
 * Stand-in for the application server's service provider (wt.services.applicationcontext):
 * finds the implementation of a service interface for a selector in the local settings, in the
 * form the configuration manager writes service entries to wt.properties:
 *   wt.services/svc/default/<interface>/<selector>/<requestor>/<order>=<implementation class>/<cardinality>
 * The entry of the lowest order wins; a "singleton" implementation is made once, a "duplicate"
 * one on every request. The services the program ships are declared in the same form in the
 * service.properties resources on the class path; an entry of wt.properties takes the place of
 * the shipped entry of the same key.
 */
package wt.services.applicationcontext.implementation;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import wt.util.WTProperties;
import wt.util.WTRuntimeException;

public class DefaultServiceProvider {
    private static final String PREFIX = "wt.services/svc/default/";
    private static final Map<String, Object> singletons = new HashMap<String, Object>();

    private DefaultServiceProvider() {
    }

    /**
     * The implementation of the service for the selector (null for none), or null when the
     * settings name none.
     * @throws WTRuntimeException if the settings cannot be read or the class cannot be made
     */
    public static synchronized Object getService(Class<?> service, String selector) {
        try {
            String prefix = PREFIX + service.getName() + "/" + (selector == null ? "null" : selector) + "/";
            Properties props = new Properties();
            for (Enumeration<URL> e = DefaultServiceProvider.class.getClassLoader().getResources("service.properties"); e.hasMoreElements();) {
                try (InputStream in = e.nextElement().openStream()) {
                    props.load(in);
                }
            }
            props.putAll(WTProperties.getLocalProperties());
            String best = null;
            int bestOrder = Integer.MAX_VALUE;
            for (String key : props.stringPropertyNames()) {
                if (!key.startsWith(prefix))
                    continue;
                int order = Integer.parseInt(key.substring(key.lastIndexOf('/') + 1));
                if (order < bestOrder) {
                    bestOrder = order;
                    best = props.getProperty(key);
                }
            }
            if (best == null)
                return null;
            String[] value = best.split("/");
            boolean singleton = value.length < 2 || "singleton".equalsIgnoreCase(value[1].trim());
            Object instance = singleton ? singletons.get(value[0]) : null;
            if (instance == null) {
                instance = Class.forName(value[0].trim()).getDeclaredConstructor().newInstance();
                if (singleton)
                    singletons.put(value[0], instance);
            }
            return instance;
        } catch (Exception e) {
            throw new WTRuntimeException(e);
        }
    }
}
