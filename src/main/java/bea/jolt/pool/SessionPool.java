package bea.jolt.pool;

import bea.jolt.SecurityContext;

/**
 * A named pool of sessions to the transaction server, with one slot per allowed connection.
 */
public class SessionPool {

private String[]		appAddr;
private String[]		failOverAddr;
private int			minConn;
private Connection[]		connections;
private UserInfo		user;
private String			poolName;
private boolean			propagate;
private SecurityContext		securityContext;

public SessionPool(String[] appAddr, String[] failOverAddr, int minConn,
		int maxConnections, UserInfo user, String poolName,
		boolean propagate, SecurityContext securityContext)
{
	this.appAddr = appAddr;
	this.failOverAddr = failOverAddr;
	this.minConn = minConn;
	// The array length is the maximum; slots past the opened sessions stay null.
	this.connections = new Connection[maxConnections];
	this.user = user;
	this.poolName = poolName;
	this.propagate = propagate;
	this.securityContext = securityContext;
}

/**
 * Opens up to minConn sessions in the first slots and returns how many opened.
 */
public synchronized int start()
{
	int	opened = 0;

	// minConn attempts are made, but a failed one leaves connections[opened] null for the next to
	// reuse, so open sessions fill the first slots. With min 2, max 3 and both answering, slots 0
	// and 1 hold sessions and slot 2 stays null.
	for (int i = 0; i < minConn && opened < connections.length; i++) {
		if ((connections[opened] = connect()) != null)
			opened++;
	}
	return opened;
}

/**
 * Tries the primary addresses in order, then the failover ones. An address that does not answer
 * is passed over; null when none answers.
 */
private Connection connect()
{
	String[][]	lists = { appAddr, failOverAddr };

	for (int l = 0; l < lists.length; l++) {
		// A null list is passed over, so a pool with only failover addresses still connects here.
		for (int i = 0; lists[l] != null && i < lists[l].length; i++) {
			try {
				// Every session starts from the first primary, so all sessions go to one address
				// while it answers.
				return new Connection(lists[l][i]);
			} catch (Exception e) {
				/* try the next address */
			}
		}
	}
	return null;
}

/**
 * Closes every open session.
 */
public synchronized void stop()
{
	// The references are kept, so getConnection still gives the closed sessions.
	for (int i = 0; i < connections.length; i++) {
		if (connections[i] != null)
			connections[i].close();
	}
}

/**
 * Slot i, or null when it holds no session.
 */
public Connection getConnection(int i)
{
	// An index outside 0 to maximum - 1 throws ArrayIndexOutOfBoundsException.
	return connections[i];
}

public String[] getAppAddr()
{
	return appAddr;
}

public String[] getFailOverAddr()
{
	return failOverAddr;
}

public int getMinConn()
{
	return minConn;
}

public int getMaxConnections()
{
	return connections.length;
}

public UserInfo getUser()
{
	return user;
}

public String getPoolName()
{
	return poolName;
}

public boolean propagateSecurityContext()
{
	return propagate;
}

public SecurityContext getSecurityContextClass()
{
	return securityContext;
}

/**
 * Nothing here suspends a pool.
 */
public boolean isSuspended()
{
	return false;
}

}
