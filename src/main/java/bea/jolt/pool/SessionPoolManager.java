package bea.jolt.pool;

import bea.jolt.SecurityContext;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps the running session pools by name. The startup classes share one manager through poolmgr.
 */
public abstract class SessionPoolManager {

/**
 * Null until a manager is set; the tests set it back to null after each run.
 */
public static SessionPoolManager	poolmgr = null;
/**
 * Keyed by pool name; subclasses put their pools here.
 */
protected HashMap			pools = new HashMap();

/**
 * Builds the pool poolName, opens minConn sessions and returns how many opened.
 */
public abstract int createSessionPool(String[] appAddr, String[] failOverAddr,
		int minConn, int maxConnections, UserInfo user, String poolName,
		boolean propagate, SecurityContext securityContext);

/**
 * The running pool of that name, or null.
 */
public synchronized SessionPool get(String poolName)
{
	return (SessionPool) pools.get(poolName);
}

/**
 * Closes the pool's sessions. A stopped pool no longer runs, so get gives null after it.
 */
public synchronized void stopSessionPool(String poolName)
{
	// An unknown name does nothing.
	SessionPool	pool = (SessionPool) pools.remove(poolName);

	if (pool != null)
		pool.stop();
}

public void removeSessionPool(String poolName)
{
	stopSessionPool(poolName);
}

/**
 * Stops every pool.
 */
public synchronized void done()
{
	Iterator	iter = pools.values().iterator();

	while (iter.hasNext())
		((SessionPool) iter.next()).stop();
	// Cleared only after the loop, since removing while iterating the values would throw
	// ConcurrentModificationException.
	pools.clear();
}

}
