package weblogic.management.runtime;

/**
 * Stand-in for the application server's runtime MBean of this server. Its view reads and writes the
 * attributes Name and JoltRuntime.
 */
public interface ServerRuntimeMBean {

	public String getName();

	public void setJoltRuntime(JoltConnectionServiceRuntimeMBean joltRuntime);
}
