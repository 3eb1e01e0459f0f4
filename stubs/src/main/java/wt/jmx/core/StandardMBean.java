// Stand-in for the application server's wt.jmx.core.StandardMBean: a javax.management.StandardMBean
// whose descriptions come from the bundle "<MBean interface>Resource" (keys "<method>__descr").
package wt.jmx.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.NotCompliantMBeanException;

public class StandardMBean extends javax.management.StandardMBean {

    protected StandardMBean(Class mbeanInterface) throws NotCompliantMBeanException {
        super(mbeanInterface);
    }

    private String describe(String key, String dflt) {
        try {
            return ResourceBundle.getBundle(getMBeanInterface().getName() + "Resource").getString(key);
        } catch (MissingResourceException e) {
            return dflt;
        }
    }

    @Override
    protected String getDescription(MBeanAttributeInfo info) {
        String getter = (info.isIs() ? "is" : "get") + info.getName();
        return describe(getter + "__descr", info.getDescription());
    }

    @Override
    protected String getDescription(MBeanOperationInfo info) {
        return describe(info.getName() + "__descr", info.getDescription());
    }

    @Override
    protected String getDescription(MBeanInfo info) {
        return describe("__descr", info.getDescription());
    }
}
