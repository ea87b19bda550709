package weblogic.management.runtime;

/**
 * Stand-in for the application server's runtime MBean type of one Jolt connection.
 */
public interface JoltConnectionRuntimeMBean {

	public String getAddress();

	public String getLastAccessTime();

	public boolean isAlive();

	public int getRequestCount();

	public int getPendingRequestCount();

	public int getErrorCount();

	public boolean isInTransaction();
}
