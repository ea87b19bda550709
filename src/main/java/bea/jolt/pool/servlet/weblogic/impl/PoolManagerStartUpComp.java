/*
 * Starts session pools on pre-9 servers from their configuration beans. startup looks up the local
 * management home, reads this server's name, and collects each pool configuration that lists this
 * server as a target. Each collected configuration goes to createConnectionPool, which creates the
 * shared pool manager on first use, opens the pool and records a runtime bean for it in a static
 * map. Failures of individual pools are gathered into one ConfigurationError that is thrown after
 * every pool has been tried, and initDone makes later startup calls on the same instance return at
 * once.
 */
package bea.jolt.pool.servlet.weblogic.impl;

import bea.jolt.SecurityContext;
import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolManager;
import bea.jolt.pool.UserInfo;
import bea.jolt.pool.servlet.ServletSessionPoolManager;
import bea.jolt.pool.servlet.weblogic.ConnectionPoolRuntimeMBeanImpl;
import bea.jolt.pool.servlet.weblogic.SecurityContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.InitialContext;

import weblogic.management.MBeanHome;
import weblogic.management.configuration.ConfigurationError;
import weblogic.management.configuration.DeploymentMBean;
import weblogic.management.configuration.JoltConnectionPoolMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.runtime.JoltConnectionPoolRuntimeMBean;
import weblogic.management.runtime.ServerRuntimeMBean;

public class PoolManagerStartUpComp  {

private JoltConnectionPoolMBean mbean = null;
private boolean                 initDone = false;
private List                    connectionPoolMBeans;
private String                  mbeanName;
/**
 * Static, so it is shared by all instances; each constructor call replaces the map and zeroes the
 * count, dropping beans recorded by earlier instances.
 */
private static HashMap 		connPools;
private static int		connPoolCount;

public PoolManagerStartUpComp()
{
	connPools = new HashMap();
	connPoolCount = 0;
}

public String startup ()
		throws Exception
{
	InitialContext			ctx;
	MBeanHome			home;
	Set 				mbeans;
	String				serverName;
	JoltConnectionPoolMBean 	jcpmbean = null;
	TargetMBean[] 			targets;
	int				targetsLen;
	int				i;
	int				foundDeployment = 0;
	String				retval = null;
	String				errMsg = null;

	// The list is rebuilt on every call, including calls that return early because initialization
	// has already run.
	connectionPoolMBeans = new ArrayList();

	/* Called only once */
	if (initDone)
		return "Jolt Session Pool: already initialized";

	// Created outside the try block, so a failure here propagates with nothing to close.
	ctx = new InitialContext();
    /*
     * Get complete JoltConnectionPoolMBean configuration
     * and decide to start or not.
     */
	try {
		home = (MBeanHome) ctx.lookup ("weblogic.management.home.localhome");
		mbeans = home.getMBeansByType ("ServerRuntime");
		Iterator iterator = mbeans.iterator();
		// The first ServerRuntime bean in the local home supplies this server's name; an empty set
		// makes next() throw.
		ServerRuntimeMBean srmbean = (ServerRuntimeMBean) iterator.next();
		serverName = srmbean.getName();

		mbeans = home.getMBeansByType("JoltConnectionPool");
		iterator = mbeans.iterator();

		while (iterator.hasNext()) {
			jcpmbean = (JoltConnectionPoolMBean) iterator.next();
			targets = jcpmbean.getTargets();
			//
			// Do not initialize your mbean if your name is not in the
			// Target list
			//
			targetsLen = targets.length;
			// A configuration is added once for every target whose name matches, so a pool that
			// lists this server twice is created twice.
			for (i = 0; i < targetsLen ; i++) {
				if (targets[i].getName().equals(serverName)) {
					System.out.println("Jolt pool deployed for " + serverName);
					connectionPoolMBeans.add(jcpmbean);
					foundDeployment++;
				} 
			}
		}

		if (foundDeployment != 0) {
			Iterator iter = connectionPoolMBeans.iterator();
			while (iter.hasNext()) {
				jcpmbean = (JoltConnectionPoolMBean) iter.next();
				try {
					// Holds only the message from the last pool that started successfully.
					retval = createConnectionPool(jcpmbean);
				}
				catch (Exception e) {
					if (errMsg == null) {
						errMsg = "Errors in starting the following connection pools : \n";
					}
					// Builds one line per failed pool, for example "poolA : Cannot create 2
					// connections".
					errMsg += jcpmbean.getName() + " : " + e.getMessage() + "\n";
				}
			}
		}
	} finally {
		// The context is closed even when a lookup throws. In that case initDone stays false, so a
		// later call tries again.
		ctx.close();
	}

	// Set even when some pools failed, so later calls do not retry the failed pools.
	initDone = true;

	if (errMsg != null) {
		throw new ConfigurationError(errMsg);
	}

	return retval;
}

private String
createConnectionPool(DeploymentMBean mbean)
		throws Exception {
	JoltConnectionPoolMBean jcpMBean = null;
	String[]		appAddr = null;
	String[]		failOverAddr = null;
	int			minConn = 0;
	int			maxConnections = 0;
	UserInfo		user = null;
	String 			poolName = null;
	boolean			securityContextPropagation = false;
	SecurityContext 	securityContext = null;
	SessionPoolManager	poolmgr;

	// Only pool configuration beans are accepted; any other deployment bean fails this pool.
	if (mbean instanceof JoltConnectionPoolMBean) {
		jcpMBean = (JoltConnectionPoolMBean) mbean;
	} else 	{
		throw new Exception("Invalid Configuration MBean");
	}

	// The manager is created lazily and stored in the shared static field, so every pool lives in
	// one manager and the shutdown class can reach it.
	poolmgr = SessionPoolManager.poolmgr;
	if (poolmgr == null) {
		SessionPoolManager.poolmgr = poolmgr = new ServletSessionPoolManager();
	}

	poolName = jcpMBean.getName();
	appAddr = jcpMBean.getPrimaryAddresses();
	if (appAddr == null) 
		throw new Exception("Application Address List is not defined");

	failOverAddr = jcpMBean.getFailoverAddresses();
	minConn = jcpMBean.getMinimumPoolSize();
	maxConnections = jcpMBean.getMaximumPoolSize();

	//Security info for the pool
	user = new UserInfo();
	user.setUserName(jcpMBean.getUserName());
	user.setUserPassword(jcpMBean.getUserPassword());
	user.setUserRole(jcpMBean.getUserRole());
	user.setAppPassword(jcpMBean.getApplicationPassword());
	user.setRecvTimeout(jcpMBean.getRecvTimeout());

	securityContextPropagation = jcpMBean.isSecurityContextEnabled();
	// The security context is built only when propagation is enabled; otherwise null is passed.
	if (securityContextPropagation == true) {
	    securityContext = new SecurityContextImpl();
	}

	int opened = poolmgr.createSessionPool(appAddr, failOverAddr,
		minConn, maxConnections, user, poolName,
		securityContextPropagation, securityContext );

	// A pool that opens fewer connections than its minimum is removed again. For example, a
	// minimum of 3 with 2 opened gives "Cannot create 3 connections", and a minimum of 1 uses the
	// singular.
	if (opened < minConn) {
		poolmgr.removeSessionPool(poolName);
		throw new Exception("Cannot create " +
			minConn +
			(minConn != 1 ? " connections" : " connection"));
	}

    SessionPool pool = poolmgr.get(poolName);
	// The runtime bean registers its child connection beans during construction.
	ConnectionPoolRuntimeMBeanImpl rmbean = 
		new ConnectionPoolRuntimeMBeanImpl(pool, poolmgr);
	// Keyed by bean name, which is the pool name; a repeated name replaces the entry, but the
	// count still goes up.
	connPools.put(rmbean.getName(), rmbean);
	++connPoolCount;

	return "Jolt Session Pool: " +
		((poolName == null) ? "Unnamed pool" : poolName) +
		" initialized";
}

public synchronized JoltConnectionPoolRuntimeMBean[] getConnectionPools()
{
	int i;
	JoltConnectionPoolRuntimeMBean[] rc = 
	    new JoltConnectionPoolRuntimeMBean [connPools.size()];

	Iterator iter = connPools.values().iterator();

	// The array is sized to the map, so the loop fills every element exactly once.
	for(i = 0; iter.hasNext();)
		rc[i++] = (JoltConnectionPoolRuntimeMBean)iter.next();

        return rc;
}

public int getConnectionPoolCount()
{
	return connPoolCount;
}

}
