/*
 * Serves as the server's runtime service bean for session pools on release 9 and later. The
 * constructor registers the instance with the server runtime, and startup reads pool
 * configurations over a JMX connection to the local runtime MBean server. A pool is selected when
 * one of its targets is this server or a cluster that includes this server. Each selected pool
 * goes to createConnectionPool, which reads its attributes over that open connection, creates the
 * pool in the shared manager and records a runtime bean in a static map. Per-pool failures are
 * gathered into one exception thrown after every pool has been tried.
 */
package bea.jolt.pool.servlet.weblogic.impl;

import bea.jolt.SecurityContext;
import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolManager;
import bea.jolt.pool.UserInfo;
import bea.jolt.pool.servlet.ServletSessionPoolManager;
import bea.jolt.pool.servlet.weblogic.ConnectionPoolRuntimeMBeanImpl;
import bea.jolt.pool.servlet.weblogic.SecurityContextImpl;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import weblogic.management.ManagementException;
import weblogic.management.provider.ManagementService;
import weblogic.management.runtime.JoltConnectionPoolRuntimeMBean;
import weblogic.management.runtime.JoltConnectionServiceRuntimeMBean;
import weblogic.management.runtime.RuntimeMBeanDelegate;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.PrivilegedActions;

public class PoolManagerStartUpJMX  extends RuntimeMBeanDelegate implements JoltConnectionServiceRuntimeMBean {

private boolean                 initDone = false;
private List                    connectionPoolMBeans;
private String                  mbeanName;
/**
 * Static and shared by all instances; the constructor replaces the map and resets the count.
 */
private static HashMap 			connPools;
private static int				connPoolCount;

/**
 * createConnectionPool reads every attribute through this field, so it must run while startup's
 * connector is still open.
 */
private MBeanServerConnection connection = null;
private static String			RUNTIME_SERVICE = "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean";
private static String			EDIT_SERVICE = "com.bea:Name=EditService,Type=weblogic.management.mbeanservers.edit.EditServiceMBean";
private static String			JNDI = "/jndi/";

/**
 * The kernel identity is obtained once at class load through a privileged action and is used only
 * to reach the server runtime in the constructor.
 */
private static final AuthenticatedSubject KERNELID = getKernelID();

private static AuthenticatedSubject getKernelID() {
 	return (AuthenticatedSubject) AccessController.doPrivileged(PrivilegedActions.getKernelIdentityAction());
}

public PoolManagerStartUpJMX() throws ManagementException
{
	super("JoltService", false);
	// Registers this instance with the server runtime as its service bean, which is how the
	// runtime reaches getConnectionPools.
	ManagementService.getRuntimeAccess(KERNELID).getServerRuntime().setJoltRuntime(this);

	connPools = new HashMap();
	connPoolCount = 0;
}

public String startup ()
		throws Exception
{
	ObjectName				runtime;
	ObjectName				configurationMBean;
	String					serverName;
	ObjectName 				jcpmbean = null;
	ObjectName[]			targets;
	int						targetsLen;
	int						i;
	int						foundDeployment = 0;
	String					retval = null;
	String					errMsg = null;
	String					targetType = null;
	JMXConnector			connector = null;

	connectionPoolMBeans = new ArrayList();

	/* Called only once */
	if (initDone)
		return "Jolt Session Pool: already initialized";

	try {
		// Addresses the runtime MBean server by its JNDI name with the "wlx" protocol, null host
		// and port 0. The provider package entry tells the JMX factory where to find that
		// protocol's client classes.
		JMXServiceURL url = new JMXServiceURL("wlx", null, 0, JNDI+"weblogic.management.mbeanservers.runtime");

		Hashtable	  h = new Hashtable();
		h.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
			"weblogic.management.remote");

		connector = JMXConnectorFactory.connect(url, h);

		connection = connector.getMBeanServerConnection();

		runtime = new ObjectName(RUNTIME_SERVICE);
		// The domain configuration bean and this server's name both come from the runtime service
		// bean.
		configurationMBean = (ObjectName)connection.getAttribute(runtime, "DomainConfiguration");
		serverName = (String)connection.getAttribute(runtime, "ServerName");

		// The domain configuration lists the object name of every pool configuration.
		ObjectName[] mbeans = (ObjectName[])connection.getAttribute(configurationMBean, "JoltConnectionPools");

		for(int j = 0; j < mbeans.length; j++) {
			// get targets from connection pool to see if it is in list
			targets = (ObjectName[])connection.getAttribute(mbeans[j], "Targets");
			targetsLen = targets.length;
			// Server targets match on name, and cluster targets match when this server is a
			// member. Other target types are ignored. A pool is queued once, however many targets match.
			for (i = 0; i < targetsLen ; i++) {
				// Each target's type is read separately; the existing target tests below depend on
				// it.
				targetType = (String)connection.getAttribute(targets[i], "Type");

				if ("Server".equals(targetType)) {
					if (serverName.equals(connection.getAttribute(targets[i], "Name")) &&
							!connectionPoolMBeans.contains(mbeans[j])) {
						connectionPoolMBeans.add(mbeans[j]);
						foundDeployment++;
					}
				} else if ("Cluster".equals(targetType)) {
					ObjectName[] servers =
								(ObjectName[])connection.getAttribute(targets[i], "Servers");
					for(int n = 0; n < servers.length; n++) {
						// Each cluster member's name is read and compared with this server's name.
						if (serverName.equals(connection.getAttribute(servers[n], "Name")) &&
								!connectionPoolMBeans.contains(mbeans[j])) {
							connectionPoolMBeans.add(mbeans[j]);
							foundDeployment++;
						}
					}
				}
			}
		}
	} catch (Exception e) {
		// On a discovery failure the connector is closed before rethrowing, and initDone stays
		// false, so a later call can retry.
		if (connector != null)
			connector.close();
		throw e;
	}

	if (foundDeployment != 0) {
		Iterator iter = connectionPoolMBeans.iterator();
		while (iter.hasNext()) {
			jcpmbean = (ObjectName) iter.next();
			try {
				retval = createConnectionPool(jcpmbean);
			}
			catch (Exception e) {
				if (errMsg == null) {
					errMsg = "Errors in starting the following connection pools : \n";
				}
				// The entry uses the configuration's object name, not the pool name read later.
				errMsg += jcpmbean + " : " + e.getMessage() + "\n";
			}
		}
	}
	// Closed only after every pool has been created, because createConnectionPool reads through
	// the connection; it is also closed when no pool matched.
	connector.close();

	// Set even if pools failed, so a later call returns the already-initialized message instead of
	// retrying.
	initDone = true;

	if (errMsg != null) {
		throw new Exception(errMsg);
	}
	
	return retval;
}

/**
 * A missing required attribute throws AttributeNotFoundException, which fails only this pool,
 * because startup catches per pool.
 */
private String createConnectionPool(ObjectName jcpMBean) throws Exception {

	String[]		appAddr = null;
	String[]		failOverAddr = null;
	int				minConn = 0;
	int				maxConnections = 0;
	UserInfo		user = null;
	String 			poolName = null;
	boolean			securityContextPropagation = false;
	String                  keyStore;
	String                  trustStore;
	String                  keyPassPhrase;
	String                  keyStorePassPhrase;
	String                  trustStorePassPhrase;
	SecurityContext 	securityContext = null;
	SessionPoolManager	poolmgr;

	poolmgr = SessionPoolManager.poolmgr;
	if (poolmgr == null) {
		SessionPoolManager.poolmgr = poolmgr = new ServletSessionPoolManager();
	}

	poolName = (String)connection.getAttribute(jcpMBean, "Name");
	appAddr = (String[])connection.getAttribute(jcpMBean, "PrimaryAddresses");
	// Unlike the compatibility startup, an empty address array is rejected here as well as a null
	// one.
	if (appAddr == null || appAddr.length == 0) 
		throw new Exception("Application Address List is not defined");

	failOverAddr = (String[])connection.getAttribute(jcpMBean, "FailoverAddresses");
	minConn = ((Integer)connection.getAttribute(jcpMBean, "MinimumPoolSize")).intValue();
	maxConnections = ((Integer)connection.getAttribute(jcpMBean, "MaximumPoolSize")).intValue();
	
	//Security info for the pool
	user = new UserInfo();
	user.setUserName((String)connection.getAttribute(jcpMBean, "UserName"));
	user.setUserPassword((String)connection.getAttribute(jcpMBean, "UserPassword"));
	user.setUserRole((String)connection.getAttribute(jcpMBean, "UserRole"));
	user.setAppPassword((String)connection.getAttribute(jcpMBean, "ApplicationPassword"));
	user.setRecvTimeout(((Integer)connection.getAttribute(jcpMBean, "RecvTimeout")).intValue());
	
        // The key and trust store attributes are optional. A missing one ends the block, but
        // values already set on the user stay: if TrustStoreName is missing, the key store is set
        // and no passphrase is.
        try {
                keyStore= (String)connection.getAttribute(jcpMBean, "KeyStoreName");
                user.setKeystore(keyStore);
                trustStore= (String)connection.getAttribute(jcpMBean, "TrustStoreName");
                user.setTruststore(trustStore);
                keyPassPhrase= (String)connection.getAttribute(jcpMBean, "KeyPassPhrase");
                user.setKeyPassphrase(keyPassPhrase);
		        keyStorePassPhrase= (String)connection.getAttribute(jcpMBean, "KeyStorePassPhrase");
		        // Only the two store passphrases map "" to null; the key passphrase is passed on
		        // as read.
		        if ("".equals(keyStorePassPhrase)) {
		                keyStorePassPhrase = null;
		        }
                user.setKSPassphrase(keyStorePassPhrase);
		        trustStorePassPhrase= (String)connection.getAttribute(jcpMBean, "TrustStorePassPhrase");
		        if ("".equals(trustStorePassPhrase)) {
		                trustStorePassPhrase = null;
		        }                
                user.setTSPassphrase(trustStorePassPhrase);
        } catch(AttributeNotFoundException e) {
                /* keystore attributes not available; continue without them */
        }
        
	// The Boolean attribute is unboxed; SecurityContextImpl is created only when it is true.
	securityContextPropagation = ((Boolean)connection.getAttribute(jcpMBean, "SecurityContextEnabled")).booleanValue();
	if (securityContextPropagation == true) {
	    securityContext = new SecurityContextImpl();
	}

	int opened = poolmgr.createSessionPool(appAddr, failOverAddr,
		minConn, maxConnections, user, poolName,
		securityContextPropagation, securityContext );

	// Same minimum check as the compatibility startup: a pool that opens too few connections is
	// removed and reported with its minimum count.
	if (opened < minConn) {
		poolmgr.removeSessionPool(poolName);
		throw new Exception("Cannot create " +
			minConn +
			(minConn != 1 ? " connections" : " connection"));
	}

	SessionPool pool = poolmgr.get(poolName);
	ConnectionPoolRuntimeMBeanImpl rmbean = 
		new ConnectionPoolRuntimeMBeanImpl(pool, poolmgr);
	// Keyed by pool name; a repeated name replaces the entry, but the count still increases.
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

	for(i = 0; iter.hasNext();)
		rc[i++] = (JoltConnectionPoolRuntimeMBean)iter.next();

        return rc;
}

/**
 * Counts successful creations since the last constructor call, so it can exceed the number of
 * beans returned by getConnectionPools.
 */
public int getConnectionPoolCount()
{
	return connPoolCount;
}
}
