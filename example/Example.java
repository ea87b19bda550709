/*
 * Stages a host for the Jolt pool startup: loopback ports serve as transaction server addresses,
 * and servers, a cluster, three pools, the domain holding them, a runtime service and a server
 * runtime are registered as AttributeMap MBeans before PoolManagerStartUp.main runs. The
 * registration order matters, because each call passes the ObjectNames returned by earlier ones.
 * After startup the program reads the Jolt views through the MBean server, resets ServerPool, asks
 * its security context for the caller's name, and shuts the pools down.
 */
import bea.jolt.SecurityContext;
import bea.jolt.pool.SessionPoolManager;
import bea.jolt.pool.servlet.weblogic.PoolManagerShutDown;
import bea.jolt.pool.servlet.weblogic.PoolManagerStartUp;

import com.sun.security.auth.UserPrincipal;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.PrivilegedAction;
import java.util.TreeSet;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.security.auth.Subject;

import weblogic.management.AttributeMap;
import weblogic.management.runtime.JoltConnectionPoolRuntimeMBean;
import weblogic.management.runtime.JoltConnectionServiceRuntimeMBean;

/**
 * Plays the host's part: registers a domain in the platform MBean server, which stands for the
 * server's runtime MBean server, starts the Jolt pools at boot, prints what a console reads over
 * JMX, resets one pool and shuts the pools down. Run after the build, one release a run:
 *   java -cp target/classes example/Example.java [release]
 */
public class Example {

	static MBeanServer	server = ManagementFactory.getPlatformMBeanServer();

	public static void main(String[] args) throws Throwable {
		// Without an argument the release property is left as it is.
		if (args.length > 0)
			System.setProperty("weblogic.release", args[0]);
		System.out.println("Release " + weblogic.version.getReleaseBuildVersion());

		// Two loopback listeners play the transaction server; a closed port does not answer.
		InetAddress	loopback = InetAddress.getLoopbackAddress();
		// Port 0 makes the system pick a free port, and the backlog is 50.
		ServerSocket	first = new ServerSocket(0, 50, loopback);
		ServerSocket	second = new ServerSocket(0, 50, loopback);
		// Opening and then closing gives a port number that nothing listens on.
		ServerSocket	closed = new ServerSocket(0, 50, loopback);
		closed.close();
		System.out.println("Listening at " + address(first)[0] + " and " + address(second)[0] +
			"; not answering at " + address(closed)[0]);

		ObjectName	me = AttributeMap.register("Server", "myserver");
		ObjectName	other = AttributeMap.register("Server", "otherserver");
		// The cluster lists only myserver, so pools targeted at mycluster count as this server's.
		ObjectName	cluster = AttributeMap.register("Cluster", "mycluster", "Servers", new ObjectName[] { me });
		// ClusterPool's primary address is refused, so its one session comes from the failover
		// address. OtherPool targets another server.
		ObjectName[]	pools = {
			pool("ServerPool", address(first), null, 2, 3, true, me),
			pool("ClusterPool", address(closed), address(second), 1, 2, false, cluster),
			pool("OtherPool", address(first), null, 1, 1, false, other) };
		// The domain is registered after the pools because it holds their ObjectNames.
		ObjectName	domain = AttributeMap.register("Domain", "mydomain", "JoltConnectionPools", pools);
		// ServerName names the server that the domain is read for, and it must match a registered
		// Server.
		AttributeMap.register("weblogic.management.mbeanservers.runtime.RuntimeServiceMBean", "RuntimeService",
			"DomainConfiguration", domain, "ServerName", "myserver");
		ObjectName	runtime = AttributeMap.register("ServerRuntime", "myserver");

		PoolManagerStartUp.main(new String[0]);

		try {
			JoltConnectionServiceRuntimeMBean service =
				(JoltConnectionServiceRuntimeMBean) server.getAttribute(runtime, "JoltRuntime");
			System.out.println("Jolt service: " + service.getConnectionPoolCount() + " pools");
			for (JoltConnectionPoolRuntimeMBean started : service.getConnectionPools())
				System.out.println("  " + started.getPoolName());
		} catch (AttributeNotFoundException e) {
			// AttributeMap throws AttributeNotFoundException for an attribute that was never set,
			// which is how a missing JoltRuntime shows up here.
			System.out.println("Jolt service: not registered on this release");
		}
		print("Pools", "Type=JoltConnectionPoolRuntime,*", "PoolName", "MaxCapacity", "PoolState", "SecurityContextPropagation");
		print("Connections", "Type=JoltConnectionRuntime,*", "Address", "Alive", "LastAccessTime", "RequestCount",
			"PendingRequestCount", "ErrorCount", "InTransaction");

		ObjectName	serverPool = new ObjectName("com.bea:Name=ServerPool,Type=JoltConnectionPoolRuntime");
		// An operation without arguments is invoked with null parameters and a null signature.
		System.out.println("Reset of ServerPool gives " + server.invoke(serverPool, "resetConnectionPool", null, null));
		// The value wildcard matches the connection views named "ServerPool conn1" and so on.
		print("ServerPool after the reset", "Type=JoltConnectionRuntime,Name=ServerPool*", "Address", "Alive");

		Subject		user = new Subject();
		user.getPrincipals().add(new UserPrincipal("joe"));
		// ServerPool was configured with SecurityContextEnabled true, so its context is not null.
		SecurityContext	context = SessionPoolManager.poolmgr.get("ServerPool").getSecurityContextClass();
		// doAs runs getUsrName with joe's Subject active.
		System.out.println("ServerPool propagates the user " +
			Subject.doAs(user, (PrivilegedAction<String>) context::getUsrName));

		PoolManagerShutDown.main(new String[0]);
		print("Connections after shutdown", "Type=JoltConnectionRuntime,*", "Address", "Alive");
	}

	static String[] address(ServerSocket listener) {
		return new String[] { "//127.0.0.1:" + listener.getLocalPort() };
	}

	static ObjectName pool(String name, String[] primary, String[] failover, int min, int max,
			boolean securityContext, ObjectName target) throws Exception {
		// The varargs are attribute name and value pairs. A null failover list is allowed, because
		// SessionPool.connect skips a null list.
		return AttributeMap.register("JoltConnectionPool", name, "PrimaryAddresses", primary,
			"FailoverAddresses", failover, "MinimumPoolSize", min, "MaximumPoolSize", max,
			"UserName", "user", "UserPassword", "secret", "UserRole", "role", "ApplicationPassword", "app",
			"RecvTimeout", 30, "SecurityContextEnabled", securityContext, "Targets", new ObjectName[] { target });
	}

	static void print(String title, String pattern, String... attributes) throws Exception {
		System.out.println(title + ":");
		// queryNames returns an unordered set, so a TreeSet sorts the ObjectNames to keep the
		// output stable.
		for (ObjectName name : new TreeSet<>(server.queryNames(new ObjectName("com.bea:" + pattern), null)))
			System.out.println("  " + name.getKeyProperty("Name") + " " + server.getAttributes(name, attributes).asList());
	}
}
