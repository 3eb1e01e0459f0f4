package com.lorlevik.rfa.rest;

import java.net.URL;

import org.apache.log4j.Logger;
import org.eclipse.jetty.ee8.webapp.WebAppContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import wt.log4j.LogR;

/**
 * Starts the RFA REST services in Jetty on 127.0.0.1, from the web application that ships on
 * the class path under <code>rfa-web</code> (its WEB-INF/web.xml maps Jersey's servlet).
 * Usage: <code>RFARestServer [port]</code> (default 8080; 0 takes a free port). The stand-in
 * server's settings (wt.home, wt.session.user, ...) apply as for any run.
 */
public class RFARestServer {

	private static final Logger LOGGER = LogR.getLogger(RFARestServer.class.getName());

	/**
	 * Starts the server and returns it; its port is {@link #getPort(Server)}.
	 */
	public static Server start(int port) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		URL webapp = RFARestServer.class.getResource("/rfa-web");
		WebAppContext context = new WebAppContext(webapp.toExternalForm(), "/");
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		LOGGER.info("RFA REST services on http://127.0.0.1:" + getPort(server) + "/rfa/");
		return server;
	}

	public static int getPort(Server server) {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("RFA REST services on http://127.0.0.1:" + getPort(server) + "/rfa/views");
		server.join();
	}
}
