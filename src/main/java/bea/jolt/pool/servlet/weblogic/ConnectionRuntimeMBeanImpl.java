/*
 * Reports runtime figures for one pooled connection as a management bean: address, last access
 * time, liveness, request, pending and error counts, and transaction state. Each getter first
 * calls isValidConnection and returns "", false or 0 when the connection is null, has no address
 * or is not alive, so an idle slot reads as empty instead of failing.
 */
package bea.jolt.pool.servlet.weblogic;

import bea.jolt.pool.Connection;

import java.text.DateFormat;
import java.util.Date;

import weblogic.management.ManagementException;
import weblogic.management.runtime.JoltConnectionRuntimeMBean;
import weblogic.management.runtime.RuntimeMBeanDelegate;

public class ConnectionRuntimeMBeanImpl
		extends RuntimeMBeanDelegate
		implements JoltConnectionRuntimeMBean
{

    private Connection		s_conn;
    private String		mbeanName;

public ConnectionRuntimeMBeanImpl(Connection conn, String mbeanName) 
		throws ManagementException
{
    super(mbeanName);
    this.s_conn = conn;
    this.mbeanName = mbeanName;
}

public String getAddress()
{
	return isValidConnection() ? s_conn.getAddr() : "";
}

public String getLastAccessTime()
{
	if (!isValidConnection())
		return "";

	Date        accessTime = s_conn.getAccessTime();
	// Uses medium-length date and time formatting in the JVM's default locale.
	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
						     DateFormat.MEDIUM);
	// An access time of 0 ms means the connection has never been used; it is shown as an empty
	// string rather than the epoch date.
	if (accessTime.getTime() == 0)
	    return "";
	else 
	    return df.format(accessTime);
}

public boolean isAlive()
{
	return isValidConnection() ? s_conn.isAlive() : false;
}

public int getRequestCount()
{
	return isValidConnection() ? s_conn.getRequestCount() : 0;
}

public int getPendingRequestCount()
{
	// The pending-request figure is the connection's busy count.
	return isValidConnection() ? s_conn.getBusyCount() : 0;
}

public int getErrorCount()
{
	return isValidConnection() ? s_conn.getErrorCount() : 0;
}

public boolean isInTransaction() 
{
	return isValidConnection() ? s_conn.inTransaction() : false;
}

/**
 * A connection is valid only when it is non-null, has a non-null and non-empty address, and
 * reports itself alive.
 */
private boolean isValidConnection()
{
    boolean rc = true;

    if (s_conn == null) {
	rc = false;
    } else {
        String raddr = s_conn.getAddr();
	if (raddr == null || raddr.equals("") || !s_conn.isAlive())
	    rc = false;
    }
    return rc;
}

};
