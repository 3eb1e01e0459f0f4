package com.lorvitec.procunit.adapter;

import com.lorvitec.au.NamingService;
import com.lorvitec.au.SocketAccess;
import com.lorvitec.log.LogWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Starts an adapter as a socket service: java com.lorvitec.procunit.adapter.SocketService
 * &lt;properties file&gt;. The file is loaded into the system properties; it names the service
 * (socketService.name), its processor class (socketService.processorClass, by default
 * EchoAdapterImpl) and the naming service (socketService.namingService, by default
 * "namingService"), and holds the naming service's settings. The service listens on the port
 * of &lt;name&gt;.socketAccess.portNum.
 */
public class SocketService {

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java " + SocketService.class.getName() + " <properties file>");
            System.exit(1);
        }
        File propertiesFile = new File(args[0]);
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(propertiesFile)) {
            properties.load(in);
        }
        System.getProperties().putAll(properties);
        String name = System.getProperty("socketService.name");
        String processor = System.getProperty("socketService.processorClass", EchoAdapterImpl.class.getName());

        NamingService.setVMName(name);
        NamingService.newInstance(System.getProperty("socketService.namingService", "namingService"),
                                  propertiesFile.toURI().toString());
        LogWriter log = new LogWriter(null, name);
        LogWriter.setLog(log);
        SocketAccess service = new SocketAccess(Class.forName(processor), log, name);
        System.out.println(name + ": serving " + processor + " on port " + service.getPort());
        service.run();
    }
}
