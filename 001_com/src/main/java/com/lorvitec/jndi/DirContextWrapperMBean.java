/*
 * Declares the read-only JMX view of the latest call through one DirContextWrapper; its nested
 * MBean answers each getter from that wrapper's fields.
 */
package com.lorvitec.jndi;

import java.sql.Timestamp;

//
// DirContextWrapper MBean
//
public interface DirContextWrapperMBean
{
    long getId ();

    String getServiceName ();

    String getAction ();

    String getObject ();

    String getDescription ();

    boolean isError ();

    String getExceptionClass ();

    String getExceptionMessage ();

    String[] getExceptionStackTrace ();

    Timestamp getStartTime ();

    double getElapsedTotalSeconds ();
}
