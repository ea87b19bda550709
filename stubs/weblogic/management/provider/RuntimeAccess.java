package weblogic.management.provider;

import weblogic.management.LocalMBeanHome;
import weblogic.management.ManagementException;
import weblogic.management.runtime.ServerRuntimeMBean;

/**
 * Stand-in for the application server's access to its own runtime.
 */
public class RuntimeAccess {

	/**
	 * A view of the ServerRuntime MBean that the host registered.
	 */
	public ServerRuntimeMBean getServerRuntime() throws ManagementException {
		return (ServerRuntimeMBean) new LocalMBeanHome().getMBeansByType("ServerRuntime").iterator().next();
	}
}
