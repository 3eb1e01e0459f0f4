// Stand-in for the application server's SelfEmailingMBean: the management interface that MBeans
// able to mail their own state extend; nothing in this project calls its members.
package wt.jmx.core.mbeans;

public interface SelfEmailingMBean {
}
