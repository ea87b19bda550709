package weblogic.management.runtime;

/**
 * Stand-in for the application server's runtime MBean type of the Jolt service.
 */
public interface JoltConnectionServiceRuntimeMBean {

	public JoltConnectionPoolRuntimeMBean[] getConnectionPools();

	public int getConnectionPoolCount();
}
