package com.lorvitec.procunit.adapter;

/**
 * Management interface of the pool of connections to one service address.
 */
public interface ConnectionPoolMBean {

    /** The number of idle connections kept for reuse at most. */
    public int getMaximumFreeConnections();

    /** The age in seconds after which an idle connection is closed. */
    public int getMaximumConnectionAge();

    /** Closes the idle connections older than the maximum age. */
    public void expire();

    public int getFreeConnections();

    public int getBusyConnections();

    /** One line per idle connection. */
    public String[] getFreeConnectionInfo();

    /** One line per connection in use. */
    public String[] getBusyConnectionInfo();

    /** Closes the connection in use with the id shown in its info line. */
    public void killBusyConnection(int id);

    public long getShortestRequestTime();

    public long getLongestRequestTime();

    public long getRequestCount();

    public long getAverageRequestTime();

    public long getTotalRequestTime();
}
