package com.lorvitec.jmx.ldap;

/**
 * Management interface of a service's LDAP entry: its names, addresses and properties, which can
 * be changed in the directory.
 */
public interface ServiceConfigMBean {

    String getServiceName();

    String getServiceClassName();

    String getRuntimeServiceName();

    String[] getServiceAddresses();

    /** The entry's <code>ptcProperty</code> values. */
    String[] getProperties();

    String getDn();

    /** Sets the property and writes it to the directory. */
    void setProperty( String name, String value );

    String getProperty( String name );

    /** Removes the property from the directory. */
    void unsetProperty( String name );

    /** Reads the entry again and rebuilds the child MBeans. */
    void refresh();
}
