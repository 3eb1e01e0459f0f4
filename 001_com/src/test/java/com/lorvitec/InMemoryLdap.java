package com.lorvitec;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;

import java.net.InetAddress;

/**
 * Starts UnboundID's in-memory directory server for a test on a free port of 127.0.0.1, without
 * schema checking, holding the base entry of the given suffix (and running the given interceptors); the bind DN
 * <code>cn=Manager</code> has the password <code>secret</code>.
 */
public final class InMemoryLdap {

    public static final String MANAGER = "cn=Manager";
    public static final String PASSWORD = "secret";

    public static InMemoryDirectoryServer start(String suffix, InMemoryOperationInterceptor... interceptors) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(suffix);
        for (InMemoryOperationInterceptor i : interceptors)
            config.addInMemoryOperationInterceptor(i);
        config.setSchema(null);
        config.addAdditionalBindCredentials(MANAGER, PASSWORD);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.startListening();
        String rdn = suffix.split(",")[0];
        String[] av = rdn.split("=");
        server.add("dn: " + suffix, "objectClass: top", "objectClass: " + (av[0].equals("dc") ? "domain" : "organization"), rdn.replace("=", ": "));
        return server;
    }

    /** The provider URL of the running server. */
    public static String url(InMemoryDirectoryServer server) {
        return "ldap://127.0.0.1:" + server.getListenPort();
    }

    private InMemoryLdap() {
    }
}
