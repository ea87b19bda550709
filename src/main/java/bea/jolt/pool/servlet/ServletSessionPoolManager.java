package bea.jolt.pool.servlet;

import bea.jolt.SecurityContext;
import bea.jolt.pool.SessionPoolManager;
import bea.jolt.pool.UserInfo;

/**
 * The pool manager of a servlet container. Its pools are ServletSessionPools.
 */
public class ServletSessionPoolManager extends SessionPoolManager {

/**
 * A pool that opens fewer than minConn sessions is kept; the caller decides whether to remove it.
 */
public synchronized int createSessionPool(String[] appAddr, String[] failOverAddr,
		int minConn, int maxConnections, UserInfo user, String poolName,
		boolean propagate, SecurityContext securityContext)
{
	ServletSessionPool	pool = new ServletSessionPool(appAddr, failOverAddr,
		minConn, maxConnections, user, poolName, propagate, securityContext);

	// Put before start, so the pool stays registered even when no session opens; an earlier pool
	// of that name is replaced in the map.
	pools.put(poolName, pool);
	// Gives 0 when no address answers.
	return pool.start();
}

}
