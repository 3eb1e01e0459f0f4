/*
 * Tests DirContextMonitor, the MBean that counts LDAP contexts opened through DirContextWrapper,
 * against an in-memory directory. The first test turns on per-context registration and listens on
 * the MBean server delegate for new context MBeans. It then drives a create, a search and a
 * failing lookup, and reads the monitor's totals and its per-service table. The second test slows
 * every search on the server so two contexts stay open together, and waits for the threshold
 * notification. Both tests deregister the monitor in finally, because the platform MBean server is
 * shared across the JVM.
 */
package com.lorvitec.jndi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvitec.InMemoryLdap;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSearchRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.MBeanServerDelegate;
import javax.management.MBeanServerNotification;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapName;

import org.junit.jupiter.api.Test;

class DirContextMonitorTest {

    /**
     * LDAP calls through the wrapper are counted per service by the monitor registered in the
     * platform MBean server; a failing call counts as an error.
     */
    @Test
    void countsCallsOfWrappedContexts() throws Exception {
        InMemoryDirectoryServer server = InMemoryLdap.start("dc=example,dc=com");
        DirContextMonitor monitor = new DirContextMonitor();
        monitor.register((wt.jmx.core.SelfAwareMBean) null);
        // With context registration on, each context the wrapper opens is expected to appear as
        // its own MBean, which the delegate listener below records.
        monitor.setContextRegistrationEnabled(true);
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        List<String> actions = new ArrayList<String>();
        // Only registration notifications for names carrying a DirContext key are kept, each as
        // service name and action. A failed attribute read is recorded as text, so it shows up in
        // the size assertion's message.
        NotificationListener seen = (n, hb) -> {
            ObjectName ctxName = ((MBeanServerNotification) n).getMBeanName();
            if (n.getType().equals(MBeanServerNotification.REGISTRATION_NOTIFICATION) && ctxName.getKeyProperty("DirContext") != null) {
                try {
                    actions.add(mbs.getAttribute(ctxName, "ServiceName") + " " + mbs.getAttribute(ctxName, "Action"));
                } catch (Exception e) {
                    actions.add(e.toString());
                }
            }
        };
        // Registering on the delegate's name delivers an MBeanServerNotification for every MBean
        // registered or unregistered in this server.
        mbs.addNotificationListener(MBeanServerDelegate.DELEGATE_NAME, seen, null, null);
        try {
            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, InMemoryLdap.url(server));
            env.put(Context.SECURITY_PRINCIPAL, InMemoryLdap.MANAGER);
            env.put(Context.SECURITY_CREDENTIALS, InMemoryLdap.PASSWORD);
            // setService is called before any operation, so every context the wrapper opens is
            // counted under test.Ldap.
            DirContextWrapper ctx = new DirContextWrapper(env);
            ctx.setService("test.Ldap");
            BasicAttributes attrs = new BasicAttributes("objectClass", "organizationalUnit");
            attrs.put("ou", "people");
            // Each of the three calls opens its own context. The returned subcontext and search
            // result are closed at once, and the lookup of a missing entry throws yet is still
            // counted.
            ctx.createSubcontext(new LdapName("ou=people,dc=example,dc=com"), attrs).close();
            ctx.search("dc=example,dc=com", "(ou=people)", new SearchControls()).close();
            assertThrows(NameNotFoundException.class, () -> ctx.lookup("ou=nobody,dc=example,dc=com"));
            ctx.close();

            // Exactly three context registrations are expected, one per operation above; the
            // wrapper's own close adds none.
            assertEquals(3, actions.size(), actions.toString());
            assertTrue(actions.get(0).startsWith("test.Ldap "), actions.toString());
            ObjectName name = new ObjectName("com.lorlevik:wt.subsystem=Monitors,wt.monitorType=DirContexts");
            // The totals are checked with >= because the monitor is process-wide and may count
            // other contexts. The test.Ldap row is exact: three contexts and one error from the
            // failed lookup.
            assertTrue(((Long) mbs.getAttribute(name, "TotalContexts")) >= 3);
            assertTrue(((Long) mbs.getAttribute(name, "TotalErrorCount")) >= 1);
            TabularData stats = (TabularData) mbs.getAttribute(name, "ServiceStatistics");
            CompositeData row = stats.get(new Object[] {"test.Ldap"});
            assertEquals(3L, row.get("TotalContexts"));
            assertEquals(1L, row.get("TotalErrorCount"));
        } finally {
            mbs.removeNotificationListener(MBeanServerDelegate.DELEGATE_NAME, seen);
            monitor.deregister();
            server.shutDown(true);
        }
    }

    /**
     * When the average number of active contexts of a service over a summary interval exceeds the
     * threshold, the monitor sends its notification.
     */
    @Test
    void notifiesWhenAverageActiveContextsExceedThreshold() throws Exception {
        // The interceptor holds every search for 2.5 seconds, longer than the one-second summary
        // interval set below, so both searches stay active across at least one whole interval.
        InMemoryDirectoryServer server = InMemoryLdap.start("dc=example,dc=com", new InMemoryOperationInterceptor() {
            @Override
            public void processSearchRequest(InMemoryInterceptedSearchRequest request) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag keeps the interruption visible to the server
                    // thread, for example while it is being shut down.
                    Thread.currentThread().interrupt();
                }
            }
        });
        DirContextMonitor monitor = new DirContextMonitor();
        monitor.register((wt.jmx.core.SelfAwareMBean) null);
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = monitor.getObjectName();
        BlockingQueue<Notification> received = new LinkedBlockingQueue<Notification>();
        mbs.addNotificationListener(name, (n, hb) -> received.add(n), null, null);
        try {
            // The threshold is 1, so two contexts open for a whole one-second interval average 2
            // and exceed it.
            mbs.setAttribute(name, new Attribute("MaxAverageActiveContextsThreshold", 1));
            mbs.setAttribute(name, new Attribute("SummaryIntervalSeconds", 1));
            Hashtable<String, String> env = new Hashtable<String, String>();
            env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
            env.put(Context.PROVIDER_URL, InMemoryLdap.url(server));
            // Each of the two threads opens one wrapped context and runs one slow search, so the
            // server sees two concurrent searches.
            Thread[] searches = new Thread[2];
            for (int i = 0; i < searches.length; i++) {
                searches[i] = new Thread(() -> {
                    try {
                        DirContextWrapper ctx = new DirContextWrapper(env);
                        ctx.setService("slow.Ldap");
                        ctx.search("dc=example,dc=com", "(objectClass=*)", new SearchControls()).close();
                        ctx.close();
                    } catch (Exception e) {
                        // A Runnable cannot throw checked exceptions, so any failure is wrapped in
                        // an unchecked one.
                        throw new IllegalStateException(e);
                    }
                });
                searches[i].start();
            }
            // poll waits up to five seconds, which covers the 2.5-second searches plus a summary
            // run, and returns null if no notification arrives.
            Notification n = received.poll(5, TimeUnit.SECONDS);
            // Joining before the assertions lets both searches finish and close their contexts
            // before the monitor is deregistered.
            for (Thread t : searches)
                t.join();
            assertEquals(DirContextMonitorMBean.MAX_ACTIVE_CONTEXTS_NOTIF_TYPE, n.getType());
            // The message must name the service whose average crossed the threshold.
            assertTrue(n.getMessage().contains("slow.Ldap"), n.getMessage());
        } finally {
            monitor.deregister();
            server.shutDown(true);
        }
    }
}
