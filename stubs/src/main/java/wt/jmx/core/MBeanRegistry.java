// Stand-in for the application server's MBean registry: names and registers MBeans in the JDK's
// platform MBean server.
package wt.jmx.core;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class MBeanRegistry {

    /** Domain of the object names of MBeans registered without a parent. */
    public static final String DOMAIN = "com.lorlevik";

    private static final Logger log = Logger.getLogger(MBeanRegistry.class.getName());

    public static MBeanServer getMBeanServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    /**
     * The given name followed by the key/value pairs of the suffix; with a null name, the pairs in
     * this registry's domain.
     */
    public static String getPostfixedObjectNameString(ObjectName name, String[][] suffix) {
        StringBuilder sb = new StringBuilder(name != null ? name.toString() : DOMAIN + ":");
        boolean first = (name == null);
        for (String[] pair : suffix) {
            if (!first)
                sb.append(',');
            first = false;
            String v = pair[1];
            sb.append(pair[0]).append('=').append(v.matches("[^,=:*?\"\\n]*") ? v : ObjectName.quote(v));
        }
        return sb.toString();
    }

    /** Registers the MBean under the name; returns the name, or null when it could not be registered. */
    public static ObjectName registerMBean(Object mbean, String name) {
        try {
            return getMBeanServer().registerMBean(mbean, new ObjectName(name)).getObjectName();
        } catch (Exception e) {
            log.error("Could not register MBean " + name, e);
            return null;
        }
    }

    public static void unregisterMBean(ObjectName name) {
        try {
            if (getMBeanServer().isRegistered(name))
                getMBeanServer().unregisterMBean(name);
        } catch (Exception e) {
            log.error("Could not unregister MBean " + name, e);
        }
    }
}
