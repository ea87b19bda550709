package weblogic.management;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stand-in for the application server's local management home, and for the initial context that
 * serves it (named in jndi.properties). Its views read and write the MBeans of the platform MBean
 * server, which plays the server's runtime MBean server.
 */
public class LocalMBeanHome implements MBeanHome, InitialContextFactory {

	private static final String	JNDI_NAME = "weblogic.management.home.localhome";

	/**
	 * A context that only looks up this home under its JNDI name, and closes with nothing to release.
	 */
	public Context getInitialContext(Hashtable environment) {
		// Every Context method other than lookup and close throws here, unlike a real initial
		// context.
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { Context.class }, (proxy, method, args) -> {
				if (method.getName().equals("close"))
					return null;
				if (!method.getName().equals("lookup"))
					throw new OperationNotSupportedException(method.getName());
				if (!JNDI_NAME.equals(String.valueOf(args[0])))
					throw new NameNotFoundException(String.valueOf(args[0]));
				return this;
			});
	}

	/**
	 * Each MBean com.bea:Type=<type>,* as the interface <type>MBean of the runtime or the
	 * configuration package.
	 */
	public Set getMBeansByType(String type) throws ManagementException {
		MBeanServer	server = ManagementFactory.getPlatformMBeanServer();
		Set		views = new HashSet();
		Class		view;

		try {
			try {
				view = Class.forName("weblogic.management.runtime." + type + "MBean");
			} catch (ClassNotFoundException e) {
				view = Class.forName("weblogic.management.configuration." + type + "MBean");
			}
			Iterator iter = server.queryNames(new ObjectName("com.bea:Type=" + type + ",*"), null).iterator();
			while (iter.hasNext()) {
				ObjectName name = (ObjectName) iter.next();
				views.add(JMX.isMXBeanInterface(view) ? JMX.newMXBeanProxy(server, name, view) :
					JMX.newMBeanProxy(server, name, view));
			}
		} catch (Exception e) {
			throw new ManagementException(e);
		}
		return views;
	}
}
