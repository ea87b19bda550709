package weblogic.management.remote.wlx;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorProvider;
import javax.management.remote.JMXServiceURL;

/**
 * Stand-in for the application server's "wlx" JMX connector provider. Its connector reaches the
 * platform MBean server, which plays the server's runtime MBean server; connecting and closing do
 * nothing more.
 */
public class ClientProvider implements JMXConnectorProvider {

	public JMXConnector newJMXConnector(JMXServiceURL url, Map environment) {
		return (JMXConnector) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { JMXConnector.class },
			(proxy, method, args) -> method.getName().equals("getMBeanServerConnection") ?
				ManagementFactory.getPlatformMBeanServer() : null);
	}
}
