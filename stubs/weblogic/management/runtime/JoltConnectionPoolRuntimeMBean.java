package weblogic.management.runtime;

/**
 * Stand-in for the application server's runtime MBean type of a Jolt connection pool.
 */
public interface JoltConnectionPoolRuntimeMBean {

	public String getPoolName();

	public int getMaxCapacity();

	public String getPoolState();

	public boolean isSecurityContextPropagation();

	public JoltConnectionRuntimeMBean[] getConnections();

	public int resetConnectionPool();
}
