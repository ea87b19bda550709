package weblogic.management.runtime;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import weblogic.management.ManagementException;

/**
 * Stand-in for the application server's base of runtime MBeans. It registers the object in the
 * platform MBean server, which plays the server's runtime MBean server, as
 * com.bea:Name=<name>,Type=<its runtime MBean interface, less "MBean">.
 */
public class RuntimeMBeanDelegate {

	private String		name;
	private ObjectName	objectName;

	public RuntimeMBeanDelegate(String name) throws ManagementException {
		this(name, true);
	}

	public RuntimeMBeanDelegate(String name, boolean register) throws ManagementException {
		this.name = name;
		if (!register)
			return;
		Class	c = getClass();
		while (c.getInterfaces().length == 0)
			c = c.getSuperclass();
		Class	type = c.getInterfaces()[0];
		String	typeName = type.getSimpleName();
		try {
			objectName = new ObjectName("com.bea:Name=" + name + ",Type=" +
				typeName.substring(0, typeName.length() - "MBean".length()));
			ManagementFactory.getPlatformMBeanServer().registerMBean(
				new StandardMBean(this, type), objectName);
		} catch (JMException e) {
			throw new ManagementException(e);
		}
	}

	public String getName() {
		return name;
	}

	public void unregister() throws ManagementException {
		try {
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(objectName);
		} catch (JMException e) {
			throw new ManagementException(e);
		}
	}
}
