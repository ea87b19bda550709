/*
 * Exposes one servlet session pool as a runtime management bean that reports the pool's name,
 * capacity, state and security-context setting, and keeps one child connection bean for each
 * connection slot. The constructor builds the child beans from the pool's maximum connection
 * count. resetConnectionPool stops the pool through the shared manager and unregisters the
 * children. It may recreate the pool from the saved settings, then rebuilds the children against
 * whatever pool the manager now holds under the same name. getConnections and resetConnectionPool
 * are synchronized on the instance, so a snapshot cannot be taken while a reset is swapping the
 * pool and the child map.
 */
package bea.jolt.pool.servlet.weblogic;

import bea.jolt.SecurityContext;
import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolManager;
import bea.jolt.pool.UserInfo;
import bea.jolt.pool.servlet.ServletSessionPool;

import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Iterator;

import weblogic.management.ManagementException;
import weblogic.management.runtime.JoltConnectionPoolRuntimeMBean;
import weblogic.management.runtime.JoltConnectionRuntimeMBean;
import weblogic.management.runtime.RuntimeMBeanDelegate;

public class ConnectionPoolRuntimeMBeanImpl
		extends RuntimeMBeanDelegate
		implements JoltConnectionPoolRuntimeMBean {

    /**
     * Cast to the servlet pool type, and replaced by the manager's current pool on each reset.
     */
    private ServletSessionPool		s_pool;
    private SessionPoolManager 			s_mgr = null;
    private String          			mbeanName;
    /**
     * Maps child bean name to child bean; initializeConnectionMBeans replaces the whole map rather
     * than clearing it.
     */
    private HashMap         			connBeans;
    /**
     * Running number used to build child names such as "poolA conn1"; each child attempt
     * increments it, even one that fails.
     */
    private int             			connBeanCount = 0;
    /**
     * Defaults to true and is shared by every pool bean in the process; the static block below may
     * override it once at class load.
     */
    public static boolean 			spawnNewPool = true;

    static {
	//Read the value of system property bea.jolt.spawnNewPool
	try {
	    String	spawnNewPoolStr = System.getProperty
		("bea.jolt.spawnNewPool");
	    if (spawnNewPoolStr != null && spawnNewPoolStr.length() > 0) {
		// Only the first character is checked: "yes" or "Y" gives true, and any other non-empty
		// value such as "no" or "false" gives false. An unset or empty property keeps the default
		// of true.
		if (spawnNewPoolStr.charAt(0) == 'Y' ||
		    spawnNewPoolStr.charAt(0) == 'y') {
		    spawnNewPool = true;
		} else {
		    spawnNewPool = false;
		}
	    }
	} catch (AccessControlException ace) {
	    // When a security manager denies the property read, the message is printed and the default
	    // stays in force.
	    System.out.println("No permission to read environment variable " +
			       "bea.jolt.spawnNewPool.");
	}
    }

public ConnectionPoolRuntimeMBeanImpl(SessionPool pool,
                    SessionPoolManager s_mgr) throws ManagementException
{
        // The pool name serves both as this bean's registered name and as the prefix of every
        // child connection bean name.
        super(pool.getPoolName());
	// A pool that is not a ServletSessionPool makes this cast throw ClassCastException before any
	// child bean is built.
	s_pool = (ServletSessionPool)pool;
	this.s_mgr = s_mgr;
        mbeanName = pool.getPoolName();
        initializeConnectionMBeans();
}

public String getPoolName()
{
        return s_pool.getPoolName();
}

public int getMaxCapacity()
{
        return s_pool.getMaxConnections();
}

public String getPoolState()
{
        return s_pool.isSuspended() ? "Suspended" : "Active";
}

public boolean isSecurityContextPropagation()
{
        return s_pool.propagateSecurityContext();
}

public synchronized JoltConnectionRuntimeMBean[] getConnections()
{
	int i;
	JoltConnectionRuntimeMBean[] rc = 
	    new JoltConnectionRuntimeMBean [connBeans.size()];

	Iterator iter = connBeans.values().iterator();

	// The index advances only in the loop body; the array length equals the map size, so the array
	// fills exactly, in HashMap order rather than connection order.
	for(i = 0; iter.hasNext();)
		rc[i++] = (JoltConnectionRuntimeMBean)iter.next();

        return rc;
}

public synchronized int resetConnectionPool()
{
        String[]            appAddr;
        String[]            failOverAddr;
        int                 minConn;
        int                 maxConnections;
        UserInfo            user;
        String              poolName;
	SecurityContext     securityContext;
	boolean		    securityContextPropagation;

	/* Remember the settings of the current pool			*/

        appAddr = s_pool.getAppAddr();
        failOverAddr = s_pool.getFailOverAddr();
        minConn = s_pool.getMinConn();
        maxConnections = s_pool.getMaxConnections();
        user = s_pool.getUser();
        poolName = s_pool.getPoolName();
	securityContextPropagation = s_pool.propagateSecurityContext();
	securityContext = s_pool.getSecurityContextClass();

	/* Stop the pool 						*/
	s_mgr.stopSessionPool(poolName);

	/* Unregister Connection MBeans 				*/
	unregisterConnectionMBeans();

	/* Recreate a new pool only if old pool not running		*/
	/*   (or if old pool running but spawnNewPool property is true).*/
	if ((s_mgr.get(poolName) == null) || 
	    ((s_mgr.get(poolName) != null) && (spawnNewPool))) {
	    s_mgr.createSessionPool(appAddr, failOverAddr, minConn,
		maxConnections, user, poolName, securityContextPropagation,
		securityContext);
	}

	/* Point to the new/existing pool				*/
	if ((s_pool = (ServletSessionPool)s_mgr.get(poolName)) == null)
	    throw new NullPointerException();

	// Numbering restarts, so the rebuilt children get the same names as before, for example "poolA
	// conn1" again.
	connBeanCount = 0;
	/* Reregister Connection MBeans */
	initializeConnectionMBeans();

        // Always 0 on return; every failure surfaces as an exception instead.
        return 0;
}

private void initializeConnectionMBeans()
{
	ConnectionRuntimeMBeanImpl	connBean = null;

        connBeans = new HashMap();

        // One child is built for every slot up to the maximum, not only for opened connections. A
        // child whose connection is null or not alive reports empty values.
        for(int i=0; i<s_pool.getMaxConnections(); i++) {
                // The number is taken before construction, so a failed bean still uses it up. With
                // a maximum of 3 and a failure on the second slot, the names are conn1 and conn3.
                connBeanCount++;
                try {
                        connBean = new ConnectionRuntimeMBeanImpl(
                                        s_pool.getConnection(i), 
					mbeanName+" conn"+connBeanCount);
			connBeans.put(connBean.getName(), connBean);
                } catch (ManagementException me) {
                        me.printStackTrace();
                }
        }
}

private void unregisterConnectionMBeans()
{
	Iterator	iterator = connBeans.values().iterator();
	ConnectionRuntimeMBeanImpl connection = null;

	// A failure on one bean is printed and the loop continues with the next. The map itself is
	// left as it is until the next rebuild replaces it.
	while ( iterator.hasNext() ) {
		try {
			connection = 
				(ConnectionRuntimeMBeanImpl)iterator.next();
			connection.unregister();
		}
		catch (ManagementException me) {
			me.printStackTrace();
		}
	}
}

};
