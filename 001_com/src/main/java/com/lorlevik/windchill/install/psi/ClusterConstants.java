/*
 * Defines cluster host setting names, each built by prefixing the shared key
 * wt.cache.master.slaveHosts, plus the properties file target and summary panel name.
 */
package com.lorlevik.windchill.install.psi;

public class ClusterConstants {

    

    /**
     * These constants are related to the Cluster (Host names and IP address)
     * validation.
     */
    public static final String CLUSTER_SLAVEHOSTIPLIST = "wt.cache.master.slaveHosts";
    /**
     * All parts are compile-time constants, so this resolves to
     * WC_PROMPTED.ig.wt.cache.master.slaveHosts.
     */
    public static final String CLUSTER_IA_SLAVEHOSTANDIPLIST = "WC_PROMPTED.ig."+CLUSTER_SLAVEHOSTIPLIST;
    public static final String CLUSTER_WC_SLAVEHOSTANDIPLIST = "WC."+ CLUSTER_SLAVEHOSTIPLIST;
    public static final String CLUSTER_WC_XCONF_VARIABLE_NAME = "WC_XCONF."+ CLUSTER_SLAVEHOSTIPLIST;
    public static final String CLUSTER_WC_XCONF_TARGET = "codebase/wt.properties";
    public static final String SUMMARY_PANEL_NAME = "ig.clusterSettings.header";
    public static final String HOST_NAMES="ig."+ CLUSTER_SLAVEHOSTIPLIST;
}
