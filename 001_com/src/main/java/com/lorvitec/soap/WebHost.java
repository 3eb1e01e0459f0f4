package com.lorvitec.soap;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.eclipse.jetty.ee8.webapp.WebAppContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Hosts the web application of WEB-INF/web.xml in the resource folder lorvitec-web (the SOAP RPC
 * servlet at /servlet/RPC behind the decompression filter) in Jetty:
 * java com.lorvitec.soap.WebHost &lt;properties file&gt;. The file is loaded into the system
 * properties and is also the servlet's configuration; webHost.host (default 127.0.0.1),
 * webHost.port (default 8080, 0 for any free port) and webHost.contextPath (default /lorvitec)
 * place the application.
 */
public class WebHost {

    /**
     * Starts the server for the properties file and returns it; its URI is server.getURI().
     */
    public static Server start(String propertiesFile) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(propertiesFile)) {
            properties.load(in);
        }
        System.getProperties().putAll(properties);
        System.setProperty("com.lorvitec.SoapRPCRouter.propFile", new java.io.File(propertiesFile).toURI().toString());

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost(System.getProperty("webHost.host", "127.0.0.1"));
        connector.setPort(Integer.parseInt(System.getProperty("webHost.port", "8080")));
        server.addConnector(connector);
        WebAppContext context = new WebAppContext();
        context.setContextPath(System.getProperty("webHost.contextPath", "/lorvitec"));
        URL web = WebHost.class.getClassLoader().getResource("lorvitec-web");
        context.setWar(web.toExternalForm());
        context.setParentLoaderPriority(true);
        server.setHandler(context);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java " + WebHost.class.getName() + " <properties file>");
            System.exit(1);
        }
        Server server = start(args[0]);
        System.out.println("web host at " + server.getURI());
        server.join();
    }
}
