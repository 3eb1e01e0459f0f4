/*
 * Runs SocketService in a separate Java process on a free local port, configured by a properties
 * file written to a temporary directory, and calls it through Adapter. Setup starts the process,
 * waits until its port accepts connections, then points this VM's NamingService at the same
 * address so the echoAdapter name resolves here. Each test sends a request holding one input group
 * and checks the response: echoed data, rebuilt remote exceptions, or service and pool statistics.
 * The process is destroyed once all tests have run.
 */
package com.lorvitec.procunit.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorvitec.au.NamingService;
import com.lorvitec.log.LogWriter;
import com.lorvitec.object.IeCollection;
import com.lorvitec.object.IeRequest;
import com.lorvitec.object.ObjectDestination;
import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Task;
import com.lorvitec.object.factory.Webject;
import com.lorvitec.procunit.IEExceptionUtil;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The echo adapter served by SocketService in its own VM, called through Adapter over 127.0.0.1. */
class SocketServiceTest {

    @TempDir
    static Path dir;

    /**
     * The child process, shared by all tests and stopped in stopService.
     */
    private static Process server;

    @BeforeAll
    static void startService() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is released at once so the
        // child process can bind that port.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Path props = dir.resolve("ie.properties");
        // The same port is written both as the service's listening port and as the naming entry's
        // port, so server and client agree.
        Files.writeString(props, "socketService.name=echoAdapter\n"
            + "echoAdapter.socketAccess.portNum=" + port + "\n"
            + "namingService.service1.serviceName=echoAdapter\n"
            + "namingService.service1.serviceAddress=127.0.0.1\n"
            + "namingService.service1.portNum=" + port + "\n");
        // Launches the java binary of the running JDK with this test's class path; output and
        // errors both go to server.log, which feeds the failure message.
        server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
            "-cp", classPath(), SocketService.class.getName(), props.toString())
            .redirectErrorStream(true).redirectOutput(dir.resolve("server.log").toFile()).start();
        // Tries to connect every 100 ms and gives up after 102 failed attempts, about ten seconds,
        // or at once when the process has exited.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException e) {
                if (i > 100 || !server.isAlive())
                    throw new IllegalStateException("service did not start: " + Files.readString(dir.resolve("server.log")));
                Thread.sleep(100);
            }
        }
        // The VM name is set before the naming service is made from the properties file.
        NamingService.setVMName("client");
        NamingService.newInstance("namingService", props.toUri().toString());
        // another test of this VM may have made the naming service from its own properties
        NamingService.addService("echoAdapter", new ObjectDestination("127.0.0.1", port, null, null, 0, null));
    }

    /** The class path of this test, also when a launcher loads it through its own class loader. */
    private static String classPath() throws Exception {
        StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
        // The system class path can miss classes that a launcher loads itself, so each URL of a
        // URLClassLoader is added as a file path; File(URI) accepts only file URLs.
        if (SocketServiceTest.class.getClassLoader() instanceof java.net.URLClassLoader) {
            for (java.net.URL u : ((java.net.URLClassLoader)SocketServiceTest.class.getClassLoader()).getURLs())
                cp.append(File.pathSeparator).append(new File(u.toURI()));
        }
        return cp.toString();
    }

    @AfterAll
    static void stopService() {
        // server stays null when setup failed before the process started.
        if (server != null)
            server.destroy();
    }

    /**
     * params alternate name and value. Each request carries one input group with a single element
     * whose x is 1, and the adapter is closed even when send or receive throws.
     */
    private static IeRequest call(String webjectName, String type, String... params) throws Exception {
        Task task = new Task(new IeRequest(webjectName));
        Webject w = new Webject(webjectName);
        w.setType(type);
        for (int i = 0; i < params.length; i += 2)
            w.addParam(params[i], params[i + 1]);
        task.setWebject(w);
        Group g = new Group("input");
        Element e = new Element();
        e.addAtt(new Att("x", "1"));
        g.addElement(e);
        task.addVdb(g);
        Adapter adapter = new Adapter("echoAdapter", LogWriter.log);
        try {
            adapter.send(task.getRequest());
            return adapter.receive();
        } finally {
            adapter.close();
        }
    }

    /** Echo-Request comes back unchanged; Echo-GroupNames lists the groups sent. */
    @Test
    void echoRequestAndGroupNames() throws Exception {
        Task echoed = new Task(call("Echo-Request", "ACT"));
        // The input group comes back with its first element's x intact.
        assertEquals("1", new Group(echoed.getVdb().getGroup("input")).getAttributeValue(0, "x"));
        Task names = new Task(call("Echo-GroupNames", "ACT"));
        // Echo-GroupNames answers with a Groups group whose first element names the one group
        // sent.
        assertEquals("input", new Group(names.getVdb().getGroup("Groups")).getAttributeValue(0, "Group_Name"));
    }

    /** A remote exception is thrown again on the client, as its own class where it can be built. */
    @Test
    void remoteErrorsAreThrown() {
        // The service is asked to throw AdapterException with the message boom, and the client
        // must throw that same class with the same message.
        AdapterException e = assertThrows(AdapterException.class,
            () -> call("Throw-Exception", "ACT", "CLASS", AdapterException.class.getName(), "MESSAGE", "boom"));
        assertEquals("boom", e.getMessage());
        // An unknown class cannot be built, so a general IEException is thrown whose message names
        // it.
        com.lorvitec.util.IEException ie = assertThrows(com.lorvitec.util.IEException.class,
            () -> call("Throw-Exception", "ACT", "CLASS", "no.such.Exception", "MESSAGE", "x"));
        assertTrue(ie.getLocalizedMessage().contains("no.such.Exception"), ie.getLocalizedMessage());
        // a response naming a class that is no exception: it is not built, the next exception named is
        IeCollection coll = new IeCollection("VirtualDataBase");
        // Status 1 with an exception group imitates an error response; the hierarchy lists Named
        // before AdapterException.
        coll.setStatus(1);
        Group g = new Group("exception");
        g.setType(Group.EXCEPTION_GROUP);
        g.getGroup().setMetaValue(Group.EXCEPTION_KEY, Named.class.getName() + ":boom");
        Att hierarchy = new Att("hierarchy");
        hierarchy.addValue(Named.class.getName());
        hierarchy.addValue(AdapterException.class.getName());
        Element element = new Element();
        element.addAtt(hierarchy);
        g.addElement(element);
        coll.addGroup(g.getGroup());
        assertThrows(AdapterException.class, () -> IEExceptionUtil.checkCollectionForErrors(coll));
        // made is static, so zero shows that Named's String constructor never ran during the
        // check.
        assertEquals(0, Named.made);
    }

    /** A class with a String constructor that is no exception. */
    public static class Named {
        static int made;

        public Named(String message) {
            made++;
        }
    }

    /** The built-in Get-Statistics call reports the requests handled; the client's pool reuses its connection. */
    @Test
    void statistics() throws Exception {
        // This call makes the test independent of test order: at least one request has been
        // handled whatever ran before.
        call("Echo-Request", "ACT");
        Group stats = new Group(new Task(call("Get-Statistics", "ADM")).getVdb().getGroup("Statistics"));
        assertEquals("echoAdapter", stats.getAttributeValue(0, "serviceName"));
        assertTrue(((Number)stats.getAttributeValue(0, "handledRequests")).longValue() >= 1);
        ConnectionPool pool = ConnectionPool.findConnectionPool(NamingService.getService("echoAdapter"));
        // This test alone makes two calls through the pool, hence at least 2.
        assertTrue(pool.getRequestCount() >= 2, "" + pool.getRequestCount());
        // After both calls, one idle connection and none busy are expected, showing that the calls
        // shared a single connection.
        assertEquals(1, pool.getFreeConnections());
        assertEquals(0, pool.getBusyConnections());
        // the pool looked for its service's configuration bean under the root, which registered the monitor
        assertTrue(java.lang.management.ManagementFactory.getPlatformMBeanServer().queryNames(null, null).stream()
            .anyMatch(n -> n.toString().contains("DirContexts")));
    }
}
