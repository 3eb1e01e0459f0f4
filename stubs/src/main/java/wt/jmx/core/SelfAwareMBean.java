// Stand-in for the application server's SelfAwareMBean: an MBean that knows its own object name
// (its parent's name plus its suffix), registers itself in the platform MBean server, and is
// started on registration and stopped on deregistration.
package wt.jmx.core;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

public abstract class SelfAwareMBean extends StandardMBean implements MBeanRegistration {

    private volatile ObjectName objectName;

    protected SelfAwareMBean(Class mbeanInterface) throws NotCompliantMBeanException {
        super(mbeanInterface);
    }

    /** Key/value pairs appended to the parent's object name to name this MBean. */
    public abstract String[][] getObjectNameSuffix();

    /** The name this MBean is registered under, or null when it is not registered. */
    public ObjectName getObjectName() {
        return objectName;
    }

    /** Registers this MBean beneath the parent (at the top when the parent is null). */
    public void register(SelfAwareMBean parent) {
        if (objectName != null)
            return;
        MBeanRegistry.registerMBean(this, MBeanRegistry.getPostfixedObjectNameString(
            parent != null ? parent.getObjectName() : null, getObjectNameSuffix()));
    }

    public void deregister() {
        ObjectName name = objectName;
        if (name != null)
            MBeanRegistry.unregisterMBean(name);
    }

    /** Releases this MBean: deregisters it if still registered. */
    public void destroy() {
        deregister();
    }

    /** Called once the MBean is registered. */
    protected void onStart() {
    }

    /** Called once the MBean is deregistered. */
    protected void onStop() {
    }

    public ObjectName preRegister(MBeanServer server, ObjectName name) {
        objectName = name;
        return name;
    }

    public void postRegister(Boolean registrationDone) {
        if (Boolean.TRUE.equals(registrationDone))
            onStart();
        else
            objectName = null;
    }

    public void preDeregister() {
    }

    public void postDeregister() {
        objectName = null;
        onStop();
    }
}
