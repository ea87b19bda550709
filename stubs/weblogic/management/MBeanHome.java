package weblogic.management;

import java.util.Set;

/**
 * Stand-in for the application server's older management home (see LocalMBeanHome).
 */
public interface MBeanHome {

	/**
	 * A view of each MBean of this Type in the same server, as the matching interface.
	 */
	public Set getMBeansByType(String type) throws ManagementException;
}
