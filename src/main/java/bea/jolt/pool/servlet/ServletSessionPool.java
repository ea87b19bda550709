/*
 * Adds no behavior to SessionPool: the constructor passes every argument straight through.
 */
package bea.jolt.pool.servlet;

import bea.jolt.SecurityContext;
import bea.jolt.pool.SessionPool;
import bea.jolt.pool.UserInfo;

/**
 * The session pool that a servlet container's pool manager builds.
 */
public class ServletSessionPool extends SessionPool {

public ServletSessionPool(String[] appAddr, String[] failOverAddr, int minConn,
		int maxConnections, UserInfo user, String poolName,
		boolean propagate, SecurityContext securityContext)
{
	// maxConnections fixes the number of slots in the base pool.
	super(appAddr, failOverAddr, minConn, maxConnections, user, poolName,
		propagate, securityContext);
}

}
