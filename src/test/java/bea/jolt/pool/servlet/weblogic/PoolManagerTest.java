/*
 * Each test starts from the servers and cluster that setUp registers, builds pool configurations
 * with pool(), boots through start() or startThree(), and checks SessionPoolManager.poolmgr and
 * the JMX views. All tests share the platform MBean server and the static poolmgr, so tearDown
 * shuts the pools down, clears poolmgr and the release property, and unregisters every com.bea
 * MBean. Without that cleanup, registering the same names again in the next test would fail.
 */
package bea.jolt.pool.servlet.weblogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import bea.jolt.SecurityContext;
import bea.jolt.pool.Connection;
import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolManager;
import bea.jolt.pool.servlet.weblogic.impl.PoolManagerStartUpComp;

import com.sun.security.auth.UserPrincipal;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.security.auth.Subject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import weblogic.management.AttributeMap;
import weblogic.management.runtime.JoltConnectionPoolRuntimeMBean;
import weblogic.management.runtime.JoltConnectionRuntimeMBean;

/**
 * Plays the host: registers a domain in the platform MBean server, then starts and stops the pools
 * through PoolManagerStartUp and PoolManagerShutDown. Loopback listeners play the transaction
 * server.
 */
public class PoolManagerTest {

	private MBeanServer	server = ManagementFactory.getPlatformMBeanServer();
	private ServerSocket	first;
	private ServerSocket	second;
	private String[]	closed;
	private ObjectName	me;
	private ObjectName	other;
	private ObjectName	cluster;

	@Before
	public void setUp() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		first = new ServerSocket(0, 50, loopback);
		second = new ServerSocket(0, 50, loopback);
		// The port is taken and then released, so connections to it are refused.
		ServerSocket gone = new ServerSocket(0, 50, loopback);
		closed = address(gone);
		gone.close();
		me = AttributeMap.register("Server", "me");
		other = AttributeMap.register("Server", "other");
		// The cluster holds both servers. A pool targeted at it belongs to "me" through
		// membership, not through a direct target.
		cluster = AttributeMap.register("Cluster", "cluster", "Servers", new ObjectName[] { other, me });
	}

	@After
	public void tearDown() throws Exception {
		// Shutdown comes before poolmgr is cleared, so the sessions of the running pools are
		// closed first.
		PoolManagerShutDown.main(new String[0]);
		SessionPoolManager.poolmgr = null;
		// The release property is cleared so a test that sets it does not affect the others.
		System.clearProperty("weblogic.release");
		// This removes the views that startup registered as well as the configuration maps.
		for (ObjectName name : server.queryNames(new ObjectName("com.bea:*"), null))
			server.unregisterMBean(name);
		first.close();
		second.close();
	}

	private static String[] address(ServerSocket listener) {
		return new String[] { "//127.0.0.1:" + listener.getLocalPort() };
	}

	private ObjectName pool(String name, String[] primary, String[] failover, int min, int max,
			boolean securityContext, ObjectName target) throws Exception {
		return AttributeMap.register("JoltConnectionPool", name, "PrimaryAddresses", primary,
			"FailoverAddresses", failover, "MinimumPoolSize", min, "MaximumPoolSize", max,
			"UserName", "user", "UserPassword", "secret", "UserRole", "role", "ApplicationPassword", "app",
			"RecvTimeout", 10, "SecurityContextEnabled", securityContext, "Targets", new ObjectName[] { target });
	}

	/**
	 * The host's boot: registers the domain of these pools, then calls PoolManagerStartUp.main.
	 */
	private void start(ObjectName... pools) throws Throwable {
		domain(pools);
		PoolManagerStartUp.main(new String[0]);
	}

	private void domain(ObjectName... pools) throws Exception {
		ObjectName domain = AttributeMap.register("Domain", "domain", "JoltConnectionPools", pools);
		// ServerName "me" matches the Server registered in setUp, which makes "me" the current
		// server.
		AttributeMap.register("weblogic.management.mbeanservers.runtime.RuntimeServiceMBean", "RuntimeService",
			"DomainConfiguration", domain, "ServerName", "me");
		// Registered without a JoltRuntime attribute. serviceViewGivesEveryStartedPool reads that
		// attribute only after startup.
		AttributeMap.register("ServerRuntime", "me");
	}

	/**
	 * ServerPool at this server (min 2, max 3, security context), ClusterPool at its cluster
	 * (primary not answering), OtherPool at another server.
	 */
	private void startThree() throws Throwable {
		// ServerPool has min 2 and max 3, so both sessions go to first. ClusterPool's primary
		// address is refused, so its session goes to second.
		start(pool("ServerPool", address(first), address(second), 2, 3, true, me),
			pool("ClusterPool", closed, address(second), 1, 2, false, cluster),
			pool("OtherPool", address(first), null, 1, 1, false, other));
	}

	private static SessionPool pool(String name) {
		return SessionPoolManager.poolmgr.get(name);
	}

	private Object read(String name, String type, String attribute) throws Exception {
		return server.getAttribute(new ObjectName("com.bea:Name=" + name + ",Type=" + type), attribute);
	}

	@Test
	public void startsThePoolsOfThisServerAndItsCluster() throws Throwable {
		startThree();
		assertEquals(address(first)[0], pool("ServerPool").getConnection(0).getAddr());
		assertTrue(pool("ServerPool").getConnection(1).isAlive());
		// The third slot stays empty because only minConn sessions are opened at start.
		assertNull(pool("ServerPool").getConnection(2));
		assertEquals(address(second)[0], pool("ClusterPool").getConnection(0).getAddr());
		// OtherPool targets only "other", so this server does not start it.
		assertNull(pool("OtherPool"));
	}

	@Test
	public void olderReleaseStartsThePoolsTargetedAtThisServer() throws Throwable {
		System.setProperty("weblogic.release", "8.1.0");
		startThree();
		assertTrue(pool("ServerPool").getConnection(1).isAlive());
		// On the older release a cluster target is not followed, so only pools aimed directly at
		// "me" start.
		assertNull(pool("ClusterPool"));
		assertNull(pool("OtherPool"));
	}

	@Test
	public void failingPoolsAreRemovedAndNamedInOneError() throws Throwable {
		String[] releases = { "10.3.6.0", "8.1.0" };
		for (int i = 0; i < releases.length; i++) {
			// Reruns the cleanup and setup so each release starts from the same fresh state.
			tearDown();
			setUp();
			System.setProperty("weblogic.release", releases[i]);
			try {
				// Down needs 2 sessions but has only a refused address. NoAddress has a failover
				// address but no primary list.
				start(pool("Down", closed, null, 2, 2, false, me),
					pool("Good", address(first), null, 1, 1, false, me),
					pool("NoAddress", null, address(first), 1, 1, false, me));
				fail("no error on " + releases[i]);
			} catch (Exception e) {
				String message = e.getMessage();
				// (?s) lets .* cross newlines, \S* allows text after the pool name, and each
				// failing pool ends its own line.
				assertTrue(message, message.matches("(?s).*Down\\S* : Cannot create 2 connections\n.*"));
				assertTrue(message, message.matches("(?s).*NoAddress\\S* : Application Address List is not defined\n.*"));
				assertFalse(message, message.contains("Good"));
			}
			// ServletSessionPoolManager keeps a pool even when it opens too few sessions, so this
			// null shows that startup removed it.
			assertNull(pool("Down"));
			// A failure in other pools does not stop the good one.
			assertTrue(pool("Good").getConnection(0).isAlive());
		}
	}

	@Test
	public void shutdownClosesEverySession() throws Throwable {
		// Shutdown with no pools running still returns "done".
		assertEquals("done", new PoolManagerShutDown().shutdown());
		startThree();
		// The connection is taken before shutdown because get returns null once the pool is
		// stopped.
		Connection connection = pool("ServerPool").getConnection(0);
		PoolManagerShutDown.main(new String[0]);
		assertFalse(connection.isAlive());
		assertNull(pool("ServerPool"));
	}

	@Test
	public void serviceViewGivesEveryStartedPool() throws Throwable {
		try {
			start(pool("ServerPool", address(first), null, 1, 1, false, me),
				pool("ClusterPool", address(second), null, 1, 1, false, cluster),
				pool("Down", closed, null, 1, 1, false, me));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("Down"));
		}
		PoolManagerStartUpJMX service = (PoolManagerStartUpJMX) read("me", "ServerRuntime", "JoltRuntime");
		// The count is 2, not 3, because the failed pool Down is not counted.
		assertEquals(2, service.getConnectionPoolCount());
		assertEquals("[ClusterPool, ServerPool]", names(service.getConnectionPools()));

		tearDown();
		setUp();
		// Only the domain is registered here. PoolManagerStartUpComp.startup is called directly,
		// without going through main.
		domain(pool("ServerPool", address(first), null, 1, 1, false, me));
		PoolManagerStartUpComp comp = new PoolManagerStartUpComp();
		comp.startup();
		assertEquals("[ServerPool]", names(comp.getConnectionPools()));
	}

	private static String names(JoltConnectionPoolRuntimeMBean[] pools) {
		// Sorting makes the comparison independent of the order in which the pools are returned.
		TreeSet names = new TreeSet();
		for (int i = 0; i < pools.length; i++)
			names.add(pools[i].getPoolName());
		return names.toString();
	}

	@Test
	public void poolViewReadsOverJmx() throws Throwable {
		startThree();
		assertEquals("ServerPool", read("ServerPool", "JoltConnectionPoolRuntime", "PoolName"));
		// MaxCapacity is the configured MaximumPoolSize.
		assertEquals(3, read("ServerPool", "JoltConnectionPoolRuntime", "MaxCapacity"));
		assertEquals("Active", read("ServerPool", "JoltConnectionPoolRuntime", "PoolState"));
		assertEquals(true, read("ServerPool", "JoltConnectionPoolRuntime", "SecurityContextPropagation"));
		assertEquals(false, read("ClusterPool", "JoltConnectionPoolRuntime", "SecurityContextPropagation"));
		// There is one connection view per slot, empty slots included, so max 3 gives 3 views.
		assertEquals(3, ((JoltConnectionRuntimeMBean[]) read("ServerPool", "JoltConnectionPoolRuntime", "Connections")).length);
		// Connection views are named "<pool> conn<n>", counting from 1.
		assertEquals("[ServerPool conn1, ServerPool conn2, ServerPool conn3]", connectionNames("ServerPool"));
	}

	private String connectionNames(String pool) throws Exception {
		TreeSet names = new TreeSet();
		for (ObjectName name : server.queryNames(new ObjectName("com.bea:Type=JoltConnectionRuntime,Name=" + pool + " *"), null))
			names.add(name.getKeyProperty("Name"));
		return names.toString();
	}

	@Test
	public void connectionViewShowsSessionsAndEmptySlots() throws Throwable {
		startThree();
		assertEquals(address(second)[0], read("ClusterPool conn1", "JoltConnectionRuntime", "Address"));
		assertEquals(true, read("ClusterPool conn1", "JoltConnectionRuntime", "Alive"));
		// Connection.getAccessTime returns new Date(0), yet the view shows an empty string.
		assertEquals("", read("ClusterPool conn1", "JoltConnectionRuntime", "LastAccessTime"));
		assertEquals(0, read("ClusterPool conn1", "JoltConnectionRuntime", "RequestCount"));
		// conn2 is an empty slot: its Address is "" and Alive is false.
		assertEquals("", read("ClusterPool conn2", "JoltConnectionRuntime", "Address"));
		assertEquals(false, read("ClusterPool conn2", "JoltConnectionRuntime", "Alive"));
		PoolManagerShutDown.main(new String[0]);
		// After shutdown, a view of a closed session reads the same as an empty slot.
		assertEquals("", read("ClusterPool conn1", "JoltConnectionRuntime", "Address"));
		assertEquals(false, read("ClusterPool conn1", "JoltConnectionRuntime", "Alive"));
	}

	@Test
	public void resetRebuildsThePoolWithFreshSessions() throws Throwable {
		startThree();
		ObjectName name = new ObjectName("com.bea:Name=ServerPool,Type=JoltConnectionPoolRuntime");
		SessionPool old = pool("ServerPool");
		// The reset returns 0 and puts a new SessionPool object in the manager. The old pool's
		// sessions are closed.
		assertEquals(0, server.invoke(name, "resetConnectionPool", null, null));
		assertNotSame(old, pool("ServerPool"));
		assertFalse(old.getConnection(0).isAlive());
		assertTrue(pool("ServerPool").getConnection(0).isAlive());
		assertEquals(true, read("ServerPool conn1", "JoltConnectionRuntime", "Alive"));
		// The rebuilt pool keeps its three views under the same names.
		assertEquals("[ServerPool conn1, ServerPool conn2, ServerPool conn3]", connectionNames("ServerPool"));

		first.close();
		second.close();
		// With both listeners closed, the reset still returns 0 but opens no session, so conn1
		// reads as an empty slot.
		assertEquals(0, server.invoke(name, "resetConnectionPool", null, null));
		assertEquals(false, read("ServerPool conn1", "JoltConnectionRuntime", "Alive"));
		assertEquals("", read("ServerPool conn1", "JoltConnectionRuntime", "Address"));
	}

	@Test
	public void securityContextGivesTheCallersName() throws Throwable {
		startThree();
		SecurityContext context = pool("ServerPool").getSecurityContextClass();
		assertTrue(context instanceof SecurityContextImpl);
		assertTrue(pool("ServerPool").propagateSecurityContext());
		// ClusterPool has SecurityContextEnabled false, so it gets no context.
		assertNull(pool("ClusterPool").getSecurityContextClass());
		Subject user = new Subject();
		user.getPrincipals().add(new UserPrincipal("joe"));
		assertEquals("joe", Subject.doAs(user, (PrivilegedAction<String>) context::getUsrName));
		// The realm is null even when a Subject is active.
		assertNull(context.getRealmName());
	}
}
